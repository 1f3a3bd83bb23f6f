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
public class AC_DE_BO_NG {

	/*--------------------------------- 
	| ATTRIBUTES Meta variables
	---------------------------------*/	
	private String[] masInstancesBaseUri = new String[2];
	/**
	 * Echoed in every error message so a failure can be traced to its measure. It keeps its value
	 * from the last call.
	 */
	private String msMeasureCode = "";
	/**
	 * The initial -1 is never used. loadECM sets this from the caller before addLayers reads it.
	 */
	private long mlNextIDRefValue = -1;
	/**
	 * Always true in this class, so the updateECMValues and removeXPathInfo branch always runs.
	 */
	private boolean mbUseUpdatedXMLvalues = true;
	
	/*--------------------------------- 
	| ATTRIBUTES model
	---------------------------------*/			
	private Model moModelOriginalSnippet;
	/**
	 * Set to the caller's own model, not a copy, so all additions below change the caller's model
	 * directly.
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
		
		
		// Any exception below, including one from addLayers, is logged with code 3 and gives null.
		try{
			//validate input parameters--------------------------------------------		
			if(aoSimModelInstance == null) {InsCreatorLite.setError("loadECM", 
					"(" + msMeasureCode + "): model is null", 1); return null;}
						
			//set remaining attributes---------------------------------------------
			//get the base URIs to build literals and properties references with the actual instance base URIs
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			// Unboxing a null Long throws here and is reported as error code 3, not as an
			// input-validation error.
			mlNextIDRefValue = alNextIDRefValue;
			//set the simulator model instance as the parameter one
			moSimModelInstance = aoSimModelInstance;
			//load the layer .rdf from file
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			
			//check .rdf file---------------------------------------------
			if(moModelOriginalSnippet == null) {InsCreatorLite.setError("loadECM", 
					"the snippet file is not in the folder", 2); return null;}
			// The values are refreshed from asMeasureCode before the xPath data is stripped. The
			// refresh step runs while that data is still present.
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
			// Statements added to the caller's model before the exception stay there. The null
			// return does not roll them back.
			InsCreatorLite.setError("loadECM", 
					"(" + msMeasureCode + ")" + ": errors during the application of the ECM" + e
						+ " Stacktrace: "+Utils.getStackTrace(e), 
					3);			
			// Null is the only failure signal. The error itself is recorded through
			// InsCreatorLite.setError.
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
		Resource loSimHvacTPBoiler_15 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_15_KW"); //<middle: instances base URI>
		
		// Unlike the other boiler class, this one has six sizes, so one fewer IDref is used.
		Resource loSimHvacTPBoiler_38 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_38_KW"); //<middle: instances base URI>
		
		// The local names must match the node names in the instance model for the IDref literal to
		// attach to the intended node.
		Resource loSimHvacTPBoiler_53 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_53_KW"); //<middle: instances base URI>
		
		// The sizes go up in the same order as the IDrefs assigned below, so the order of the
		// update calls sets which ID each size gets.
		Resource loSimHvacTPBoiler_143 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_143_KW"); //<middle: instances base URI>
		
		// Each resource uses the instances base URI at index 1 from extractBaseUri.
		Resource loSimHvacTPBoiler_239 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_239_KW"); //<middle: instances base URI>
		
		// This is the last of six resources. Adding a seventh would need one more
		// update-and-increment pair below.
		Resource loSimHvacTPBoiler_384 = moSimModelInstance.createResource(//the object is a Resource with the model instance base URI
				masInstancesBaseUri[1] + "SimHvacTemplatePlantBoiler_384_KW"); //<middle: instances base URI>
		
		// This pre-increment means the first ID is the input plus 1. With an input of 100, the six
		// boilers get ID101 to ID106.
		mlNextIDRefValue = mlNextIDRefValue + 1;
		// The same datatype instance is reused for every IDref literal in this method.
		RDFDatatype loDT = new XSDBaseStringType("ID");
		// Each call sets this node's IDref property to the current counter value, formatted as
		// "ID" followed by the number.
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_15,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		// The increment before each call keeps the IDs distinct. Removing one would give two
		// boilers the same ID.
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_38,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_53,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_143,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_239,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;
		// This is the last assignment. The following increment leaves the counter one past the
		// highest ID used.
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_384,
				RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral(
						"ID" + mlNextIDRefValue, loDT));
		
		//increment the next IDref
		mlNextIDRefValue = mlNextIDRefValue + 1;		
						
		// Element 0 is the input plus 7, after six assignments and seven increments. For example,
		// an input of 100 returns 107. The other elements are constants.
		return new Object[]{mlNextIDRefValue, moSimModelInstance, 1.0, "http://www.ontology-of-units-of-measure.org/resource/om-2/Quantity", 6, 1};

	}//function
	
}//class
