/*
 * Builds pieces of an urban data model for one project: text fragments in Turtle-style RDF syntax,
 * plus statements added straight into a Jena Model. create writes the prefix block and the
 * territory and land nodes, and stores the project ID. addBuildingPrefix, addHasBuildingRelation,
 * addBuildingSurface and addWeatherUriValue return further fragments that only parse when they are
 * joined after that block, since they use its prefixes and that stored ID. The two Model methods
 * build full URIs themselves from the base URI, project, iteration, scenario and building IDs.
 */
package url.salle.arc.districtdatamodel;

import java.util.ArrayList;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;

public class UrbanDataModelMgr {

	
	/**
	 * Set only by create and read by the fragment builders, so calling them before create puts
	 * land_0 or territory_0 into their output.
	 */
	private long mlProjectID = 0;
	private String msBaseURI = "";
	private static String msUrbanModelURI = "http://www.opteemal.eu/schema/2017/01/urban-model#";
	/**
	 * Static, so setSemancoURI on any instance changes it for every instance; until it is set,
	 * create writes an empty semanco prefix.
	 */
	private static String msSemancoURI 	= "";
	
	public UrbanDataModelMgr(String asBaseURI)
	{
		msBaseURI = asBaseURI;
	}
	
	public String create(long alProjectID, long aIteration, long aScenario, int aiNumBuildings)
	{
		// With project 7, iteration 2 and scenario 3 this is "7/2/3/", giving base +
		// "urban-data-model/7/2/3/" for inst_udm.
		String lsModelIDsPath = alProjectID+ "/"+aIteration+ "/"+aScenario+"/";
		
        StringBuilder contents = new StringBuilder();
        mlProjectID = alProjectID;
        	        
		String lsInstUri_UDM = msBaseURI + "urban-data-model/" + lsModelIDsPath;
		String lsInstUri_SDM = msBaseURI +"social-data-model/"+lsModelIDsPath;
		String lsInstUri_ECDM = msBaseURI +"energy-carrier-data-model/"+lsModelIDsPath;
		
		// The territory statement lists its properties separated by ";" and ends with the lone "."
		// line; each node name gets the project ID as suffix, e.g. territory_7 and land_7.
		contents.append(	  "PREFIX um: <"+msUrbanModelURI+"> \n"
							+ "PREFIX semanco: <"+msSemancoURI+"> \n"
							+ "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n"
								+ "PREFIX inst_udm: <"+lsInstUri_UDM+"> \n"
								+ "PREFIX inst_sdm: <"+lsInstUri_SDM+"> \n"
								+ "PREFIX inst_ecdm: <"+lsInstUri_ECDM+"> \n"
							+ "   inst_udm:territory_" + mlProjectID +" a semanco:Territory ;\n"
							+ "	semanco:hasLand 		inst_udm:land_" + mlProjectID +" ;\n"
							+ "	semanco:hasPopulation 	inst_sdm:population_" + mlProjectID +" ;\n"
							+ "	um:hasNumBuildings 		" + aiNumBuildings+";\n"
							+ "	um:hasID 				" + alProjectID+";\n"
							+ "	um:hasEnergyCarrier 	inst_ecdm:energy_carrier_electricity_" + mlProjectID +" ;\n"
							+ "	um:hasEnergyCarrier 	inst_ecdm:energy_carrier_gas_" + mlProjectID +" ;\n"
							+ " 	.\n\n"
							+ "inst_udm:land_" + mlProjectID +" a semanco:Land .\n\n"
				);
		return contents.toString();
	}

	public String addBuildingPrefix( long alProjectID, long alBuildingID)
	{
		// Iteration and scenario are fixed at 0 here, so building 12 of project 7 gets the prefix
		// inst_smdm_12 bound to base + "simmodel/7/0/0/12#".
		String lsInstUri_SMDM = msBaseURI+ "simmodel/"+alProjectID+"/0/0/"+alBuildingID + "#";
		return "PREFIX inst_smdm_" + alBuildingID +": <"+lsInstUri_SMDM+"> \n";
	}
	
	/**
	 * The output names inst_smdm_<building ID>, so the matching addBuildingPrefix line must appear
	 * earlier in the same text.
	 */
	public String addHasBuildingRelation(long alBuildingID, String asBuildingInstance)	
	{
		StringBuilder contents = new StringBuilder();
   
    contents
	.append( 
			"inst_udm:land_" + mlProjectID +" "
			+ "um:hasBuilding "
			+ "inst_smdm_" + alBuildingID + ":" +asBuildingInstance + " .\n"
			);
	
	return contents.toString();
	}
	
	public String addBuildingSurface(float area)
	{
		// The float is written with Java's default formatting, e.g. 1250.5f becomes "1250.5".
		return "inst_udm:territory_" + mlProjectID +" um:hasBuildingSurface "+area+" . \n" ;
	}
	
	public String addWeatherUriValue(String asWeatherUriValue)
	{
		// An empty value adds no triple; a null value throws NullPointerException from equals.
		if(asWeatherUriValue.equals(""))
			return "";
		else
			return "inst_udm:territory_" + mlProjectID +" "
					+ "um:weatherData "
					+ "\""+asWeatherUriValue+"\"^^xsd:anyURI .\n"; 
	}
	
	/**
	 * Unlike the string builders, this one uses the given iteration and scenario in the building
	 * URI, so it points at simmodel/7/2/3/12# rather than simmodel/7/0/0/12#.
	 */
	public void addHasBuildingWithECMsApplyiedRelation(	Model aoModel,
														long alProjectID,
														long aIteration,
														long aScenario,
														long alBuildingID,
														String asBuildingInstance)
	{
		String lsModelIDsPath = alProjectID+ "/"+aIteration+ "/"+aScenario+"/";
		String lsInstUri_UDM = msBaseURI + "urban-data-model/" + lsModelIDsPath;
		String lsInstUri_SMDM = msBaseURI+ "simmodel/"+alProjectID+"/"+aIteration+"/"+aScenario+"/"+alBuildingID + "#";
		
		Resource loLand 									= aoModel.createResource(lsInstUri_UDM + 	"land_"+alProjectID);
		Property loHasNumBuildingWithECMsApplyied 			= aoModel.createProperty( msUrbanModelURI + "hasNumBuildingWithECMsApplyied");
		Resource loBuildingInstance							= aoModel.createResource(lsInstUri_SMDM+asBuildingInstance);
		Statement loState = aoModel.createStatement(loLand, loHasNumBuildingWithECMsApplyied, loBuildingInstance);
		aoModel.add(loState);	
	}
	
	public void addhasECM(	Model aoModel,
							long alProjectID,
							long aIteration,
							long aScenario,
							long alBuildingID,
							String asBuildingInstance,
							ArrayList<String> llstECMs)
	{
		String lsInstUri_SMDM = msBaseURI+ "simmodel/"+alProjectID+"/"+aIteration+"/"+aScenario+"/"+alBuildingID + "#";
		Resource loBuildingInstance		= 	aoModel.createResource(lsInstUri_SMDM+asBuildingInstance);
		Property loumhasECM = aoModel.createProperty(msUrbanModelURI + "appliedECM");
		
		for(String lsECM :llstECMs)
		{
			// Each code is lower-cased for both the path and the local name: "ECM1" for building
			// 12 of 7/2/3 becomes base + "ecm-data-model/7/2/3/12/ecm1#ecm1"; an empty list adds
			// nothing.
			String lsModelIDsPath = alProjectID+ "/"+aIteration+ "/"+aScenario+"/"+alBuildingID+"/"+lsECM.toLowerCase()+"#";
			String lsInstUri_ECDM = msBaseURI +"ecm-data-model/"+lsModelIDsPath;
		
			Resource loECMInstance		= 	aoModel.createResource(lsInstUri_ECDM+lsECM.toLowerCase());
			Statement loState = aoModel.createStatement(loBuildingInstance, loumhasECM, loECMInstance);
			// A Jena Model holds a set of statements, so repeated codes in the list add one triple
			// only.
			aoModel.add(loState);	
		}
		
		
	}
	public void setSemancoURI(String asSemancoURI)
	{
		UrbanDataModelMgr.msSemancoURI = asSemancoURI;
	}
	
}
