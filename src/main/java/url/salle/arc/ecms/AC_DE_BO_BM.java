/*
 * Applies one measure to a simulation model by loading an RDF snippet file, adjusting it and
 * merging it into the model, then giving five boiler template plant resources new reference IDs.
 * loadECM checks its inputs, stores them in fields and prepares the snippet, then calls addLayers,
 * which reads those fields, so the fields only hold one call's state at a time. The result is an
 * array whose first slot is the next unused ID and whose second slot is the updated model; null
 * means an error was already reported through InsCreatorLite.setError.
 */
package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

public class AC_DE_BO_BM {

	 /**
	  * Filled by RDFMgr.extractBaseUri; index 1 is the namespace used below for both the snippet
	  * subjects and the boiler resources.
	  */
	 private String[] 	masInstancesBaseUri 	= new String[2];
	 private String 	msMeasureCode 			= "";
	 /**
	  * Counter for the next reference ID; advanced once per boiler in addLayers.
	  */
	 private long 		mlNextIDRefValue 		= -1;
	 /**
	  * Initialised true and never reassigned here, so the snippet values are always updated for
	  * the measure code.
	  */
	 private boolean 	mbUseUpdatedXMLvalues	= true;
	 
	 private Model moModelOriginalSnippet;
	 private Model moSimModelInstance	= null;
	  
	 private static boolean mbPrintInfo = false;
	 
	 /**
	  * Returns null with error code 1 for a null model, 2 when the snippet cannot be loaded and 3
	  * for any exception, including a null alNextIDRefValue failing to unbox.
	  */
	 public Object[] loadECM(Model aoSimModelInstance,
							 String asSnippetsFilePath,
							 Long alNextIDRefValue,
							 String asMeasureCode)
	 {
		try{
			msMeasureCode = asMeasureCode;
			if(aoSimModelInstance == null)
			{
				InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null", 1);
				return null;
			}
			
			masInstancesBaseUri 		= RDFMgr.extractBaseUri(aoSimModelInstance);
			mlNextIDRefValue 			= alNextIDRefValue;
			moSimModelInstance 			= aoSimModelInstance;
			moModelOriginalSnippet 		= RDFMgr.loadModel(asSnippetsFilePath);
			
			if(moModelOriginalSnippet == null)
			{
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}
			
			if(mbUseUpdatedXMLvalues)
			{
				// Sets the snippet values for this measure code, then strips the XPath data from
				// the snippet before it is merged.
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}
			
			// Rebases the snippet's prefixes on the model's own base URIs; this must come before
			// addLayers merges the snippet.
			RDFMgr.updatePrefix(moModelOriginalSnippet,masInstancesBaseUri);
			
			return addLayers();
		}catch (Exception e) {				
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): errors during the application of the ECM"+
								e+" Stacktrace: "+Utils.getStackTrace(e), 3);
			return null;
		}		
	 }

	  private Object[] addLayers()
	  {

		RDFMgr.initPrefixes(moSimModelInstance);
		//substitute subjects
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);
		moSimModelInstance.add(moModelOriginalSnippet);
			
		Resource loSimHvacTPBoiler_20 			= moSimModelInstance.createResource(masInstancesBaseUri[1] +   		   	"SimHvacTemplatePlantBoiler_20_KW");
		Resource loSimHvacTPBoiler_40 			= moSimModelInstance.createResource(masInstancesBaseUri[1] +    		"SimHvacTemplatePlantBoiler_40_KW");
		Resource loSimHvacTPBoiler_60  			= moSimModelInstance.createResource(masInstancesBaseUri[1] +    		"SimHvacTemplatePlantBoiler_60_KW");
		Resource loSimHvacTPBoiler_300 			= moSimModelInstance.createResource(masInstancesBaseUri[1] +    		"SimHvacTemplatePlantBoiler_300_KW");
		Resource loSimHvacTPBoiler_550  		= moSimModelInstance.createResource(masInstancesBaseUri[1] +    		"SimHvacTemplatePlantBoiler_550_KW");
			
     	 
		// All reference IDs are typed literals of a string type named "ID", with values such as
		// "ID100".
		RDFDatatype loDT 						= new XSDBaseStringType("ID");
		// Starting from 100, the five boilers get ID100 to ID104 in capacity order, and the
		// counter ends at 105.
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_20 , 	RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
		mlNextIDRefValue++;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_40 , 	RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
		mlNextIDRefValue++;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_60 , 	RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
		mlNextIDRefValue++;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_300 , 	RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
		mlNextIDRefValue++;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_550 , 	RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
		mlNextIDRefValue++;	
			 	
		// 0 next free ID value, 1 updated model
		Object[] loInfoModel = new Object[6];
		loInfoModel[0] = mlNextIDRefValue ;
		loInfoModel[1] = moSimModelInstance ;
		loInfoModel[2] = 1.0 ;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/Quantity" ;
		loInfoModel[4] = 5 ;
		loInfoModel[5] = 1 ;
	    
	return loInfoModel;
}
	   
}
