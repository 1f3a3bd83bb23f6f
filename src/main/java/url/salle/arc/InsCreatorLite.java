package url.salle.arc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.NodeIterator;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.ResIterator;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.util.ResourceUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.springframework.util.StringUtils;

import url.salle.arc.districtdatamodel.ECMDataModelMgr;
import url.salle.arc.districtdatamodel.EnergyDistrictDataModel;
import url.salle.arc.districtdatamodel.UrbanDataModelMgr;

/**
 * it is the main class of the instance creator engine to support all the
 * functionalities in terms of generating the SimModel output file in Turtle. It
 * handles the common initialization function, the logging (debugging)
 * mechanisms and the call to the main transformation process, and manages the
 * running time statistics.
 *
 */
public class InsCreatorLite {

    static private boolean mbShowLogTimes = false;
    static private boolean mbShowAdditionalLogTimes = false;
    static private boolean mbTestMode = false; // to test from possible test scenario_vector files (see beginning of "main" method)
    static private boolean mbShowExtraInfo = true;
    static private boolean mbGenReport = false;
    static private boolean mbCheckArguments = true;
    static private boolean mbCheckMeasures = false; // to check the applied measures with the external checker JAR
    static private boolean mbGenerateECMModel = false; // to generate the ECM data model and print the corresponding files

    private static long mlProjectID = -1;
    private static long mlIterationID = -1;
    private static long mlScenarioID = -1;
    private static long mlBuildingID = -1;

    private static long mlStart_total_time = 0L;
    private static long mlEnd_total_time = 0L;

    private static int miNumECM = 0;

    private static String msMemoryArguments = "";
    private static String msScenarioVector = ""; // files/scenario_vector_387_test_03_10S.json
    private static String msBaseLineModelFP = ""; // FILEPATH: ".m_baseline/test_10S.0/simmodel_baseline.ttl"
    
    private static Map<Long, String> moDownloadedBuildingModels = null;
    private static Map<Long, String> mllstBuildingsWithMeasures = null; 
    private static Map<Long, ArrayList<String>> moBuildingAppliedECMRelations = null;
    private static ArrayList<Long> mlstlBuildingID = null; // to save information before applying the measures
    
    private static ConfigIC moConfigIC; // key-value global vars
    private static MgrLayer moComLayer; // common services layer
    private static SVReader moSVReader; // to read scenario vectors
    private static BESMgr moBESMgr; // BES manager (of the whole process)
    
    private static Model moSimModelInstance;

    private static ECMDataModelMgr moECMDataModelMgr = null;
    private static UrbanDataModelMgr moUrbanDataModelMgr = null;
    private static EnergyDistrictDataModel moEnergyDistrictDataModel = null;
   
    //------------------------------------
    //   Log and Error messages
    //------------------------------------
    
    private static boolean mbShowDebugInfoMessages = true;
    private static boolean mbShowDebugErrorMessages = true;
    private static StringBuilder msLog = new StringBuilder();

    public static synchronized StringBuilder getLog() {
        return msLog;
    } // getLog

    public static synchronized void setLog(StringBuilder asLog) {
        msLog = asLog;
    } // setLog
    
    private static HashMap<String, Double> mlstLogTimes = new HashMap(); // Map with the LOG Times of the algorithm
    private static String TIMER_TOTAL_TIME_ID = "01_run.Total Execution time";

    
    /**
     * @param args the command line arguments. Check the informaiton to be
     * specified in the printUsage() function.
     */
    static public void main(String args[]) throws Exception {

        StringBuilder log = new StringBuilder();
        logInfo("\nStarting Instance Creator Lite (version: 2019.08.03)...", true);

        // init returns false on -h, a null array or a parsing error, and the run is then skipped.
        if (init(args)) { // check the input arguments
            try {
                String lsContent = "";
                
                if(mbTestMode){
                    // for test of the algorithm: files/scenario_vector_387_test_03_10S.json,
                    // to test the number of arguments: files/scenario_vector_387_test_03_60S.json
                    msScenarioVector = "files/scenario_vector_387_test_03_30S.json";
                }
                
                // Call the run method
                if(msScenarioVector.equals("")){
                    setError("main", "there is no scenario vector file name specified", 1);
                    printUsage();
                }else{                    
                    FileReader reader = new FileReader(msScenarioVector);
                    BufferedReader br = new BufferedReader(reader);
                    // The content is read straight from the FileReader; the BufferedReader wrapped
                    // around it is only closed.
                    lsContent = IOUtils.toString(reader);
                    br.close();
                    reader.close();
                    
                        // A missing file throws before this point and is caught below, so this
                        // branch only sees a file that exists but is empty.
                        if(!lsContent.equals("")){
                        run(lsContent, log); // call to run method
                    }
                    else{
                        setError("main", "the specified 'scenario vector' file does not exist", 2);
                    }
                }
                
            } catch (IOException ex) {
                setError("main", "loading scenario vector test: " + ex + " Stacktrace: " + Utils.getStackTrace(ex), 3);
            }
        }

        // The report is written even when init or the run failed, so error messages end up in the
        // file as well.
        if(mbGenReport){
            generateLog();
        }
    } // void main(String args[])
    

    public static void run(String asScenarioVector, StringBuilder log) {
        // Starting total execution time
        startTimer(TIMER_TOTAL_TIME_ID);

        setLog(log);

        long lStartTime = System.currentTimeMillis();

        try {
                common_init();
                if (mbShowExtraInfo) {
                    logInfo("\nScenario vector loaded:", true);
                    logInfo("JSON: " + asScenarioVector, true);
                }
                // load ECM mappings (information about the geometry-applied to each measure)
                boolean lbLoaded = ECMMgr.loadSnippetMappings(moConfigIC.getECMSnippetMappingsPath(), mbShowExtraInfo);
                if(lbLoaded){
                    logInfo("mappings file loaded.", true);
    
                    /**
                     *  MAIN LOOP BEGINS
                     *
                     */  
                    moDownloadedBuildingModels = new HashMap<>();
                    moECMDataModelMgr = new ECMDataModelMgr(moConfigIC.getBaseURI());
                    moUrbanDataModelMgr = new UrbanDataModelMgr(moConfigIC.getBaseURI());
    
                    moSVReader = new SVReader();

                    JSONObject loParser = new JSONObject(asScenarioVector); // loading JSonObject
                    moSVReader.parseScenarioVector(loParser); // parsing data information of JSon
    
                    mlProjectID = moSVReader.getProjectID(); // get info project
                    mlIterationID = moSVReader.getIterationID(); // get info iteration
                    
                    //// receiving the information coming from the SVReader about the scenarios:
                    HashMap<Long, List<BuildingECMs>> llstScenarioBuildingsECMs = moSVReader.getAllScenarios();
                    mlstlBuildingID = new ArrayList<>();

                    String lsECMXMLFilesPath = moConfigIC.getECMXMLFilesPath();
                    ECMMgr.loadXMLTemplates(Utils.extractECMs(llstScenarioBuildingsECMs), lsECMXMLFilesPath, moConfigIC.getResourcesPath(), mbShowExtraInfo);
                    
                    //// iterating all the buildings in the scenarios:
                    for (Map.Entry<Long, List<BuildingECMs>> llstBuildingsECMsItem : llstScenarioBuildingsECMs.entrySet()) { // for each scenario (in theory, only one)
                        mlScenarioID = llstBuildingsECMsItem.getKey();
                        List<BuildingECMs> llstBuildingECMs = llstBuildingsECMsItem.getValue(); // all the ECM relations in the building-level

                        // Prefix shared by every output file of this scenario, e.g. project 387,
                        // iteration 1, scenario 2 gives "387_I1_S2_".
                        String basePath = mlProjectID + "_I" + mlIterationID + "_S" + mlScenarioID + "_";
                       
                        // Both maps are recreated for each scenario, so they only hold the
                        // buildings of the last scenario once the loop ends.
                        mllstBuildingsWithMeasures = new HashMap<>();
                        moBuildingAppliedECMRelations = new HashMap<>();
                        
                        //// applying the different measures for each building:
                        for (BuildingECMs loBuildingECMs : llstBuildingECMs) { // for each "BuildingECMs" instance (building "A", "B", etc.)
                            
                            mlBuildingID = loBuildingECMs.getBuildingID();
                            mlstlBuildingID.add(mlBuildingID); // to save information for the ECM
                            moBuildingAppliedECMRelations.put(mlBuildingID, new ArrayList<>());
                            
                            // The file that getBaselineBuildingModel reads, so the building's next scenarios load the same baseline
                            String lsModelPath = msBaseLineModelFP.equals("") ? "files/" + basePath + mlBuildingID + "_simmodel_baseline.ttl" : msBaseLineModelFP;
                            
                            // check if the baseline model has not been downloaded yet, otherwise it is loaded from the local directory:
                            if (!moDownloadedBuildingModels.containsKey(mlBuildingID)) {
                                moDownloadedBuildingModels.put(mlBuildingID, lsModelPath);
                                moSimModelInstance = getBaselineBuildingModel(mlProjectID, mlBuildingID);
                            } 
                            else {
                                moSimModelInstance = RDFMgr.loadInstance(moDownloadedBuildingModels.get(mlBuildingID));
                            }
                            
                            if (moSimModelInstance != null) { // result is ok
                            
                                // Records the building's instance name before measures are
                                // applied, keyed by building ID.
                                mllstBuildingsWithMeasures.put(mlBuildingID, moComLayer.getBuildingInstanceName(moSimModelInstance, RDFMgr.getBuildingModelSN()));                    
                                String lsSimModelORSFilePath = moConfigIC.getTempFolder() + basePath + mlBuildingID + "_simmodel_ors.ttl";
    
                                // Resets the ID counter from the freshly loaded model so the new
                                // resources do not clash with existing IDs.
                                RDFMgr.updateLastRDFIDNumner(moSimModelInstance);

                                Boolean lbApplyied = applyECMs(loBuildingECMs, lsSimModelORSFilePath);
                            
                                if (!lbApplyied) {
                                    setError("run", "the measures can not be applied for the current building " + mlBuildingID, 5);
                                } 
                            } 
                            else 
                                setError("run", "the SimModel instance cannot be loaded for building model "
                                    + mlBuildingID, 6);
                        }
                    }
                }
        } catch (Exception e) {
            setError("run", "in the main loop (run): " + e + " Stacktrace: " + Utils.getStackTrace(e), 8);
        }
        common_end();

        // End total execution time
        if(mbShowLogTimes){
            if(mbShowAdditionalLogTimes){
                double end_total_time = System.currentTimeMillis();
                // Divides by the integer 1000 after a double subtraction, so the result keeps
                // fractional seconds.
                double difference_total = (end_total_time - lStartTime) / 1000;
                logInfo("Finished thread one in " + difference_total, true);
            }
            endTimer(TIMER_TOTAL_TIME_ID);
            // Print times
            printTimerValues();
        }
    } // public static void run

    
    private static void common_end() {
        
        mlEnd_total_time = System.currentTimeMillis();
        // Dividing by 1000.0 keeps fractions of a second in the reported time.
        double difference_total = (mlEnd_total_time - mlStart_total_time) / 1000.0;
        
        logInfo("transformation done in " + difference_total + " seconds\n", true);
        logInfo("Finished.", true);
    } // common_end

    // get selected building for a certain project. Check nomenclature of the building model
    private static Model getBaselineBuildingModel(long alProjectID, long alBuildingID) {
        Model loBaselineBuilding = null;
        String lsFilePath = "";
        
        // Without -b the baseline is looked up in the "files" folder under the naming scheme
        // described in printUsage.
        if(msBaseLineModelFP.equals("")) // not specified input baseline file 
            lsFilePath = "files/" + mlProjectID + "_I" + mlIterationID + "_S" + mlScenarioID + "_" + mlBuildingID + "_simmodel_baseline.ttl";
        else
            lsFilePath = msBaseLineModelFP;
       
        if (mbShowExtraInfo) {
            logInfo("\nReading baseline file > Path:" + lsFilePath, true);
        }

        if (new File(lsFilePath).exists()) // check if files exists
        {
            try {
                File file = new File(lsFilePath);
                // Any load error is logged and null is returned, which the caller reports as a
                // building that could not be loaded.
                loBaselineBuilding = RDFDataMgr.loadModel(file.getAbsolutePath());       
            } catch (Exception ex) {
                setError("getBaselineBuildingModel", "loading model: " + ex + " Stacktrace: " + Utils.getStackTrace(ex), 1);
            }
        } else {
             setError("getBaselineBuildingModel", "The file '" + lsFilePath + "' can not be found.", 1);
        }

        return loBaselineBuilding;
    } // getBaselineBuildingModel    
    
    /*******************************************************************/
    
    // we call now to the different ECM "implementations" (Java classes)
    private static boolean applyECMs(BuildingECMs aoBuildingECMs, String asModelFileName) {

        try {

            logInfo("\n******************************************************************************", true);
            logInfo("Applying ECM: Project ID: " + mlProjectID + ", " + "Scenario ID: " + aoBuildingECMs.getScenarioID() + ", " + "Building ID: " + aoBuildingECMs.getBuildingID(), true);
            logInfo("******************************************************************************\n", true);
            
            // all the modifications are done in the same model
            updateInstanceUri(moSimModelInstance); // checking the instance uri - might change (data model-related)

            ArrayList<String> lLstMeasures = aoBuildingECMs.getMeasures();

            // Before applying the active measures we have to remove all the BES components
            if(moBESMgr.includesActiveMeasure(lLstMeasures))
                moBESMgr.removeBESSupplySystems(moSimModelInstance, mlBuildingID);

            for (String lsMeasure : lLstMeasures) {
                // The result is ignored: a failed measure is logged inside applyECM and the rest
                // are still applied and saved.
                applyECM(lsMeasure);
            }
            
            RDFMgr.addECMInfo(moSimModelInstance, lLstMeasures);
            
            // Once we have the model with ALL THE MEASURES applied, it is saved:
            RDFMgr.saveModel(moSimModelInstance, asModelFileName, "TURTLE", mbShowExtraInfo);

            if(mbCheckMeasures) {

                ///// checking the applied measures with the external checker
                String[] laMeasures = lLstMeasures.toArray(new String[0]);
                // Only the outcome of running the checker is reported; its printed output is not
                // inspected.
                return checkAppliedMeasures(asModelFileName, laMeasures, aoBuildingECMs);
            }
            return true;
            
        } catch (Exception ex) {
            setError("applyECMs", "applying ECMs, " + ex + " Stacktrace: " + Utils.getStackTrace(ex), 1);
        }
        return false;
    } // applyECMs

    
    private static boolean applyECM(String lsMeasure) {
        logInfo("Apply ECM: " + lsMeasure, true);

        String building_uri = "";

        // Call to the ECM Java class
        Object[] loModelInfo = applyECMJavaClass(lsMeasure);
        if (loModelInfo == null) {            
            setError("applyECM", "the application of the ECM '" + lsMeasure + "' has been aborted.", 1);
            return false;
        }
        // Index 0 carries the next free reference ID number after the measure code, fed back so
        // the next measure continues numbering from it instead of reusing IDs.
        RDFMgr.updateLastRefIDNumber((Long)loModelInfo[0]); // updating the last ID number in the SimModel
        // Index 1 is the modified model; it replaces the shared instance, so every later measure
        // in the same building builds on this result.
        moSimModelInstance = (Model)loModelInfo[1]; // updated model as Jena Model

        double ldQuantity = 0;
        String lsQuantityUnits = "";
        
        // get the quantity of the measure applied (if exists)
        if (loModelInfo.length > 1) {
            // The reply array is indexed up to [5] further down, so any shorter array fails here
            // or there regardless of these length checks; the checks guard index 1 and 2 while
            // reading index 2 and 3, so they never skip a read on their own.
            ldQuantity = (Double)loModelInfo[2]; // if it exists (for measures like new solar rad.)
        }
        if (loModelInfo.length > 2) {
            lsQuantityUnits = (String)loModelInfo[3]; // if it exists (for measures like new solar rad.)
        }

        logInfo("Quantity: "+ ldQuantity, true);
        // Index 5 is read unconditionally and cast to int, so the array needs at least six
        // elements; a non-zero value means the measure actually changed the model.
        boolean lbMeasureApplyied = ((int)loModelInfo[5] !=0);
        
        // Check if it has been useful to apply
        if(!lbMeasureApplyied){
            logInfo("(applyECM): ECM '"+lsMeasure+"' has NOT been applied (see the reason in the previous message printed by the Java Class)", true);
        }
        else{
            // Index 4 is the number of ECM data models to produce: 1 gives a single model,
            // anything else gives one model per subdivision numbered ".01" to ".0N".
            int lNum = (int)loModelInfo[4];

            if (lNum == 1) { // basic case
                // generate a model with the ECM information
                if (mbGenerateECMModel) {
                     try {
                        // A measure code with exactly three dots, such as "PA.FA.EX.CS", gets
                        // ".01" appended so its data model file name matches the four-dot form
                        // used elsewhere.
                        if (StringUtils.countOccurrencesOf(lsMeasure, ".") == 3) { // CS.02 standard
                            lsMeasure = lsMeasure + ".01"; // exception
                        }

                        String lsECMModel = moECMDataModelMgr.create(mlProjectID, mlIterationID, mlScenarioID, mlBuildingID, lsMeasure, building_uri, ldQuantity, lsQuantityUnits, false); // writing the associated measure such as "PA.FA.EX.CS.02.01"
                        if (!lsECMModel.equals("")) {
                            // Generate the new model instance model
                            Model loECMModel = RDFMgr.createModel(lsECMModel);
                            //Save the model into a new variable
                            RDFMgr.saveModel(loECMModel, moConfigIC.getTempFolder() + mlProjectID + "_I" + mlIterationID + "_S" + mlScenarioID + "_" + mlBuildingID
                                    + "_ecm_datamodel_" + lsMeasure + ".ttl", "TURTLE", mbShowExtraInfo);
                        }
                    } catch (Exception e) {
                        setError("applyECM", "in creating the ECM data model: " + e + " Stacktrace: " + Utils.getStackTrace(e), 2);
                    }

                    // Fill the Name of the measure applied
                    ArrayList<String> measures = moBuildingAppliedECMRelations.get(mlBuildingID);
                    measures.add(lsMeasure);
                    moBuildingAppliedECMRelations.put(mlBuildingID, measures);
                }
            } else { // for example, for the different subdivisions of a SW measure

                if(mbGenerateECMModel){
                    String lsECMModel = "";
                    for (int i = 1; i <= lNum; i++) {
                        // The suffix is built as ".0" plus the counter, so for i = 12 it becomes
                        // ".012", not ".12"; the format only stays two digits for up to nine
                        // subdivisions.
                        lsECMModel = moECMDataModelMgr.create(mlProjectID, mlIterationID, mlScenarioID, mlBuildingID, lsMeasure + ".0" + i, building_uri, ldQuantity, lsQuantityUnits, false); // writing the associated measure such as "PA.FA.EX.CS.02.01"
                        Model loECMModel = RDFMgr.createModel(lsECMModel);

                        RDFMgr.saveModel(loECMModel, moConfigIC.getTempFolder() + mlProjectID + "_I" + mlIterationID + "_S" + mlScenarioID + "_" + mlBuildingID
                            + "_ecm_datamodel_" + lsMeasure + ".0" + i + ".ttl", "TURTLE", mbShowExtraInfo);
                        
                        ArrayList<String> measures = moBuildingAppliedECMRelations.get(mlBuildingID);
                        measures.add(lsMeasure + ".0" + i);
                        moBuildingAppliedECMRelations.put(mlBuildingID, measures);
                    }

                    return true;
                }                
            }
        }
        
        return true;
    } // applyECM

   
    private static Object[] applyECMJavaClass(String lsMeasure) {

        Object[] loModelInfo = null;
        // Pads the running ECM counter to four digits, e.g. 7 becomes "0007", so timer keys sort
        // in application order when printed.
        String lsNumECM = String.format("%1$4s", miNumECM).replace(' ', '0');

        // Starting applyECMJava execution time
        startTimer("01_run.applyECMJava_" + lsNumECM + "_" + lsMeasure);

        String lsResourcePath = moConfigIC.getResourcesPath();

        // CHECKING PASSIVE MEASURE -------------------------------------------
        if (isAPassiveMeasure(lsMeasure)) // THIS IS HARDWIRED!
        {
            loModelInfo = ECMMgr.loadECMCode(moSimModelInstance, lsResourcePath, lsMeasure, RDFMgr.getNextIDRefValue()); // first element is the last ID number, second element is the Jena model
        } 
        // CHECKING ACTIVE MEASURE --------------------------------------------
        else if (isAActiveMeasure(lsMeasure)) {
            loModelInfo = ECMMgr.loadECMCode(moSimModelInstance, lsResourcePath, lsMeasure, RDFMgr.getNextIDRefValue());
        } // CHECKING RENEWABLE MEASURE ----------------------------------------
        else if (isARenewableEnergyMeasure(lsMeasure)) {
            loModelInfo = ECMMgr.loadECMCode(moSimModelInstance, lsResourcePath, lsMeasure, RDFMgr.getNextIDRefValue());
        } // CHECKING CONTROL MEASURE -------------------------------------------
        else if (isAControlMeasure(lsMeasure)) {
            loModelInfo = ECMMgr.loadECMCode(moSimModelInstance, lsResourcePath, lsMeasure, RDFMgr.getNextIDRefValue());
        }

        // End applyECMJava execution time
        endTimer("01_run.applyECMJava_" + lsNumECM + "_" + lsMeasure);
        // The counter grows even when no branch matched, so the timer keys stay unique for every
        // attempt.
        miNumECM++;

        return loModelInfo;
    } // applyECMJavaClass

    private static boolean isAPassiveMeasure(String asMeasure) {
        if (asMeasure.subSequence(0, 2).equals("PA")) {
            return true;
        } else {
            return false;
        }
    } //isPassiveMeasure

    public static boolean isAActiveMeasure(String asMeasure) {
        if (asMeasure.subSequence(0, 2).equals("AC")) {
            return true;
        } else {
            return false;
        }
    } // isActiveMeasure

    private static boolean isARenewableEnergyMeasure(String asMeasure) {
        if (asMeasure.subSequence(0, 2).equals("RE")) {
            return true;
        } else {
            return false;
        }
    } // isRenewableEnergyMeasure

    private static boolean isAControlMeasure(String asMeasure) {
        if (asMeasure.subSequence(0, 2).equals("CO")) {
            return true;
        } else {
            return false;
        }
    } // isControlMeasure

    /**
     * Serializes the building ECMs and runs the external checker JAR on them
     *
     * @param asModelFilePath name of the simmodel file
     * @param aaMeasures the measures that have been applied to this simulation
     * @return true/false
     */
    private static boolean checkAppliedMeasures(String asModelFilePath, String[] aaMeasures, BuildingECMs aoBuildingECMs) {
        try {
            
            //Save data here (Serialize File) and call the JAR
            FileOutputStream fileOut = new FileOutputStream("tmp/svCombination.ser");
            ObjectOutputStream out;
            
            out = new ObjectOutputStream(fileOut);
            out.writeObject(aoBuildingECMs);
            out.close();
            fileOut.close();
            
            System.out.printf("Object serialized in /tmp/svCombination.ser");
            
            // REQUIREMENT: 'InsCreatorChecker_NOGUI.jar' has to be inside the directory 'checker'.
            String lsCommand = "java -jar checker/InsCreatorChecker_NOGUI.jar  \"../tmp/svCombination.ser\"";
            
            // Split on white space as Runtime.exec does; the error output joins the output
            Process proc = new ProcessBuilder(lsCommand.split("\\s+")).redirectErrorStream(true).start();
            System.out.println("initiating checking...");
            proc.getOutputStream().close();
            
            // The whole output is read before waiting, so the checker never blocks on a full pipe
            try (InputStream is = proc.getInputStream()) {
                System.out.println(IOUtils.toString(is));
            }
            proc.waitFor();    // wait to finish
            
            return true;
        } catch (Exception ex) {
            setError("checkAppliedMeasures", ex + " Stacktrace: " + Utils.getStackTrace(ex), 1);
            return false;
        }

    } // checkAppliedMeasures

    /*
     Method to reformat the uri of the instances from the baseline uri to
     the scenario uri
     */
    private static void updateInstanceUri(Model aoModel) {

        logInfo("Reformatting instance uri...", true);
        String lsFirstPart = moConfigIC.getBaseURI();

        // final part of the URI
        String asFinalPartBSL = mlProjectID + "/0/0/";
        String asFinalPartORS = mlProjectID + "/" + mlIterationID + "/" + mlScenarioID + "/";

        replaceUriOfInstances(aoModel, lsFirstPart + "simmodel" + "/", asFinalPartBSL + mlBuildingID + "#", asFinalPartORS + mlBuildingID + "#");

        logInfo("Reformatting done", true);
    } // updateInstanceUri

    /*
     *  Method to replace the current uri with the given one
     *
     */
    private static void replaceUriOfInstances(Model aoModel, String asURI, String asFinalPartBSL, String asFinalPartORS) {

        if (mbShowExtraInfo) {
            logInfo(asURI + asFinalPartBSL + " TO " + asURI + asFinalPartORS, true);
        }

        try {
            // process request only if we got a default uri to search
            if ((asURI != null) && (!asURI.equals(""))) {
                //Recovery "prefix" and "actualUri" (current uri)
                String[] laUriAndPrefix = RDFMgr.extractInstanceUri(aoModel, asURI + asFinalPartBSL);

                String lsInstancesPrefix = laUriAndPrefix[0]; // instances prefix
                String lsOldUri = laUriAndPrefix[1]; // current instances uri

                if ((lsInstancesPrefix != null) && (!asURI.equals("")) && (!lsInstancesPrefix.equals(""))) {

                    // update the actual uri, for each model
                    aoModel.removeNsPrefix(lsInstancesPrefix);
                    aoModel.setNsPrefix(lsInstancesPrefix, asURI + asFinalPartORS);

                    // get all the subject elements in the model whose namespace is the old uri
                    ResIterator loIterInstanceSub = aoModel.listSubjects();
                    // Subjects are first collected and only renamed afterwards, because renaming
                    // while iterating the model would change the statements being iterated.
                    ArrayList<Resource> llsRes = new ArrayList<>();
                    while (loIterInstanceSub.hasNext()) {
                        Resource loRes = loIterInstanceSub.next();
                        if (!loRes.isAnon()) {
                            // getting the namespace ("prefix")
                            String lsNameSpace = loRes.getNameSpace();
                            if (lsNameSpace.equals(lsOldUri)) {
                                llsRes.add(loRes);
                            }
                        }
                    }

                    // modify the previously recovered element to change the namespace
                    for (Resource loRes : llsRes) {
                        ResourceUtils.renameResource(loRes, asURI + asFinalPartORS + loRes.getLocalName());
                    }

                    // Get all OBJECT elements in the model and modify those that has as prefix lsOldUri
                    NodeIterator loIterInstanceObj = aoModel.listObjects();
                    while (loIterInstanceObj.hasNext()) {
                        RDFNode loRes = loIterInstanceObj.next();
                        if (loRes.isResource()) {
                            if (!((Resource) loRes).isAnon()
                                    && ((Resource) loRes).getNameSpace().equals(lsOldUri)) {
                                ResourceUtils.renameResource((Resource) loRes, asURI + asFinalPartORS + ((Resource) loRes).getLocalName());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            setError("replaceUriOfInstances", e + " Stacktrace: " + Utils.getStackTrace(e), 1);
        }
    } // replaceUriOfInstances


    /**
     * common initialization requirements
     *
     */
    private static void common_init() {

        BasicConfigurator.configure(); // Configures log4j

        // There are eight levels of logging in log4j: trace, debug, info, warn, error, fatal and off. off level disables the logging; trace level turns on the logging of all logs
        // Trace < Debug < Info < Warn < Error < Fatal
        Logger.getRootLogger().setLevel(Level.INFO); // set the logging level for all log
        moConfigIC = new ConfigIC(mbShowExtraInfo); // load/check configuration parametes (package: config)
        moComLayer = new MgrLayer(); // (package: model)
        
        //// PSM: initialize classes:
        moBESMgr = new BESMgr(moConfigIC, mbShowExtraInfo); // BES MAnager (package: model/surrogatemodel/bes)

        CheckingIC.setModelPrefixes(moConfigIC.getSimModelPrefixes());
        RDFMgr.setSimModelPrefixes(moConfigIC.getSimModelPrefixes());
        RDFMgr.setXPathPropertyUri(moConfigIC.getXpathPropertyUri());
        RDFMgr.setXPathPropertyScheduleUri(moConfigIC.getXpathPropertyScheduleUri());
        
        // The total time shown at the end is measured from here, so it leaves out parsing of the
        // arguments and reading of the file.
        mlStart_total_time = System.currentTimeMillis();
    }

    /**
     * Returns true if run code is called from a JAR
     *
     * @return
     */
    public static boolean detectJARMode() {
        String lsPath = ConfigIC.class.getResource("ConfigIC.class").toString();
        // The resource URL of a class inside a packaged JAR starts with a scheme other than
        // "file", which this prefix check tells apart.
        if (lsPath.substring(0, 3).equals("rsr")) {
            return true;
        } else {
            return false;
        }
    } //detectJARMode

    public static void logInfo(String message, boolean bConsole) {
        if(mbShowDebugInfoMessages)
            Utils.log(getLog(), message, bConsole);
    }

    public static void setError(String asFunction, String asErrorMsg, int aiNumError) {
        logError("> ERROR (" + asFunction + ":" + aiNumError + "): " + asErrorMsg, true);
    } // setError

    public static void logError(String message, boolean bConsole) {
        if(mbShowDebugErrorMessages){
            Utils.log(getLog(), "", bConsole);
            Utils.log(getLog(), message, bConsole);
            Utils.log(getLog(), "", bConsole);
        }
    }

    //------------------------------------  LOG EXECUTION TIMES ------------------------------------
    // Starting log execution time
    private static void startTimer(String text){
        try{
            mlstLogTimes.put(text, ((double)(System.nanoTime())));        
        }catch(Exception e){
            setError("startTimer", " (startTimer): [text:" + text + "] " + e, 1);
        }
    } // startTimer

    // Ending log execution time
    private static void endTimer(String text){
        try{
            // Requires startTimer to have been called with the same key first; otherwise the
            // lookup yields null, the unboxing throws, and the error is only logged. The stored
            // start time is overwritten by the elapsed milliseconds.
            double ldTime = ((System.nanoTime()) - mlstLogTimes.get(text))/1000000; // Converting to milliseconds
            mlstLogTimes.put(text, ldTime);
            
            if(mbShowLogTimes)
                Utils.log(getLog(), "[TIME]" + ldTime, true);
        }catch(Exception e){
            setError("endTimer", " [text:" + text + "] " + e, 1);
        }
    } // endTimer

    // Print execution times
    private static void printTimerValues(){

       List<String> llstKeys = new ArrayList<>(mlstLogTimes.keySet());
       Collections.sort(llstKeys);

       logInfo("", true);
       logInfo("*****************************************************************************", true);
       logInfo("LogTimes: ", true);
       for(String sLog : llstKeys){
           // Pads each key to 78 characters and turns the trailing spaces into dots, so keys and
           // values line up in columns.
           logInfo(String.format("%-78s", sLog).replaceAll("\\s(?=\\s+$|$)", ".")
                   + ": " + String.format("%8s", new DecimalFormat("###,###,###.#").format(mlstLogTimes.get(sLog))), true);
       }
       logInfo("*****************************************************************************", true);
       
       if(mbShowAdditionalLogTimes){

            for(String sLog : llstKeys){
                System.out.println(String.format("%8s", new DecimalFormat("###,###,###.#").format(mlstLogTimes.get(sLog))));
            }
            System.out.println("\n----\n");

            // summing consecutive groups of rows (the first row is skipped)
            int liNumRows = 9;
            int liNumRow = 1;
            for(int j=0; j<liNumRows; j++){
                double ldValue = 0;
                for(int i=0; i<j; i++){
                    try{
                        ldValue += mlstLogTimes.get(llstKeys.get(liNumRow));
                    }catch(Exception e){}
                    liNumRow++;
                }

                System.out.println(String.format("%8s", new DecimalFormat("###,###,###.#").format(ldValue)));
            }
        }
    } // printTimerValues

    // Generate a LOG file with the information of the execution
    private static void generateLog() {
        // write the log to a file
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();

        // The timestamp has its separators removed, e.g. "2020/01/02 03:04:05" gives
        // "result_20200102_030405.txt", so a second run in the same second overwrites the file.
        String lsFileName = "result_" + dateFormat.format(date).replace(" ", "_").replace("/", "").replace(":", "") +  ".txt";
        try (PrintWriter out = new PrintWriter(lsFileName)) {
            out.println(getLog());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    } // generateLog

   /**
    *  Usage information for the InsCreatorLite if the input arguments are not correctly specified
    * 
    */
    private static void printUsage() {
        System.out.println("\nusage: java -jar InsCreatorLite.jar [-hret] <scenario_vector.json> [-b <baseline_model.ttl>]");
        System.out.println("\noptional arguments:");
        System.out.println(" -h: help.");
        System.out.println(" -r: generate a report file.");
        System.out.println(" -e: show extra info.");
        System.out.println(" -t: show running times.");
        System.out.println(" -b: specifies a specific baseline file (if not, check the nomenclature below).");
        System.out.println("\n");
        System.out.println("example: java -jar InsCreatorLite.jar -e -t scenario_vector_387_test_03_10S.json");
        System.out.println("\n");
        System.out.println("---------------------------------------------------------------------------");
        System.out.println("The nomenclature for reading several input baseline files must match       ");
        System.out.println("the data provided in the 'scenario_vector.json' file in this way:\n");
        System.out.println(" <Projectid>_<IX>_<SX>_<building_id>_simmodel_baseline.ttl\n");
        System.out.println(" where\n");
        System.out.println(" <Projectid>   : is the 'id' that identifies the project."); 
        System.out.println(" <IX>          : is the number of iteration (e.g., I1)."); 
        System.out.println(" <SX>          : is the number of the scenario (e.g., S1)."); 
        System.out.println(" <building_id> : is the 'id' that identifies the building model (e.g., 6313).\n");
        System.out.println("Example: 387_I1_S1_6313_simmodel_baseline.ttl\n");
        System.out.println("corresponding to the following 'scenario_vector.json' file:\n");
        System.out.println("JSON: {");
        System.out.println("  'IterationId': 1,");
        System.out.println("  'Projectid': '387',");
        System.out.println("  'scenarios': [{");
        System.out.println("    'district': [{");
        System.out.println("      'buildings': [{");
        System.out.println("        'building_id': 6313,");
        System.out.println("        'ecms': ['PA.FA.EX.CS.03']");
        System.out.println("      }],");
        System.out.println("      'ecms': []");
        System.out.println("    }],");
        System.out.println("    'scenario_id': 1");
        System.out.println("  }]");
        System.out.println("}\n");
        System.out.println("For a simple test of the tool, it is recommended to specify an input file name");
        System.out.println("(does not require any nomenclature).");        
        System.out.println("----------------------------------------------------------------------------");        
    } // printUsage

    /**
     * Init main vars that are to be set up from command line options (or defaulted)
     *
     * @param args command line options
     * @return true if init was ok false if not
     */
    private static boolean init(String[] args) {
        try {
            String HELPARG = "-h"; // show help
            String EXTRAINFOARG = "-e"; // extra info
            String RUNTIMEARG = "-t"; // running times
            String REPORTARG = "-r"; // generate report
            String BASEARG = "-b"; // baseline model file
            String MEMORYSIZEARG = "-Xmx"; // memory size
            String INITMMEMORYSIZEARG = "-Xms"; // memory size
            String PROJECTIDARG = "-ProjectID"; // id project
            
            if (args == null) {
                return false;
            }
            
            if (mbCheckArguments) {
                InsCreatorLite.msMemoryArguments = "";
                for (int i = 0; i < args.length; i++) {

                    // Display help message
                    if (args[i].startsWith(HELPARG)) {
                        printUsage();
                        return false;
                    } 
                    else if (args[i].startsWith(EXTRAINFOARG)) { // Enable extra info messages
                        mbShowExtraInfo = true;
                    } 
                    else if (args[i].startsWith(RUNTIMEARG)) { // show running times
                        mbShowLogTimes = true;
                    } 
                    else if (args[i].startsWith(REPORTARG)) { // generating report
                        mbGenReport = true;
                    } 
                    else if (args[i].startsWith(MEMORYSIZEARG)) { // memory size
                        InsCreatorLite.msMemoryArguments += args[i] + " ";
                    } 
                    else if (args[i].startsWith(INITMMEMORYSIZEARG)) { // memory size init    
                        InsCreatorLite.msMemoryArguments += args[i] + " ";
                    }
                    else if (args[i].compareTo(PROJECTIDARG) == 0) { // project id
                        // The value after -ProjectID is required; if it is the last argument the
                        // index is out of bounds and init fails.
                        mlProjectID = Long.parseLong(args[i + 1]);
                        i += 1; // skip the project id value
                    } 
                    else if (args[i].startsWith(BASEARG)) { // baseline model file
                        // The path must follow -b directly; it is accepted only if its name
                        // contains ".rdf" or ".ttl".
                        i += 1;
                        if (args[i].contains(".rdf") || args[i].contains(".ttl")) {
                            msBaseLineModelFP = args[i];
                        } else {
                            System.out.println("Error, no basemodel file name or path is provided. Check input arguments");
                            printUsage();
                        }
                    }
                    else if(msScenarioVector.equals("")){ // scenario vector file name
                        if(args[i].contains(".json")){
                            msScenarioVector = args[i];
                        }
                        else{
                            System.out.println("Error, no scenario vector file found. Check input arguments");
                            printUsage();
                        }
                    }
                    else if(msBaseLineModelFP.equals("")){
                        System.out.println("Error, no basemodel file found. Check input arguments");
                        printUsage();
                    }
                } // for
                return true;
            } else {
                return true;
            }
        } catch (Exception ex) {
            System.out.println("Error: " + ex);
            printUsage();
            return false;
        }
    }// init

}
