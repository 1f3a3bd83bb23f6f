/*
 * Turns a scenario-vector JSON object into the project and iteration IDs plus two maps keyed by
 * scenario ID: one maps each scenario to its buildings and their ECM codes, the other maps each
 * scenario to one entry per district object with its active ECM codes. parseScenarioVector fills
 * all of this state in one pass over the nested scenarios, district and buildings arrays. The
 * getters only return that state, so they mean something only after a parse.
 */
package url.salle.arc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SVReader {

    /**
     * Stays -1 until parseScenarioVector reads IterationId; the project ID below follows the same
     * rule.
     */
    private long mlIterationID = -1;

    public long getIterationID() {
        return mlIterationID;
    }

    private long mlProjectID= -1;

    // ----------------------------------------------
    // Data within the scenario vector
    // Each scenario has a list of buildings.
    // Each building has a list of ECMs associated with it.
    private HashMap<Long, List<BuildingECMs>> mlstScenarioBuildingsECMs;
    /**
     * Both maps are null until the first parse, so getScenario and getScenarioDistrict throw
     * NullPointerException if called before it.
     */
    private HashMap<Long, List<DistrictECMs>> mlstScenarioDistrictECMs;

    public long getProjectID() {
        return mlProjectID;
    }

    public HashMap<Long, List<BuildingECMs>> getAllScenarios() {
        return mlstScenarioBuildingsECMs;
    }

    public List<BuildingECMs> getScenario(long alScenarioID){
        return this.mlstScenarioBuildingsECMs.get(alScenarioID);
    }

    public HashMap<Long, List<DistrictECMs>> getAllScenariosDistrict() {
        return mlstScenarioDistrictECMs;
    }

    public List<DistrictECMs> getScenarioDistrict(long alScenarioID){
        return this.mlstScenarioDistrictECMs.get(alScenarioID);
    }

    /**
     * Replaces both maps on every call. Any exception is printed and thrown on to the caller,
     * since the maps may then be only partly filled.
     */
    public void parseScenarioVector(JSONObject aoObject){
        try {
            InsCreatorLite.logInfo("loading scenario vector...",true);

            int liNumScenarios = 0;
            // Distinct building IDs in first-seen order across all scenarios, kept only for the
            // summary logged at the end; a building that appears in several scenarios is listed
            // once.
            ArrayList<Long> llstBuildingsIDs = new ArrayList<Long>();

            // Both IDs are read as int and widened to long; a missing key makes org.json throw
            // JSONException, which the catch below prints and rethrows.
            this.mlProjectID = aoObject.getInt("Projectid");
            this.mlIterationID = aoObject.getInt("IterationId");
            // Fresh maps replace the old ones before any scenario is read, so the results of an
            // earlier parse are gone even if this one fails.
            mlstScenarioBuildingsECMs = new HashMap<Long, List<BuildingECMs>>();
            mlstScenarioDistrictECMs = new HashMap<Long, List<DistrictECMs>>();

            // Parse scenarios
            JSONArray loScenarios = (JSONArray) aoObject.get("scenarios");
            // Each scenario must be an object with scenario_id and a district array; other shapes
            // fail with a ClassCastException or JSONException.
            for (Iterator loIterScenarios = loScenarios.iterator(); loIterScenarios.hasNext();) {
                JSONObject loJSBuildingItem = (JSONObject) loIterScenarios.next();

                long llScenarioID = loJSBuildingItem.getInt("scenario_id");
                liNumScenarios++;

                ArrayList<BuildingECMs> llstBuildings = new ArrayList<BuildingECMs>();
                ArrayList<DistrictECMs> llstDistrictEcms = new ArrayList<DistrictECMs>();

                // Parse district
                JSONArray loDistrict = (JSONArray) loJSBuildingItem.get("district");
                // Buildings from every district object go into one flat list for the scenario,
                // while each district object yields exactly one DistrictECMs entry.
                for (Iterator lIterDistrict = loDistrict.iterator(); lIterDistrict.hasNext();) {
                    JSONObject loDistrictContent = (JSONObject) lIterDistrict.next();

                    // Parse buildings
                    JSONArray loBuildings = (JSONArray) loDistrictContent.get("buildings");
                    for (Iterator lIterBuildings = loBuildings.iterator(); lIterBuildings.hasNext();) {
                        BuildingECMs loBuildingECMs = new BuildingECMs();
                        JSONObject loBuilding = (JSONObject) lIterBuildings.next();
                        long llBuildingID = loBuilding.getInt("building_id");
                        ArrayList<String> llstMeasures = new ArrayList<String>();

                        // Parse ECMs
                        JSONArray loJSBuildingECMs = (JSONArray) loBuilding.get("ecms");
                        // Building ECM codes are copied in order, duplicates included, and do not
                        // go through the active-measure check applied to district codes below.
                        for (Iterator lIterBuildingECMs = loJSBuildingECMs.iterator(); lIterBuildingECMs.hasNext();) {
                            String lsEcmCode = (String) lIterBuildingECMs.next();
                            llstMeasures.add(lsEcmCode);
                        }

                        loBuildingECMs.setMeasures(llstMeasures);
                        loBuildingECMs.setBuildingID(llBuildingID);
                        loBuildingECMs.setScenarioID(llScenarioID);
                        llstBuildings.add(loBuildingECMs);
                        if(!llstBuildingsIDs.contains(llBuildingID)) {
                            llstBuildingsIDs.add(llBuildingID);
                        }
                    }


                    DistrictECMs loDistrictECMs = new DistrictECMs();
                    ArrayList<String> llstMeasures = new ArrayList<String>();

                    //Parse district ECMs
                    JSONArray loECMs = (JSONArray) loDistrictContent.get("ecms");
                    for (Iterator lIterECMs = loECMs.iterator(); lIterECMs.hasNext();) {
                        // District ecms is an array of arrays of strings; every inner array is
                        // flattened into the one measure list.
                        JSONArray loJSDistrictECMs = (JSONArray) lIterECMs.next();
                        for (Iterator lIterDistrictECMs = loJSDistrictECMs.iterator(); lIterDistrictECMs.hasNext();) {
                            String lsEcmCode = (String) lIterDistrictECMs.next();
                            // Only codes that InsCreatorLite.isAActiveMeasure accepts are kept, so
                            // a district whose codes are all rejected still gets an entry, with an
                            // empty list.
                            if (InsCreatorLite.isAActiveMeasure(lsEcmCode)) {
                                llstMeasures.add(lsEcmCode);
                            }
                        }
                    }

                    loDistrictECMs.setMeasures(llstMeasures);
                    llstDistrictEcms.add(loDistrictECMs);
                }

                // A scenario_id that appears twice keeps only the lists of its last occurrence,
                // since put replaces the earlier value.
                this.mlstScenarioBuildingsECMs.put(llScenarioID, llstBuildings);
                this.mlstScenarioDistrictECMs.put(llScenarioID, llstDistrictEcms);
            }

            // Builds the ID text for the log with each ID followed by a comma and space, e.g. IDs
            // 5 and 7 give "5, 7, ".
            String lsBuildingsIDs ="";
            for (long llBuildingID : llstBuildingsIDs){
                lsBuildingsIDs += llBuildingID + ", ";
            }

            InsCreatorLite.logInfo("Sscenario vector data:", true);
            InsCreatorLite.logInfo(" Project ID: " + mlProjectID, true);
            InsCreatorLite.logInfo(" Num. Iteration: " + mlIterationID, true);
            InsCreatorLite.logInfo(" Num. scenarios: " + liNumScenarios, true);
            InsCreatorLite.logInfo(" Buildings IDs: " + lsBuildingsIDs, true);
        }
        catch (Exception ex){
            System.out.println("Error: " + ex);
            ex.printStackTrace();
            throw ex;
        }
    }
}
