/*
 * Serializable holder tying a scenario ID and a district ID to a list of measure code strings.
 * Both IDs start at -1 and the list at null until their setters are called, so readers should
 * check for these values.
 */
package url.salle.arc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Store all "Called ECMs" that belong to a SC_DistributionSystem
 * 
 * 
 *
 */
public class DistrictECMs implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private long mlScenarioID = -1;
    private long mlDistrictID = -1;
    
    private ArrayList<String> mlstlMeasures = null;
    
    /**
     * Setters
     */
    public void setScenarioID(long alScenarioID) {
        mlScenarioID = alScenarioID;
    }
    public void setDistrictID(long alDistrictID) {
        mlDistrictID = alDistrictID;
    }
    /**
     * Keeps the caller's list reference, so later changes to that list show through getMeasures.
     */
    public void setMeasures(ArrayList<String> alstlMeasures) {
        mlstlMeasures = alstlMeasures;
    }
    
    /**
     * Getters
     */
    public long getScenarioID() {
        return mlScenarioID;
    }
    
    public long getDistrictID() {
        return mlDistrictID;
    }
    
    public ArrayList<String> getMeasures() {
        return mlstlMeasures;
    }
}
