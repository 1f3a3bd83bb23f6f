package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/** Class to model an ECM
 * Annotates: Chiller capacity key inputs */
public class AC_DE_CH_ER {

	/*--------------------------------- 
	| ATTRIBUTES Meta variables
	---------------------------------*/	
	private String[] masInstancesBaseUri = new String[2];
	/**
	 * This is only used to tag error messages. It is overwritten at the start of every loadECM
	 * call.
	 */
	private String msMeasureCode = "";
	/**
	 * The -1 value is a placeholder that loadECM replaces before addLayers runs.
	 */
	private long mlNextIDRefValue = -1;
	/**
	 * Always true here, so the ECM values are always refreshed and the xPath data always removed.
	 */
	private boolean mbUseUpdatedXMLvalues = true;
	
	/*--------------------------------- 
	| ATTRIBUTES model
	---------------------------------*/			
	private Model moModelOriginalSnippet;
	/**
	 * This is the caller's model itself, and addLayers mutates it in place.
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
	 * @return array of 5 elements
	 * 			{0}: next available value for the "ID" (for further use -if any-)
	 * 			{1}: <aoSimModelInstance> updated to annotate the ECM
	 * 			{2}: amount of the discount/rebate
	 * 			{3}: quantity associated with the amount
	 * 			{4}: count of #UDC expressions
	 * 			Or null if the process could not be performed 
	*/
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, 
								Long alNextIDRefValue, String asMeasureCode){

		//set up info/error related to the ECM processing-----------------------
		msMeasureCode = asMeasureCode;
		
		
		// Errors thrown anywhere inside become code 3 with a null result. Codes 1 and 2 mark the
		// explicit null checks.
		try{
			//validate input parameters--------------------------------------------		
			if(aoSimModelInstance == null) {InsCreatorLite.setError("loadECM", 
					"(" + msMeasureCode + "): model is null", 1); return null;}
						
			//set remaining attributes---------------------------------------------
			//get the base URIs to build literals and properties references with the actual instance base URIs
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			// A null Long throws NullPointerException on unboxing and ends in the catch block as
			// code 3.
			mlNextIDRefValue = alNextIDRefValue;
			//set the simulator model instance as the parameter one
			moSimModelInstance = aoSimModelInstance;
			//load the layer .rdf from file
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			
			//check .rdf file---------------------------------------------
			if(moModelOriginalSnippet == null) {InsCreatorLite.setError("loadECM", 
					"the snippet file is not in the folder", 2); return null;}
			// The refresh uses the measure code before the xPath data is removed. Both steps run
			// on every call.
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
			// The caller's model may already contain the added snippet by the time an exception is
			// thrown. It is not reverted.
			InsCreatorLite.setError("loadECM", 
					"(" + msMeasureCode + ")" + ": errors during the application of the ECM" + e
						+ " Stacktrace: "+Utils.getStackTrace(e), 
					3);			
			// The caller must check for null before indexing the result array.
			return null;
		}
	}//loadECM


	/*------------------------------------------------------------------------------------------------ 
	| INTERNAL PROCESSING
	--------------------------------------------------------------------------------------------------*/	
	/**Add the layers to the original model
	 * @return array of 5 elements
	 * 			{0}: next available value for the "ID" (for further use -if any-)
	 * 			{1}: <aoSimModelInstance> updated to annotate the ECM
	 * 			{2}: amount of the discount/rebate
	 * 			{3}: quantity associated with the amount
	 * 			{4}: count of #UDC expressions
	*/
	private Object [] addLayers(){
		
		//add the default prefixes for resources/literals inside the sparql:variable expressions---------------------------------------
		RDFMgr.initPrefixes(moSimModelInstance);
		
		//transform the main subject of each statement in the layer to have also the base URIs of the instances
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);//<middle: instances base URI>
		//Now add the layer to the simulator model easily (no prefix mismatches) 
		moSimModelInstance.add(moModelOriginalSnippet);
		
		//add the #UDC elements
		Resource loSimHvacTPChiller_38 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantChiller_38_KW"); //<middle: instances base URI>
		// Capacities are listed in ascending order, and IDs are assigned in this same order below.
		Resource loSimHvacTPChiller_49 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantChiller_49_KW"); //<middle: instances base URI>
		// Each name is the instances base URI plus a fixed local name. A mismatch would make a
		// new, unrelated node.
		Resource loSimHvacTPChiller_63 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantChiller_63_KW"); //<middle: instances base URI>
		// createResource returns the existing node when one with this URI is already in the model.
		Resource loSimHvacTPChiller_85 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantChiller_85_KW"); //<middle: instances base URI>
		// Six chiller sizes are used in total, matching the count of 6 returned in element 4.
		Resource loSimHvacTPChiller_113 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantChiller_113_KW"); //<middle: instances base URI>
		// Adding a size here also needs a matching update call and increment below.
		Resource loSimHvacTPChiller_149 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantChiller_149_KW"); //<middle: instances base URI>
					
		//add the "RPC" elements (for each #UDC one) pointing to an already existing property with this IDref
		//				<middle: instances base URI> vs. reserved value 'ID'
		RDFDatatype loDT = new XSDBaseStringType("ID");
		// There is no increment before first use here, unlike the boiler classes. With an input of
		// 100, this chiller gets ID100 and the six get ID100 to ID105.
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPChiller_38,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		// The increment just before this call makes each chiller's ID one higher than the previous
		// one.
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPChiller_49,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPChiller_63,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPChiller_85,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPChiller_113,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		// This is the last assignment. The following increment leaves the counter one past the
		// highest ID used.
		RDFMgr.updateLiteral(	moSimModelInstance, loSimHvacTPChiller_149,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;				
		
						
		// Element 0 is the input plus 6, so an input of 100 returns 106.
		return new Object[]{mlNextIDRefValue, moSimModelInstance, 1.0, "http://www.ontology-of-units-of-measure.org/resource/om-2/Quantity", 6, 1};

	}//function
	
}//class
