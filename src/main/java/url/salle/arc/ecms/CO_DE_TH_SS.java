package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/**
 * CO_DE_TH_SS ECM: adds the default schedules of the snippet to the simulation model.
 */

public class CO_DE_TH_SS
{		
	
	/**
	 * This array is replaced by the result of extractBaseUri, so its size follows what that call
	 * returns. Index 1 is read in addSchedules.
	 */
	private String[] masInstancesBaseUri = new String[2]; // [msINSInstanceBaseURI, msSIMInstanceBaseURI]
	private String msMeasureCode = "";
	private long mlNextIDRefValue = -1;
	private boolean mbUseUpdatedXMLvalues = true;
	
	private Model moModelOriginalSnippet;
	private Model moSimModelInstance = null; 
	private static boolean mbPrintInfo = false;

	
	/** Main method to apply an ECM. It also generates the new SIMmodel
	 * @param aoSimModelIn			The model to apply the ECM: it corresponds to the INS_ECMppliedModelInstance and SIM_ECMappliedModelInstance 
	 * @param sFileSnippet			The file containing the ECM snippet for the SIMmodel
	 * @param alNextIDRefValue		A counter to make the id Refs unique
	 * @param sMeasureCode			The ECM to apply
	 * @return						The info array built by addSchedules, or null on error
	 */
	public Object[] loadECM(Model aoSimModelIn, String sFileSnippet, Long alNextIDRefValue, String sMeasureCode)
	{		
		msMeasureCode = sMeasureCode;

		try
		{	
			if(aoSimModelIn==null)
			{
				// Error codes: 1 means the input model is null, 2 means the snippet could not be
				// loaded, 3 means any exception during application. Every failure returns null
				// rather than throwing.
				InsCreatorLite.setError("loadECM","("+ msMeasureCode +"): model is null",1);
				return null;
	        }

			// Set URIs and model
		 	masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelIn);
		 	// A null alNextIDRefValue fails here when it is unboxed. The exception is caught below
		 	// and loadECM then returns null.
		 	mlNextIDRefValue = alNextIDRefValue;
	        // The caller's model is changed in place. The returned array holds this same instance,
	        // not a copy.
	        moSimModelInstance = aoSimModelIn;  // Model loaded in the manager
		
			// Only the snippet model is reloaded on each call. The simulation model keeps
			// everything added by earlier ECMs.
			moModelOriginalSnippet = RDFMgr.loadModel(sFileSnippet);

			if(moModelOriginalSnippet==null)
			{
				InsCreatorLite.setError("loadECM","the snippet file is not in the folder",2);
				return null;
			}
			
			// ========================================================================================================
			// UPDATE the values of the ECM Snippet with the ones the XML has +  remove xPath info from Snippet Model!
			// ========================================================================================================
			if(mbUseUpdatedXMLvalues)
			{
				// UPDATE the ECM Snippet 
				RDFMgr.updateECMValues(moModelOriginalSnippet, sMeasureCode);
				// XPath info is removed only after updateECMValues has run. When
				// mbUseUpdatedXMLvalues is false, the snippet keeps both its original values and
				// its XPath info.
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}
			
		// ======================================================================================================================================
		// In the ECM Snippet Model REPLACE the prefix
		// ======================================================================================================================================
		RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);
			
		// ===============================================================================
		// Add the ScheduleYear and ScheduleTimesries 
		// ==============================================================================
		return addSchedules(); // returns the counter for ref ID's and the simulation INS_ECMppliedModelInstance
		
		}
		catch(Exception e)
		{
			InsCreatorLite.setError("loadECM","("+ msMeasureCode +"): errors during the application of the ECM" +e +" Stacktrace: "+ Utils.getStackTrace(e) ,3); return null;
		}	
	}
	

	
	/** Add the new schedules.
	 */
	private Object[] addSchedules()
	{		
		// ========================================================================
		// Init prefixes the simulation model: add our prefixes to the model
		// ========================================================================
		RDFMgr.initPrefixes(moSimModelInstance);
			
		// ========================================
		// Replace the uri's in the ecm snippet
		// ========================================
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);
				
		// ========================================================
		// Add the individuals from the ecm snippet model to the sim model
		// ========================================================
		moSimModelInstance.add(moModelOriginalSnippet);
		
		// ==============================================================================
		// Get the schedule resources whose ID refs are set
		// ==============================================================================
		// Default value resources
		Resource loYear_Default_1 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Year_Default_PL_CO_DE_TH_SS_1");
		// createResource gives back the resource for this URI whether or not the snippet supplied
		// it. If a name here does not match the snippet, the ID ref is set on an otherwise empty
		// resource.
		Resource loYear_Default_2 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Year_Default_PL_CO_DE_TH_SS_2");
		Resource loYear_Default_3 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Year_Default_PL_CO_DE_TH_SS_3");
		Resource loYear_Default_4 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Year_Default_PL_CO_DE_TH_SS_4");
		
		Resource loLimits_Default_1  = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Limits_Default_PL_CO_DE_TH_SS_1");
		Resource loLimits_Default_2  = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Limits_Default_PL_CO_DE_TH_SS_2");
		Resource loLimits_Default_3  = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Limits_Default_PL_CO_DE_TH_SS_3");
		Resource loLimits_Default_4  = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Limits_Default_PL_CO_DE_TH_SS_4");
		
		// These URIs are built from the SIM base URI, index 1. They must match the subjects after
		// updateSubjects has rewritten the snippet with that same base.
		Resource loWeek_Daily_Default_1 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Week_Daily_PL_CO_DE_TH_SS_1");
		Resource loWeek_Daily_Default_2 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Week_Daily_PL_CO_DE_TH_SS_2");
		Resource loWeek_Daily_Default_3 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Week_Daily_PL_CO_DE_TH_SS_3");
		Resource loWeek_Daily_Default_4 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Week_Daily_PL_CO_DE_TH_SS_4");

		Resource loDay_Hourly_1 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Day_Hourly_PL_CO_DE_TH_SS_1");
		Resource loDay_Hourly_2 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Day_Hourly_PL_CO_DE_TH_SS_2");
		Resource loDay_Hourly_3 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Day_Hourly_PL_CO_DE_TH_SS_3");
		Resource loDay_Hourly_4 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimTimeSeriesSchedule_Day_Hourly_PL_CO_DE_TH_SS_4");
		
		// =================================
		// Set the ID Refs: they must be unique, they have the ID tag, so they must be a unique string inside the model
		// ===============================
		setRefID(loYear_Default_1 );
		setRefID(loYear_Default_2 );
		setRefID(loYear_Default_3 );
		setRefID(loYear_Default_4 );
		
		setRefID(loLimits_Default_1);
		setRefID(loLimits_Default_2);
		setRefID(loLimits_Default_3);
		setRefID(loLimits_Default_4);
		
		setRefID(loWeek_Daily_Default_1);
		setRefID(loWeek_Daily_Default_2);
		setRefID(loWeek_Daily_Default_3);
		setRefID(loWeek_Daily_Default_4);

		setRefID(loDay_Hourly_1);
		setRefID(loDay_Hourly_2);
		setRefID(loDay_Hourly_3);
		setRefID(loDay_Hourly_4);

		
		// Return: the next ID ref value, the simulation model, then fixed values
		Object[] loInfoModel = new Object[6];
		
		// The next free ID value, one past the last one that setRefID used.
		loInfoModel[0] = mlNextIDRefValue + 1;
		loInfoModel[1] = moSimModelInstance;
		// Slots 2 to 5 are fixed values that do not depend on the snippet or the model.
		loInfoModel[2] = 1.0;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/tobeset";
		loInfoModel[4] = 2;
		loInfoModel[5] = 1;

		return loInfoModel;
	}



	private  void setRefID(Resource loRes)
	{
		// The literal is typed with xsd:ID, so each "ID"+n string has to be unique within the
		// whole simulation model. That is why a single counter is shared across ECM applications.
		RDFDatatype loXSDIDtype = new XSDBaseStringType("ID");
		// The counter is bumped before use, so the first ID is one past the value passed in.
		// Starting from 100, the sixteen schedules get ID101 to ID116, and 117 is returned for the
		// next caller to continue from.
		mlNextIDRefValue++;
	 	RDFMgr.updateLiteral(moSimModelInstance, loRes, RDFMgr.getRefIDProp(moSimModelInstance),moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue,loXSDIDtype));
    }
}
