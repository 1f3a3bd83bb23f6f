package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/** Class to model an ECM
 * Annotates: Boiler capacity key inputs */
public class AC_DE_BO_CG {

	/*--------------------------------- 
	| ATTRIBUTES Meta variables
	---------------------------------*/	
	private String msMeasureCode = "";
	/**
	 * Replaced on each call by the result of RDFMgr.extractBaseUri. Only index 1, the instances
	 * base URI, is read by addLayers.
	 */
	private String[] masInstancesBaseUri = new String[2];
	/**
	 * Holds the running IDref counter during one call. The -1 start value is overwritten from the
	 * caller's argument before any use.
	 */
	private long mlNextIDRefValue = -1;
	private boolean mbUseUpdatedXMLvalues = true;
	
	/*--------------------------------- 
	| ATTRIBUTES model
	---------------------------------*/			
	private Model moModelOriginalSnippet;
	/**
	 * Per-call state is kept in fields, so one instance must not run two loadECM calls at the same
	 * time.
	 */
	private Model moSimModelInstance = null;
	
	/*--------------------------------- 
	| ATTRIBUTES Debugging variables
	---------------------------------*/	
	private static boolean mbPrintInfo = false;
	
	/*--------------------------------- 
	| Main Methods
	---------------------------------*/
	/**  Load and apply an ECM to the SimModel
	 * @param aoSimModelInstance where to apply the snippet
	 * @param asSnippetsFilePath original .rdf of the ECM layer
	 * @param alNextIDRefValue next IDref available for #ADD elements
	 * 			for #UDC and #RPC the increment of IDrefs is hard-coded in this class
	 * @parma asMeasureCode input measure code related to the .ecm (main query)
	 * @return array of 6 elements
	 * 			{0}: next available value for the "ID" (for further use -if any-)
	 * 			{1}: <aoSimModelInstance> updated to annotate the ECM
	 * 			{2}: amount of the discount/rebate
	 * 			{3}: quantity associated with the amount
	 * 			{4}: count of #UDC expressions
	 * 			{5}: count of #ADD expressions
	 * 			Or null if the process could not be performed 
	*/
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, 
								Long alNextIDRefValue, String asMeasureCode){

		//set up info/error related to the ECM processing-----------------------
		msMeasureCode = asMeasureCode;
		
		
		// Any exception from this point on ends in error code 3 and a null result. The two
		// explicit checks inside use codes 1 and 2.
		try{
			//validate input parameters--------------------------------------------		
			if(aoSimModelInstance == null) {InsCreatorLite.setError("loadECM", 
					"(" + msMeasureCode + "): model is null", 1); return null;}
						
			//set remaining attributes---------------------------------------------
			//get the base URIs to build literals and properties references with the actual instance base URIs
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			// This auto-unboxes the Long. A null argument throws NullPointerException here, and
			// the catch block turns it into error code 3.
			mlNextIDRefValue = alNextIDRefValue;
			//set the simulator model instance as the parameter one
			moSimModelInstance = aoSimModelInstance;
			//load the layer .rdf from file
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			
			//check .rdf file---------------------------------------------
			if(moModelOriginalSnippet == null) {InsCreatorLite.setError("loadECM", 
					"the snippet file is not in the folder", 2); return null;}
			// This flag is true and never changed, so the snippet values are always refreshed for
			// this measure code. The xPath data is dropped only after that refresh.
			if(mbUseUpdatedXMLvalues){
				//update the .rdf to have more accurate ECM values-----------
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);	
				//remove xPath information because it is not more necessary
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}
			//update the prefix (no longer base:xxx but to the instance model one)
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);
			//add the layers to the simulator model instance
			return this.addLayers();
			
		}catch(Exception e){			
			// When the failure happens inside addLayers, the caller's model may already hold the
			// added snippet statements. Returning null does not undo them.
			InsCreatorLite.setError("loadECM", 
					"(" + msMeasureCode + ")" + ": errors during the application of the ECM" + e
						+ " Stacktrace: "+Utils.getStackTrace(e), 
					3);			
			// Callers must treat null as failure. No partial result array is returned.
			return null;
		}
	}//loadECM


	/*------------------------------------------------------------------------------------------------ 
	| INTERNAL PROCESSING
	--------------------------------------------------------------------------------------------------*/	
	/**Add the layers to the original model
	 * @return array of 6 elements
	 * 			{0}: next available value for the "ID" (for further use -if any-)
	 * 			{1}: <aoSimModelInstance> updated to annotate the ECM
	 * 			{2}: amount of the discount/rebate
	 * 			{3}: quantity associated with the amount
	 * 			{4}: count of #UDC expressions
	 * 			{5}: count of #ADD expressions
	*/
	private Object [] addLayers(){
		
		//add the default prefixes for resources/literals inside the sparql:variable expressions---------------------------------------
		RDFMgr.initPrefixes(moSimModelInstance);
		
		//transform the main subject of each statement in the layer to have also the base URIs of the instances
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);//<middle: instances base URI>
		//Now add the layer to the simulator model easily (no prefix mismatches) 
		moSimModelInstance.add(moModelOriginalSnippet);
		
		//add the #UDC elements
		Resource loSimHvacTPBoiler_18 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_18_KW"); //<middle: instances base URI>
		// Each resource is built from masInstancesBaseUri[1] plus a fixed local name. If that node
		// already exists in the model, createResource gives back the same node.
		Resource loSimHvacTPBoiler_25 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_25_KW"); //<middle: instances base URI>
		Resource loSimHvacTPBoiler_34 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_34_KW"); //<middle: instances base URI>
		Resource loSimHvacTPBoiler_49 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_49_KW"); //<middle: instances base URI>
		Resource loSimHvacTPBoiler_97 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_97_KW"); //<middle: instances base URI>
		Resource loSimHvacTPBoiler_208 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_208_KW"); //<middle: instances base URI>
		Resource loSimHvacTPBoiler_369 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_369_KW"); //<middle: instances base URI>
		
						
		//add the "RPC" elements (for each #UDC one) pointing to an already existing property with this IDref
		//				<middle: instances base URI> vs. reserved value 'ID'
		mlNextIDRefValue = mlNextIDRefValue + 1;
		// One typed-literal datatype is shared by all seven IDref literals. Each value is the text
		// "ID" followed by the counter.
		RDFDatatype loDT = new XSDBaseStringType("ID");
		// The counter has already been incremented once before this first use. With an input of
		// 100, this boiler gets ID101 and the seven boilers get ID101 to ID107 in order.
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPBoiler_18,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPBoiler_25,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPBoiler_34,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPBoiler_49,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPBoiler_97,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPBoiler_208,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPBoiler_369,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;		
						
		// After the seven assignments and eight increments, element 0 is the input plus 8. For
		// example, an input of 100 returns 108. Elements 2 to 5 are constants: amount 1.0, the OM
		// Quantity URI, and the counts 7 and 1.
		return new Object[]{mlNextIDRefValue, moSimModelInstance, 1.0, "http://www.ontology-of-units-of-measure.org/resource/om-2/Quantity", 7, 1};

	}//function
	
}//class
