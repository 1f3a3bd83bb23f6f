package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/**
 * Applies the CO_DE_PL_TV measure by merging its snippet file into a simulation model and giving
 * one simulation parameters subject a new reference ID. The fields hold the state of the most
 * recent call.
 */
public class CO_DE_PL_TV {
	
	private String[] masInstancesBaseUri  = new String[2];	
	private String msMeasureCode = "";
	private long mlNextIDRefValue = -1;
	private boolean mbUseUpdatedXMLvalues = true;
	private Model moModelOriginalSnippet;
	
	private Model moSimModelInstance = null;
	
	private static boolean mbPrintInfo=false;

	/**
	 * Adds the snippets of knowledge of the given file to the simulation model
	 * 
	 * @param aoSimModelInstance the simulation model the snippets are added to
	 * @param asSnippetsFilePath path of the snippet file
	 * @param alNextIDRefValue which is the next refID valid at the begin of the file
	 * @param asMeasureCode which is the code of the measure
	 */
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, 
							Long alNextIDRefValue, String asMeasureCode) {
		
		// Set first so the error messages below can name the measure.
		msMeasureCode = asMeasureCode;
		try {
			if (aoSimModelInstance==null) {
				InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null",1);
				return null; // the error has been reported.
			}
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance); // extract base of the instance: masInstancesBaseUri[0] contains #
			// Unboxing a null Long throws here; the catch block reports it as error 3.
			mlNextIDRefValue = alNextIDRefValue;
			moSimModelInstance = aoSimModelInstance;		
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if (moModelOriginalSnippet==null){
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2); 
				return null;
			}
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);
			return addSchedules(); 
		}
		catch (Exception ex){
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): errors during the application of the ECM"+ex+" Stacktrace: "+Utils.getStackTrace(ex), 3);
			return null; // the error has been reported.
		}
	}	
	
	/**
	* Called to add snippets in the file
	*/
	private Object[] addSchedules() {

		RDFMgr.initPrefixes(moSimModelInstance);
		// Subjects are renamed under the instance base before the merge, so the URI built below
		// matches the merged subject.
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]); // update suffix to insert refNumbers			
		moSimModelInstance.add(moModelOriginalSnippet);
		//TODO names must be generalized !
		Resource loYear_Default = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimSimulationParameters_Algorithm_CO_DE_PL_TV"); 
		setRefID(loYear_Default);
						
		// Slot 0 is the next free ID, one past the last ID that setRefID assigned. Slot 4 is 1 for
		// this measure.
		Object[] loInfoModel = new Object[6];
		loInfoModel[0] = mlNextIDRefValue + 1;
		loInfoModel[1] = moSimModelInstance;
		loInfoModel[2] = 1.0;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/tobeset";
		loInfoModel[4] = 1;
		loInfoModel[5] = 1; 
		return loInfoModel;
	}	
		
	/**
	 * Increments before use. A start value of 100 assigns ID101 and leaves the counter at 101.
	 */
	private void setRefID(Resource loRes) {
		RDFDatatype loXSDIDtype = new XSDBaseStringType("ID"); 				
		mlNextIDRefValue++;		
		RDFMgr.updateLiteral(moSimModelInstance, loRes, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loXSDIDtype));
	}	
}
