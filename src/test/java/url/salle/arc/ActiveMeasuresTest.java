/*
 * Tests active measures that replace supply systems. Each parameterised case runs the example
 * scenario with one measure code and checks that the existing boiler is gone and that each listed
 * plant carries a refId and the given efficiency. The other tests call BESMgr directly: one
 * removes district and then building supply systems from the baseline model, and the other reads
 * supply system ids from a systems vector that is set statically before the manager is built.
 * assertRefIdsUnique is reused by the other test classes.
 */
package url.salle.arc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.riot.RDFDataMgr;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class ActiveMeasuresTest {

    /**
     * Namespace of the scenario instances in the output model, with project 387, iteration 1,
     * scenario 1 and building 6313, matching the output file name.
     */
    static final String INST = "http://www.example.org/data/simmodel/387/1/1/6313#";
    static final String MEP = "http://www.opteemal.eu/schema/2017/01/MepModel#";
    static final String CORE = "http://www.opteemal.eu/schema/2017/01/SimModelCore#";

    /** Fails when any refId of the model stands twice. */
    static void assertRefIdsUnique(Model aoModel) {
        // Collects the lexical form of every refId object; asLiteral throws if a refId points to a
        // resource instead of a literal.
        List<String> llstIds = aoModel.listObjectsOfProperty(aoModel.createProperty(CORE + "refId"))
                .mapWith(n -> n.asLiteral().getLexicalForm()).toList();
        // A set drops repeats, so the sizes differ exactly when some id stands twice; for example,
        // [ID1, ID2, ID1] gives 3 against 2.
        assertEquals(llstIds.size(), new HashSet<>(llstIds).size(), "repeated refId in " + llstIds);
    }

    @ParameterizedTest
    @CsvSource({
        "AC.DE.BO.BM.01, SimHvacTemplatePlantBoiler_20_KW SimHvacTemplatePlantBoiler_550_KW, 0.85",
        "AC.DE.BO.CD.01, SimHvacTemplatePlantBoiler_26_KW SimHvacTemplatePlantBoiler_73_KW, 0.98",
        "AC.DE.BO.CG.01, SimHvacTemplatePlantBoiler_18_KW SimHvacTemplatePlantBoiler_369_KW, 0.97",
        "AC.DE.BO.NG.01, SimHvacTemplatePlantBoiler_15_KW SimHvacTemplatePlantBoiler_384_KW, 0.92",
        "AC.DE.CH.ER.01, SimHvacTemplatePlantChiller_38_KW SimHvacTemplatePlantChiller_149_KW, 4.2",
        "AC.DE.HP.WA.01, SimHvacTemplatePlantHeatPump_42_KW SimHvacTemplatePlantHeatPump_137_KW, 3.8",
    })
    public void activeMeasureReplacesSupplySystems(String asCode, String asPlants, double adEfficiency) throws Exception {
        // The code is wrapped in quotes because runExample splices its argument into a JSON array
        // as written.
        Model loModel = InsCreatorLiteTest.runExample("\"" + asCode + "\"");
        assertFalse(loModel.containsResource(loModel.createResource(INST + "SimHvacTemplatePlantBoiler_Existing")));
        // The plant names are separated by spaces in the second column, since a comma would split
        // the CSV column.
        for (String lsPlant : asPlants.split(" ")) {
            Resource loPlant = loModel.createResource(INST + lsPlant);
            assertTrue(loPlant.hasProperty(loModel.createProperty(CORE + "refId")), lsPlant);
            assertEquals(adEfficiency, loPlant.getProperty(loModel.createProperty(MEP + "simHvacTemplatePlant_Efficiency")).getDouble());
        }
        assertRefIdsUnique(loModel);
    }

    @Test
    public void districtRemovalKeepsTheCHP() {
        BESMgr loBESMgr = new BESMgr(new ConfigIC(false), false);
        // Loaded straight from the baseline file, so its instances lie in the 387/0/0 namespace
        // and not in the scenario one.
        Model loModel = RDFDataMgr.loadModel("files/387_I1_S1_6313_simmodel_baseline.ttl");
        String lsInst = "http://www.example.org/data/simmodel/387/0/0/6313#";
        // The district removal must take the boiler but leave the CHP plant in place.
        loBESMgr.removeBESDistrictSupplySystems(loModel, 6313);
        assertTrue(loModel.containsResource(loModel.createResource(lsInst + "SimHvacTemplatePlantCHP_Existing")));
        assertFalse(loModel.containsResource(loModel.createResource(lsInst + "SimHvacTemplatePlantBoiler_Existing")));

        // A later building removal still takes the CHP away
        loBESMgr.removeBESSupplySystems(loModel, 6313);
        assertFalse(loModel.containsResource(loModel.createResource(lsInst + "SimHvacTemplatePlantCHP_Existing")));
    }

    @Test
    public void supplySystemQueriesReadTheSystemsVector() {
        // Building 6313 lists two supply systems and building 7000 one, while the district systems
        // sit at the top level of the vector.
        BESMgr.setSystemsVector(new JSONObject("{\"Buildings\": {\"6313\": {\"SupplySystems\": {\"boiler\": {\"id\": \"SS1\"}, \"chiller\": {\"id\": \"SS2\"}}},"
                + " \"7000\": {\"SupplySystems\": {\"boiler\": {\"id\": \"SS9\"}}}},"
                + " \"SupplySystems\": {\"district heating\": {\"id\": \"DS1\"}}}"));
        BESMgr loBESMgr = new BESMgr(new ConfigIC(false), false);
        // Compared as sets, so the order of the returned ids does not matter; SS9 belongs to
        // building 7000 and must not appear.
        assertEquals(new HashSet<>(Arrays.asList("SS1", "SS2")), new HashSet<>(loBESMgr.getEnergySupplySystems(6313)));
        assertEquals(Arrays.asList("DS1"), loBESMgr.getDistrictEnergySupplySystems());
    }
}
