package url.salle.arc;

import java.io.Serializable;
import java.util.ArrayList;

/** A class that encapsulates the presence of ECMs in a Building
 * that can receive associated intervention.
 *
 */
public class BuildingECMs implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * -1 marks an ID that has not been set.
	 */
	private long mlScenarioID = -1;
	private long mlBuildingID = -1;
	/**
	 * Stays null until setMeasures is called, and callers that scan the measures need a list here.
	 */
	private ArrayList<String> mlstlMeasures = null;
	
	public BuildingECMs(){}

	/**
	 * @param alScenarioID the mlScenarioID to set
	 */
	public void setScenarioID(long alScenarioID) {
		this.mlScenarioID = alScenarioID;
	}

	/**
	 * @param alBuildingID the mlBuildingID to set
	 */
	public void setBuildingID(long alBuildingID) {
		this.mlBuildingID = alBuildingID;
	}

	/**
	 * @param alstlMeasures the mlstlMeasures to set
	 */
	public void setMeasures(ArrayList<String> alstlMeasures) {
		// Stores the caller's list itself, so later changes to that list are visible through
		// getMeasures.
		this.mlstlMeasures = alstlMeasures;
	}
	
	/**
	 * @return the mlScenarioID
	 */
	public long getScenarioID() {
		return mlScenarioID;
	}

	/**
	 * @return the mlBuildingID
	 */
	public long getBuildingID() {
		return mlBuildingID;
	}

	/**
	 * @return the mlstlMeasures
	 */
	public ArrayList<String> getMeasures() {
		return mlstlMeasures;
	}
	
	

}
