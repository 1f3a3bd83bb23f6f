/*
 * Tests the validation routines of CheckingIC and RDFMgr on the output of an example run, first on
 * the untouched model and then after planting faults in it. The tests also cover the ECM and urban
 * data model managers, the scenario vector reader and the file utilities. Each check prints its
 * report to standard output, so the tests capture that text and look for fixed phrases. Where a
 * check has both a file form and a model form, both are run.
 */
package url.salle.arc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static url.salle.arc.InsCreatorLiteTest.capture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.vocabulary.RDF;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import url.salle.arc.districtdatamodel.ECMDataModelMgr;
import url.salle.arc.districtdatamodel.EnergyDistrictDataModel;
import url.salle.arc.districtdatamodel.UrbanDataModelMgr;

public class ModelChecksAndDataModelsTest {

    static final String INST = ActiveMeasuresTest.INST;
    /**
     * Ontology used by the compliance checks.
     */
    static final String ONTOLOGY = "src/test/resources/ontology.ttl";
    static final String BASE = "http://www.example.org/data/";

    /**
     * Builds a handle in the scenario namespace; triples added through it go into the given model.
     */
    static Resource inst(Model aoModel, String asName) {
        return aoModel.createResource(INST + asName);
    }

    @Test
    public void orphanChecksReportAPlantedOrphan() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("");
        // The file forms read the output written by runExample, while the model forms used after
        // planting a fault see only the in-memory change, which is never written back.
        assertTrue(capture(() -> CheckingIC.checkOrphanInstances(InsCreatorLiteTest.ORS)).contains("ok! No orphans detected"));
        assertTrue(capture(() -> RDFMgr.checkOrphanInstances(InsCreatorLiteTest.ORS)).contains("Number of orphans: 0"));
        // The wall now points to a resource that has no triples of its own, so Nowhere is reported
        // as an orphan and RDFMgr counts 1.
        inst(loModel, "SimWall_Wall_1").addProperty(loModel.createProperty(WallMeasuresTest.BLDG + "simWall_Shading"), inst(loModel, "Nowhere"));
        assertTrue(capture(() -> CheckingIC.checkOrphanInstances(loModel)).contains(" - Nowhere is ORPHAN"));
        assertTrue(capture(() -> RDFMgr.checkOrphanInstances(loModel)).contains("Number of orphans: 1"));
    }

    @Test
    public void listChecksReportANodeWithTwoContents() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("");
        assertTrue(capture(() -> CheckingIC.checkModelLists(loModel)).contains("lists: ok!"));
        // The untouched cavity wall list has four nodes, starting from
        // MaterialLayers_List_Wall_Cavity_1.
        assertTrue(capture(() -> CheckingIC.checkModelCircularLists(loModel)).contains("Total nodes: 4 first node MaterialLayers_List_Wall_Cavity_1"));
        // Giving a list node a second hasContents makes the list check report 2 errors.
        inst(loModel, "MaterialLayers_List_Wall_Cavity_2").addProperty(loModel.createProperty(WallMeasuresTest.LIST + "hasContents"), inst(loModel, "SimMaterialLayer_Wall_Shared_1"));
        assertTrue(capture(() -> CheckingIC.checkModelLists(loModel)).contains("lists: there are 2 errors"));

        // A list that leads back into itself, and one that is a circle
        Property loHasNext = loModel.createProperty(WallMeasuresTest.LIST + "hasNext");
        // Node 4 of the cavity list now leads back to node 2, so a walk from node 1 never ends,
        // while node 2 of the flat roof links to node 1 and closes a two-node circle.
        inst(loModel, "MaterialLayers_List_Wall_Cavity_4").addProperty(loHasNext, inst(loModel, "MaterialLayers_List_Wall_Cavity_2"));
        inst(loModel, "MaterialLayers_List_Roof_Flat_2").addProperty(loHasNext, inst(loModel, "MaterialLayers_List_Roof_Flat_1"));
        // The preemptive timeout ends the test after 30 seconds if the walk never finishes.
        String lsOut = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> capture(() -> CheckingIC.checkModelCircularLists(loModel)));
        assertTrue(lsOut.contains("circular list (error): node MaterialLayers_List_Wall_Cavity_1"), lsOut);
        assertTrue(lsOut.contains("circular list (error): node MaterialLayers_List_Roof_Flat_"), lsOut);
    }

    @Test
    public void ontologyChecksReportAWrongObjectAndARepeatedId() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("");
        // The untouched run has 46 ids and none in the wrong format.
        String lsSound = capture(() -> CheckingIC.checkCompliesWithOntology(loModel, ONTOLOGY));
        assertTrue(lsSound.contains("ok! No wrong properties detected"), lsSound);
        assertTrue(lsSound.contains("ok! Number of ids:46"), lsSound);
        assertFalse(lsSound.contains("xsd:ID format"), lsSound);
        assertTrue(capture(() -> RDFMgr.checkCompliesWithOntologyViaFile(InsCreatorLiteTest.ORS, ONTOLOGY)).contains("ok! No wrong properties detected"));

        // removeAll returns the resource, so the chain swaps the wall's layer set for a material,
        // which is an object of the wrong class.
        inst(loModel, "SimWall_Wall_2").removeAll(loModel.createProperty(WallMeasuresTest.BLDG + "materialLayerSet"))
                .addProperty(loModel.createProperty(WallMeasuresTest.BLDG + "materialLayerSet"), inst(loModel, "SimMaterial_Brick"));
        Property loRefId = loModel.createProperty(ActiveMeasuresTest.CORE + "refId");
        // Copying the refId of Wall_1 onto Wall_2 makes one id stand twice.
        inst(loModel, "SimWall_Wall_2").removeAll(loRefId).addProperty(loRefId, inst(loModel, "SimWall_Wall_1").getProperty(loRefId).getObject());
        // The building's refId becomes a plain string literal, which the checks report as not in
        // xsd:ID format.
        inst(loModel, "SimBuilding_Building_Default_1").removeAll(loRefId).addProperty(loRefId, "ID999");
        // a subject with no type is passed over, and the checks go on
        inst(loModel, "Untyped_1").addProperty(loModel.createProperty(WallMeasuresTest.BLDG + "materialLayerSet"), inst(loModel, "SimMaterial_Brick"));
        // The CheckingIC and RDFMgr compliance checks must both report the same three faults.
        for (String lsOut : new String[] {capture(() -> CheckingIC.checkCompliesWithOntology(loModel, ONTOLOGY)),
                capture(() -> RDFMgr.checkCompliesWithOntologyViaModel(loModel, ONTOLOGY))}) {
            assertTrue(lsOut.contains("Missing object in property: 'materialLayerSet'"), lsOut);
            assertTrue(lsOut.contains("is repeated"), lsOut);
            assertTrue(lsOut.contains("the ID is not provided in the xsd:ID format (SimBuilding_Building_Default_1)"), lsOut);
        }
    }

    @Test
    public void ecmDataModelHoldsTheTemplateFields(@TempDir Path aoDir) throws Exception {
        InsCreatorLiteTest.runExample("\"PA.FA.EX.CS.03\"");
        ECMDataModelMgr loMgr = new ECMDataModelMgr(BASE);
        String lsBuilding = INST + "SimBuilding_Building_Default_1";
        // The Turtle text from create is parsed into a model; the numbers 387, 1, 1 and 6313
        // reappear in the resource namespace below.
        Model loModel = RDFMgr.createModel(loMgr.create(387, 1, 1, 6313, "PA.FA.EX.CS.03", lsBuilding, 50.0,
                "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre", false));
        String lsEcm = "http://www.ecm-schema.example/schema/2017/01/energy-conservation-measures-model#";
        // ECM resources sit under ecm-data-model/387/1/1/6313/ followed by the code in lower case.
        String lsRes = BASE + "ecm-data-model/387/1/1/6313/pa.fa.ex.cs.03#";
        Resource loECM = loModel.createResource(lsRes + "pa.fa.ex.cs.03");
        assertEquals("External insulation composite system", loECM.getProperty(loModel.createProperty(lsEcm + "hasName")).getString());
        // Cost and impact values are part of the resource names, for example
        // cost_installation_65.5.
        assertTrue(loECM.hasProperty(loModel.createProperty(lsEcm + "hasCost"), loModel.createResource(lsRes + "cost_installation_65.5")));
        assertTrue(loECM.hasProperty(loModel.createProperty(lsEcm + "hasGWP_Impact"), loModel.createResource(lsRes + "gwp_production_impact_12.8")));
        assertTrue(loECM.hasProperty(loModel.createProperty(lsEcm + "hasPEC_Impact"), loModel.createResource(lsRes + "pec_end_of_life_impact_6.0")));

        // The link to the wall appears in the stored file as isAppliedIn from the ECM resource.
        loMgr.addLinkToBuilding(INST + "SimWall_Wall_1");
        Path loFile = aoDir.resolve("ecm.ttl");
        assertTrue(loMgr.store(loFile.toString()));
        Model loStored = RDFDataMgr.loadModel(loFile.toString());
        assertTrue(loStored.contains(loECM, loStored.createProperty(lsEcm + "isAppliedIn"), inst(loStored, "SimWall_Wall_1")));
        // store returns false for a folder that does not exist.
        assertFalse(loMgr.store(aoDir.resolve("no_such_folder/ecm.ttl").toString()));
    }

    @Test
    public void urbanFragmentsLinkTheBuildingToTheLand() {
        UrbanDataModelMgr loMgr = new UrbanDataModelMgr(BASE);
        // Each manager method returns a Turtle fragment, and the fragments joined together parse
        // as one model.
        String lsTurtle = loMgr.create(387, 1, 1, 1) + loMgr.addBuildingPrefix(387, 6313)
                + loMgr.addHasBuildingRelation(6313, "SimBuilding_Building_Default_1")
                + loMgr.addBuildingSurface(120.5f) + loMgr.addWeatherUriValue("http://www.example.org/weather.epw");
        Model loModel = RDFMgr.createModel(lsTurtle);
        String lsUrban = "http://www.opteemal.eu/schema/2017/01/urban-model#";
        // The land resource uses the urban namespace for iteration 1 and scenario 1, while the
        // building it links keeps the 387/0/0 simmodel namespace.
        assertTrue(loModel.contains(loModel.createResource(BASE + "urban-data-model/387/1/1/land_387"), loModel.createProperty(lsUrban + "hasBuilding"),
                loModel.createResource(BASE + "simmodel/387/0/0/6313#SimBuilding_Building_Default_1")));
        // 120.5 is exact as a float, so the double read back equals it.
        assertEquals(120.5, loModel.getProperty(loModel.createResource(BASE + "urban-data-model/387/1/1/territory_387"),
                loModel.createProperty(lsUrban + "hasBuildingSurface")).getDouble());

        // The snippet's triples are added to the given model, so its ground heat exchanger type
        // becomes present.
        new EnergyDistrictDataModel(BASE).create(loModel, "src/resources/snippets/RE_DE_GT_HP.ttl");
        assertTrue(loModel.contains(null, RDF.type, loModel.createResource(ActiveMeasuresTest.MEP + "SimFlowPlant_GroundHeatExchanger_Vertical")));
    }

    @Test
    public void districtScenarioKeepsOnlyActiveCodes() {
        SVReader loReader = new SVReader();
        // The district lists hold two groups of mixed codes; only the AC codes remain, in the
        // order they appear.
        loReader.parseScenarioVector(new JSONObject("{\"Projectid\": 387, \"IterationId\": 1, \"scenarios\": [{\"scenario_id\": 1, \"district\": [{"
                + "\"buildings\": [{\"building_id\": 6313, \"ecms\": [\"PA.FA.EX.CS.03\"]}], \"ecms\": [[\"AC.DE.BO.BM.01\", \"PA.FA.EX.CS.03\"], [\"CO.DE.PL.LF.01\", \"AC.DE.HP.WA.01\"]]}]}]}"));
        assertEquals(Arrays.asList("AC.DE.BO.BM.01", "AC.DE.HP.WA.01"), loReader.getScenarioDistrict(1).get(0).getMeasures());
        // getAllScenariosDistrict is keyed by scenario id as a Long.
        assertEquals(loReader.getScenarioDistrict(1), loReader.getAllScenariosDistrict().get(1L));

        // A scenario without its district is not passed over
        assertThrows(JSONException.class, () -> loReader.parseScenarioVector(new JSONObject("{\"Projectid\": 387, \"IterationId\": 1, \"scenarios\": [{\"scenario_id\": 1}]}")));
    }

    @Test
    public void utilsSaveTheScenarioVectorAndFiles(@TempDir Path aoDir) throws Exception {
        String lsVector = new String(Files.readAllBytes(Path.of("files/scenario_vector_387.json")));
        // The saved file is named from the vector's Projectid and IterationId, 387 and 1, and its
        // contents are unchanged.
        Utils.saveScenarioVector(lsVector, 0, 0, aoDir.toString());
        assertEquals(lsVector, new String(Files.readAllBytes(aoDir.resolve("387_Iter_1_scenario_vector.json"))));
        Utils.saveFile(aoDir.resolve("note.txt").toString(), "saved");
        assertEquals("saved", new String(Files.readAllBytes(aoDir.resolve("note.txt"))));
        // The template for the code is read from the xml folder, and the saved document must keep
        // its 0.08 thickness.
        Utils.saveXMLDocument(ECMMgr.getXMLTemplate("PA.FA.EX.CS.03", "src/resources/xml/", false), aoDir.resolve("t.xml").toString());
        assertTrue(new String(Files.readAllBytes(aoDir.resolve("t.xml"))).contains("<thickness>0.08</thickness>"));
    }
}
