package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/**
 * Applies the ground source heat pump measure: merges its snippet into the simulation model and
 * gives each of the snippet's resources a reference ID.
 */
public class RE_DE_GT_HP { 	

	private String[] masInstancesBaseUri = new String[2];

	private long mlNextIDRefValue = -1;

	private boolean mbUseUpdatedXMLvalues = true;


	
	private String msMeasureCode = "";
	
	private Model moModelOriginalSnippet;

	private Model moSimModelInstance = null;

	
	
	private static boolean mbPrintInfo = false;
	
	/**
	 * Returns the array built by addLayers, or null on any failure after reporting it.
	 */
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode){
		msMeasureCode = asMeasureCode;
		try {
			if (aoSimModelInstance==null) {
				InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null", 1);
				return null;
			}

			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);

			mlNextIDRefValue = alNextIDRefValue;
			moSimModelInstance = aoSimModelInstance; //activem el model

			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if (moModelOriginalSnippet==null){
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}
			if (mbUseUpdatedXMLvalues){
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);

			return addLayers();
		} catch (Exception e) {
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): errors during the application of the ECM"+e+" Stacktrace: "+Utils.getStackTrace(e), 3);
			return null;
		}

	}

	/**
	 * Merges the snippet into the model and gives each of its resources the next reference ID.
	 */
	private Object[] addLayers() {
		RDFMgr.initPrefixes(moSimModelInstance);
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);
		moSimModelInstance.add(moModelOriginalSnippet);

		RDFDatatype loDT = new XSDBaseStringType("ID");
		for (Resource loRes : moModelOriginalSnippet.listSubjects().toList()) {
			RDFMgr.updateLiteral(moSimModelInstance, loRes, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
			mlNextIDRefValue++;
		}

		// The next free ID, the updated model, the quantity and its unit, and two constant 1 values.
		Object[] loInfoModel = new Object[6];
		loInfoModel[0] = mlNextIDRefValue;
		loInfoModel[1] = moSimModelInstance;
		loInfoModel[2] = 1.0;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/Quantity";
		loInfoModel[4] = 1;
		loInfoModel[5] = 1;
		return loInfoModel;
	}

}
