package url.salle.arc.ecms;

import org.apache.jena.rdf.model.Model;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/**
 * This measure only loads and prepares its snippet. It never changes the target model and never
 * returns a result array.
 */
public class RE_DE_GT_HP { 	

	private String[] masInstancesBaseUri = new String[2];

	private long mlNextIDRefValue = -1;

	private boolean mbUseUpdatedXMLvalues = true;


	
	private String msMeasureCode = "";
	
	private Model moModelOriginalSnippet;

	private org.apache.jena.rdf.model.Model moECMModelInstance = null;

	
	
	private static boolean mbPrintInfo = false;
	
	/**
	 * Returns null on every path, whether it succeeds or fails, so a caller cannot tell success
	 * from failure by the return value. alNextIDRefValue is not read.
	 */
	public Object[] loadECM(org.apache.jena.rdf.model.Model aoECMModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode){
		msMeasureCode = asMeasureCode;
		try {
			if (aoECMModelInstance==null) {
				InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null", 1);
				return null;
			}

			masInstancesBaseUri = RDFMgr.extractBaseUri(aoECMModelInstance);

			moECMModelInstance = aoECMModelInstance; //activem el model

			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if (moModelOriginalSnippet==null){
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}
			if (mbUseUpdatedXMLvalues){
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}

			return null;
		} catch (Exception e) {
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): errors during the application of the ECM"+e+" Stacktrace: "+Utils.getStackTrace(e), 3);
			return null;
		}

	}

}
