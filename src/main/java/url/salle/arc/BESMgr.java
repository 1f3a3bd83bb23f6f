package url.salle.arc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.jena.rdf.model.Model;
import org.json.JSONObject;

/**
 * All state is static, so every instance shares one configuration and one mapping table, and
 * constructing a new instance replaces both for all existing ones.
 */
public class BESMgr {
	
	// Store the configuration for the InsCreator
	private static ConfigIC moConfigIC = null;
	// HashMap that stores the correspondences between BES codes and
	// the model classes
	private static Map<String, ArrayList<String>> moBESMappingsCodesToSnippetsClasses = null;
	// JSON object that stores the systems vectors
	private static JSONObject moSystemsVector = null;
	
	
	/**
	 * Hands in the systems vector that getEnergySupplySystems and getDistrictEnergySupplySystems read.
	 * @param aoSystemsVector "Buildings" -> building id -> "SupplySystems", and the district "SupplySystems"
	 */
	public static void setSystemsVector(JSONObject aoSystemsVector){
		moSystemsVector = aoSystemsVector;
	}
	
	public BESMgr(ConfigIC aoConfigIC, boolean abShowExtraInfo){
		moConfigIC = aoConfigIC;
		// The mapping table must be loaded here because the removal methods iterate it without a
		// null check.
		loadMappingFile(abShowExtraInfo);
	}
	
	/**
	 * Retrieves the mappings from the mapping file and stores them in a hashmap.
	 * @param abShowExtraInfo To show debugging info in the console.
	 * @return True if the process was successful, False otherwise.
	 */
	private Boolean loadMappingFile(boolean abShowExtraInfo){

		moBESMappingsCodesToSnippetsClasses = 
			RDFMgr.getMappings(
				moConfigIC.getBESCodesToSnippetClassesMappingsPath(),
				"hasBESCode",
				"hasSimModelClass",
				abShowExtraInfo);

		// Success is judged only by getMappings returning non-null; an empty map still counts as
		// loaded.
		if(moBESMappingsCodesToSnippetsClasses!=null)
			return true;
		else 
			return false;
	
	}
	
    /**
     * Checks if a place where it is aimed to implement ECMs (BES) contains any
     * active Energy Conservation Measures.
     * @param llstScenarioBuildingsECMs Buildings that can accept ECMs implementation
     * within the context of a specific scenario
     * @return True if the place where it is aimed to implement ECMs (BES) contains any
     * active Energy Conservation Measures. False otherwise
     */
    public boolean containsActiveMeasure(HashMap<Long, List<BuildingECMs>> llstScenarioBuildingsECMs){
    	// Returns true at the first building whose measures include an active one; an empty map
    	// yields false.
    	Iterator<Map.Entry<Long, List<BuildingECMs>>> lhmBuildingsECMs_it = 
    			llstScenarioBuildingsECMs.entrySet().iterator();
		while (lhmBuildingsECMs_it.hasNext()) {
			Map.Entry<Long, List<BuildingECMs>> llstBuildingsECMsItem = lhmBuildingsECMs_it.next();
			List<BuildingECMs> llstBuildingECMs = llstBuildingsECMsItem.getValue();
			for(BuildingECMs loBuildingECMs : llstBuildingECMs) {
				if(includesActiveMeasure(loBuildingECMs.getMeasures())) {
					return true;
				}
			}
		}    	
		return false;
    }
    
    /**
     * Verify if the list of measures includes an active measure, i.e. a
     * measure whose code starts with "AC".
     * @param alstMeasures List of measure codes
     * @return True if an active measure is included, False otherwise
     */
    public boolean includesActiveMeasure(List<String> alstMeasures){
    	// Every code must have at least two characters, since subSequence(0, 2) throws on shorter
    	// ones. A null list also throws.
    	for(String lsMeasure:alstMeasures) 
    		if(lsMeasure.subSequence(0, 2).equals("AC")) return true;
    	
		return false;
    }
	
    
    /**
     * Removes BES supply systems from the model.
     * @param aoModel RDF model
     * @param alBuildingID Building ID
     */
	public void removeBESSupplySystems(Model aoModel, long alBuildingID){
	
		// Every mapped class group is removed regardless of building; the building ID parameter is
		// not consulted.
		Iterator<Map.Entry<String, ArrayList<String>>> lsClassesMaps_it = 
				moBESMappingsCodesToSnippetsClasses.entrySet().iterator();
		while (lsClassesMaps_it.hasNext()) {
			Map.Entry<String, ArrayList<String>> lsClassesMaps = lsClassesMaps_it.next();
			// Retrieve the classes
			ArrayList<String> lsClasses = lsClassesMaps.getValue();

			// Remove instances based on the class
			Boolean lbRemoved = RDFMgr.removeInstanceByClass(aoModel,lsClasses); 
			if(lbRemoved){
				// Only the first class of each group is printed, so the group must be non-empty
				// whenever a removal succeeded.
				System.out.println(lsClasses.get(0) + " removed");
			}
		}
	}
	
	/**
	 * Remove district supply systems in the hvac system
	 * @param aoModel RDF model
	 * @param alBuildingID Building ID
	 */
	public void removeBESDistrictSupplySystems(Model aoModel, long alBuildingID){

		Iterator<Map.Entry<String, ArrayList<String>>> lsClassesMaps_it = 
				moBESMappingsCodesToSnippetsClasses.entrySet().iterator();
		while (lsClassesMaps_it.hasNext()) {
			Map.Entry<String, ArrayList<String>> lsClassesMaps = lsClassesMaps_it.next();
			// Retrieve a copy of the classes, so the shared mapping table keeps the CHP
			ArrayList<String> lsClasses = new ArrayList<String>(lsClassesMaps.getValue());

			// The CHP is not removed
			if(lsClasses.contains("http://www.opteemal.eu/schema/2017/01/MepModel#SimHvacTemplatePlantCHP"))
				lsClasses.remove("http://www.opteemal.eu/schema/2017/01/MepModel#SimHvacTemplatePlantCHP");
			
			// Remove instances based on the class
			Boolean lbRemoved = RDFMgr.removeInstanceByClass(aoModel,lsClasses); 
			if(lbRemoved){
				System.out.println(lsClasses.get(0) + " removed");
			}
		}
		
	}
	
	/**
	 * Retrieves the supply systems IDs of the building passed.
	 * @param alBuildingID Building ID
	 * @return List of Supply systems IDs corresponding to the building passed,
	 * empty if the building is not found.
	 */
	public ArrayList<String> getEnergySupplySystems(long alBuildingID){
		ArrayList<String> llstSupplySystemIDs = new ArrayList<String>();
		try{

			// Any lookup or cast failure below, including an absent systems vector, is caught and
			// reported at level 1. Items added before the failure are still returned.
			JSONObject loJSBuildings = (JSONObject) moSystemsVector.get("Buildings");
			
			Iterator<?> keys_loJSBuildings = loJSBuildings.keys();
			while( keys_loJSBuildings.hasNext() ){
				// Every key under "Buildings" must parse as a long; a non-numeric key ends the
				// whole search through the catch.
				long llBuildingID = Long.parseLong((String)keys_loJSBuildings.next());
				// Take only the first one that matches the buildingID passed
				if(llBuildingID == alBuildingID){
					JSONObject loJSBuilding =  (JSONObject) loJSBuildings.get(String.valueOf(llBuildingID));
					JSONObject loSupplySystems =  (JSONObject) loJSBuilding.get("SupplySystems");
					Iterator<?> keys_loSS = loSupplySystems.keys();
	    			while( keys_loSS.hasNext() ){
	    				String lsSSname = (String)keys_loSS.next();		
	    				JSONObject loJSSupplySystem = (JSONObject) loSupplySystems.get(lsSSname);
	    				String loSupplySystemID = (String) loJSSupplySystem.get("id");
	    				llstSupplySystemIDs.add(loSupplySystemID);
	    			}
	    			// Stops at the first matching key, so at most one building's systems are
	    			// collected.
	    			break;
				}
			}
		}
		catch(Exception e){
			InsCreatorLite.setError("getEnergySupplySystems", 
				"possible missing data > " + e + " Stacktrace: " + Utils.getStackTrace(e), 1);
		}

		return llstSupplySystemIDs;
	}
	
	/**
	 * Retrieves the supply systems IDs of district systems.
	 * @return List of Supply systems IDs 
	 */
	public ArrayList<String> getDistrictEnergySupplySystems(){
		ArrayList<String> llstSupplySystemIDs = new ArrayList<String>();
		try{
			// An absent systems vector is reported at level 1 and gives an empty list, while
			// malformed content below is reported at level 2.
			if(moSystemsVector!=null){
				JSONObject loSupplySystems =  (JSONObject) moSystemsVector.get("SupplySystems");
				Iterator<?> keys_loSS = loSupplySystems.keys();
    			while( keys_loSS.hasNext() ){
    				String lsSSname = (String)keys_loSS.next();		
    				JSONObject loJSSupplySystem = (JSONObject) loSupplySystems.get(lsSSname);
    				String loSupplySystemID = (String) loJSSupplySystem.get("id");
    				llstSupplySystemIDs.add(loSupplySystemID);
    			}
			}
			else InsCreatorLite.setError("getDistrictEnergySupplySystems", 
				"Systems Vector can not be retieved from the server.", 1);
		}
		catch(Exception e){
			InsCreatorLite.setError("getDistrictEnergySupplySystems", 
				"possible missing data > " + e + " Stacktrace: " + Utils.getStackTrace(e), 2);
		}
		return llstSupplySystemIDs;
	}
	
}
