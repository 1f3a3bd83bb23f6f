/*
 * Applies one measure to a simulation model by loading an RDF snippet file, adjusting it and
 * merging it into the model, then giving five boiler template plant resources of other capacities
 * new reference IDs. loadECM validates input and stores state in fields, and addLayers uses that
 * state to merge and number the resources. It returns an array with the next unused ID and the
 * updated model, or null after an error has been reported through InsCreatorLite.setError.
 */
package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

public class AC_DE_BO_CD {
	
	 /**
	  * Set by RDFMgr.extractBaseUri; index 1 is the namespace for the moved snippet subjects and
	  * the boiler resources.
	  */
	 private String[] 	masInstancesBaseUri 	= new String[2];
	 private String 	msMeasureCode 			= "";
	 private long 		mlNextIDRefValue 		= -1;
	 /**
	  * Starts as true and is not reassigned in this class, so the measure values are always
	  * applied to the snippet.
	  */
	 private boolean 	mbUseUpdatedXMLvalues	= true;
	 
	 private Model moModelOriginalSnippet;
	 private Model moSimModelInstance	= null;
	  
	 private static boolean mbPrintInfo = false;
	 
	 /**
	  * Error codes passed to setError are 1 for a null model, 2 for a missing snippet and 3 for
	  * any exception, such as a null alNextIDRefValue failing to unbox; each case returns null.
	  */
	 public Object[] loadECM(Model aoSimModelInstance,
							 String asSnippetsFilePath,
							 Long alNextIDRefValue,
							 String asMeasureCode)
	 {
		// Stored before the try block, so the error messages always carry the measure code.
		msMeasureCode = asMeasureCode;
		try{
			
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
				// Applies this measure code's values to the snippet, then removes its XPath data,
				// before the prefixes are rebased and the snippet is merged.
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}
			
			// Rebases the snippet's prefixes on the model's base URIs; addLayers depends on this
			// having run first.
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
		
		Resource loSimHvacTPBoiler_26  		= moSimModelInstance.createResource(masInstancesBaseUri[1] +   			"SimHvacTemplatePlantBoiler_26_KW");
		Resource loSimHvacTPBoiler_35 		= moSimModelInstance.createResource(masInstancesBaseUri[1] +   			"SimHvacTemplatePlantBoiler_35_KW");
		Resource loSimHvacTPBoiler_44 		= moSimModelInstance.createResource(masInstancesBaseUri[1] +   			"SimHvacTemplatePlantBoiler_44_KW");
		Resource loSimHvacTPBoiler_58  		= moSimModelInstance.createResource(masInstancesBaseUri[1] +   			"SimHvacTemplatePlantBoiler_58_KW");
		Resource loSimHvacTPBoiler_73 		= moSimModelInstance.createResource(masInstancesBaseUri[1] +   			"SimHvacTemplatePlantBoiler_73_KW");
		
	    // The counter is advanced once before the first boiler, so a passed value of 100 gives
	    // ID101 to ID105 and returns 106.
	    mlNextIDRefValue++;
	    // Each reference ID is a typed literal of a string type named "ID", e.g. "ID101".
	    RDFDatatype loDT 					= new XSDBaseStringType("ID");
	    RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_26 , 	RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
	    mlNextIDRefValue++;
	    RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_35,	RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
	    mlNextIDRefValue++;
	    RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_44,		RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
	    mlNextIDRefValue++;
	    RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_58,		RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
	    mlNextIDRefValue++;
	    RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPBoiler_73,		RDFMgr.getRefIDProp(moSimModelInstance) ,moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue , loDT));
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
