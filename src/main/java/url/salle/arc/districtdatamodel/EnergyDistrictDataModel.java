/*
 * Fills an empty district model by copying in every statement of the RDF model that RDFMgr loads
 * from the snippet file; the caller's model is changed in place.
 */
package url.salle.arc.districtdatamodel;

import org.apache.jena.rdf.model.Model;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;

public class EnergyDistrictDataModel {

    private long mlProjectID = 0;
    private String msBaseURI = "";

    public EnergyDistrictDataModel(String asBaseURI) {
        msBaseURI = asBaseURI;
    }

    public void create(Model aoEmptyModel, String asSnippetsFilePath){

        InsCreatorLite.logInfo("Baseline district model is empty. Generating a new one.",true);
        Model loSnippet = RDFMgr.loadModel(asSnippetsFilePath);
        aoEmptyModel.add(loSnippet);
    }
}
