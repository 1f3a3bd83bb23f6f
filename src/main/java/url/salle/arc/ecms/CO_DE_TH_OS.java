package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/**
 * Applies the CO_DE_TH_OS measure by merging its snippet file into a simulation model and giving
 * eight time series schedule subjects new reference IDs. The fields hold the state of the most
 * recent call.
 */
public class CO_DE_TH_OS {
	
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
			// The snippet values are updated and the XPath info is removed before the prefixes are
			// rewritten.
			if (mbUseUpdatedXMLvalues) {
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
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

		// The snippet is renamed and merged first, so the schedule URIs built below match subjects
		// that already carry its triples.
		RDFMgr.initPrefixes(moSimModelInstance);
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]); // update suffix to insert refNumbers			
		moSimModelInstance.add(moModelOriginalSnippet);
		
		//TODO do a loop through them.
		Resource loYear_Default_1 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Year_Default_PL_CO_DE_TH_OS_1"); 
		Resource loYear_Default_2 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Year_Default_PL_CO_DE_TH_OS_2"); 
		Resource loLimits_Default_1 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Limits_Default_PL_CO_DE_TH_OS_1"); 
		Resource loLimits_Default_2 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Limits_Default_PL_CO_DE_TH_OS_2"); 
		Resource loWeek_Daily_Default_1 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Week_Daily_PL_CO_DE_TH_OS_1"); 
		Resource loWeek_Daily_Default_2 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Week_Daily_PL_CO_DE_TH_OS_2"); 
		Resource loDay_Hourly_1 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Day_Hourly_PL_CO_DE_TH_OS_1"); 
		Resource loDay_Hourly_2 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Day_Hourly_PL_CO_DE_TH_OS_2"); 
		// The order of these calls fixes which schedule gets which ID. A start value of 100 gives
		// ID101 to Year_1 through ID108 to Day_Hourly_2.
		setRefID(loYear_Default_1);
		setRefID(loYear_Default_2);
		setRefID(loLimits_Default_1);
		setRefID(loLimits_Default_2);
		setRefID(loWeek_Daily_Default_1);
		setRefID(loWeek_Daily_Default_2);
		setRefID(loDay_Hourly_1);
		setRefID(loDay_Hourly_2);
				
		// Slot 0 is the next free ID, the start value plus 9. Slot 4 is 2 here, not the count of
		// eight schedules.
		Object[] loInfoModel = new Object[6];
		loInfoModel[0] = mlNextIDRefValue + 1;
		loInfoModel[1] = moSimModelInstance;
		loInfoModel[2] = 1.0;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/tobeset";
		loInfoModel[4] = 2;
		loInfoModel[5] = 1; 
		return loInfoModel;
	}	
		
	/**
	 * Increments before use, so IDs run from the start value plus 1 to the start value plus 8.
	 */
	private void setRefID(Resource loRes) {
		RDFDatatype loXSDIDtype = new XSDBaseStringType("ID"); 				
		mlNextIDRefValue++;		
		RDFMgr.updateLiteral(moSimModelInstance, loRes, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loXSDIDtype));
	}	
}
