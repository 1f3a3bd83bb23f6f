/*
 * Tests wall measures on the example scenario and provides the helpers that
 * RoofFloorWindowMeasuresTest reuses. layers walks an element's layer set as a linked list, and
 * each test compares the result with the baseline shared or cavity layers joined to the names of
 * the layers the measure adds. Several tests also check that a layer set shared by an exterior and
 * an interior wall is split, so the interior wall keeps its baseline layers.
 */
package url.salle.arc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.riot.RDFDataMgr;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WallMeasuresTest {

    static final String INST = ActiveMeasuresTest.INST;
    static final String BLDG = "http://www.opteemal.eu/schema/2017/01/BuildingModel#";
    static final String RES = ControlRenewableMeasuresTest.RES;
    static final String LIST = "https://w3id.org/list#";

    static Resource layerSet(Model aoModel, String asElement) {
        // Follows the element's materialLayerSet link; the result is null when the element has
        // none.
        return aoModel.createResource(INST + asElement).getPropertyResourceValue(aoModel.createProperty(BLDG + "materialLayerSet"));
    }

    /** The local names of the layers of an element's layer set, outside first. */
    static List<String> layers(Model aoModel, String asElement) {
        List<String> llstLayers = new ArrayList<>();
        // The layer set points to the head list node, and each node holds its layer through
        // hasContents and the next node through hasNext.
        Resource loNode = layerSet(aoModel, asElement).getPropertyResourceValue(aoModel.createProperty(RES + "materialLayers"));
        // The 50-node limit keeps a circular list from looping forever.
        while (loNode != null && llstLayers.size() < 50) {
            llstLayers.add(loNode.getPropertyResourceValue(aoModel.createProperty(LIST + "hasContents")).getLocalName());
            loNode = loNode.getPropertyResourceValue(aoModel.createProperty(LIST + "hasNext"));
        }
        return llstLayers;
    }

    static double value(Model aoModel, String asResource, String asProperty) {
        Statement loState = aoModel.createResource(INST + asResource).getProperty(aoModel.createProperty(RES + asProperty));
        // getProperty gives null for a missing property, so a missing value ends the test with an
        // exception.
        return loState.getDouble();
    }

    static void assertQuantity(String asQuantity) {
        assertTrue(InsCreatorLite.getLog().toString().contains("Quantity: " + asQuantity));
    }

    /**
     * Baseline layers of the shared and cavity sets, outermost first.
     */
    static final List<String> SHARED = Arrays.asList("SimMaterialLayer_Wall_Shared_1", "SimMaterialLayer_Wall_Shared_2");
    static final List<String> CAVITY = Arrays.asList("SimMaterialLayer_Wall_Cavity_1", "SimMaterialLayer_Wall_Cavity_2",
            "SimMaterialLayer_Wall_Cavity_3", "SimMaterialLayer_Wall_Cavity_4");

    static List<String> join(List<String> a, List<String> b) {
        List<String> llst = new ArrayList<>(a);
        llst.addAll(b);
        return llst;
    }

    @Test
    public void compositeSystemIsPrependedToTheExteriorWalls() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.FA.EX.CS.03\"");
        List<String> llstNew = Arrays.asList("SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_EX_CS_1",
                "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_EX_CS_2");
        // The two composite layers go in front of the baseline layers of both exterior walls.
        assertEquals(join(llstNew, SHARED), layers(loModel, "SimWall_Wall_1"));
        assertEquals(join(llstNew, CAVITY), layers(loModel, "SimWall_Wall_2"));
        // the set shared with the interior wall was copied for the exterior wall
        assertNotEquals(layerSet(loModel, "SimWall_Wall_1"), layerSet(loModel, "SimWall_Wall_Interior_1"));
        // The interior wall keeps the original shared set and its two layers.
        assertEquals(SHARED, layers(loModel, "SimWall_Wall_Interior_1"));
        assertEquals(0.08, value(loModel, llstNew.get(1), "simMaterialLayer_Thickness"));
        // The conductivity is read from the new material behind the second new layer.
        assertEquals(0.035, value(loModel, "SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_EX_CS_2", "simMaterial_Conductivity"));
        assertQuantity("50.0");
        ActiveMeasuresTest.assertRefIdsUnique(loModel);
    }

    @Test
    public void familyCodeAppliesEachTemplateToItsTaggedInstances() throws Exception {
        // A code without its last part applies every template of the family, each to the instances
        // tagged with it.
        Model loModel = InsCreatorLiteTest.runExample("\"PA.FA.EX.CS\"");
        assertEquals("SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_EX_CS_1", layers(loModel, "SimWall_Wall_2").get(0));
        // tagged PA.FA.EX.CS.03 and PA.FA.EX.CS.04
        assertEquals(0.08, value(loModel, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_EX_CS_1", "simMaterialLayer_Thickness"));
        // The 0.12 thickness and 0.04 conductivity come from the CS.04 template, unlike the 0.08
        // of CS.03.
        assertEquals(0.12, value(loModel, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_EX_CS_2", "simMaterialLayer_Thickness"));
        assertEquals(0.04, value(loModel, "SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_EX_CS_2", "simMaterial_Conductivity"));
    }

    @Test
    public void ventilatedFacadeIsPrependedToEachWallLayerSet() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.FA.EX.VE.01\"");
        List<String> llstWall2 = layers(loModel, "SimWall_Wall_2");
        // Ventilated facade layers are named without the measure code, numbered 1 to 3 with suffix
        // _1.
        assertEquals(join(Arrays.asList("SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_1_1", "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_2_1",
                "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_3_1"), CAVITY), llstWall2);
        // Wall_1 has the same three new layers, so its shared layers start at index 3.
        assertEquals(SHARED, layers(loModel, "SimWall_Wall_1").subList(3, 5));
        // The third new layer is 0.1 thick.
        assertEquals(0.1, value(loModel, llstWall2.get(2), "simMaterialLayer_Thickness"));
        // the gross side areas
        assertQuantity("60.0");
    }

    @Test
    public void cavityInsulationReplacesTheAirGap() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.FA.ID.CW.01\"");
        // The cavity list keeps its nodes; only the material of the second cavity layer changes.
        assertEquals(CAVITY, layers(loModel, "SimWall_Wall_2"));
        Resource loMaterial = loModel.createResource(INST + "SimMaterialLayer_Wall_Cavity_2").getPropertyResourceValue(loModel.createProperty(RES + "layerMaterial"));
        assertEquals("SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_ID_CW_1", loMaterial.getLocalName());
        assertEquals(0.038, value(loModel, loMaterial.getLocalName(), "simMaterial_Conductivity"));
        // The shared set is still split, so the interior wall keeps its original layers.
        assertNotEquals(layerSet(loModel, "SimWall_Wall_1"), layerSet(loModel, "SimWall_Wall_Interior_1"));
        assertEquals(SHARED, layers(loModel, "SimWall_Wall_Interior_1"));
        assertQuantity("50.0");
    }

    @Test
    public void cavityInsulationLeavesTheSetOfAnotherClass(@TempDir Path aoDir) throws Exception {
        // the interior wall shares the cavity set of the north wall
        Path loBaseline = aoDir.resolve("baseline.ttl");
        // The replace points the interior wall at the cavity set, so it shares that set with the
        // north wall.
        Files.write(loBaseline, new String(Files.readAllBytes(Paths.get("files/387_I1_S1_6313_simmodel_baseline.ttl")))
                .replace("materialLayerSet inst:SimMaterialLayerSet_Wall_Shared .", "materialLayerSet inst:SimMaterialLayerSet_Wall_Cavity .").getBytes());
        // The same ecms splice as runExample, run with this changed baseline.
        InsCreatorLiteTest.runWithBaseline(loBaseline.toString(), new String(Files.readAllBytes(Paths.get("files/scenario_vector_387.json")))
                .replaceFirst("\"ecms\": \\[[^\\]]*\\]", "\"ecms\": [\"PA.FA.ID.CW.01\"]"));
        Model loModel = RDFDataMgr.loadModel(InsCreatorLiteTest.ORS);
        Property loLayerMaterial = loModel.createProperty(RES + "layerMaterial");
        // The second layer of Wall_2 is now a separate node whose material is the insulation,
        // while the interior wall keeps the original cavity nodes with the air gap.
        assertEquals("SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_ID_CW_1", loModel.createResource(INST + layers(loModel, "SimWall_Wall_2").get(1))
                .getPropertyResourceValue(loLayerMaterial).getLocalName());
        assertEquals(CAVITY, layers(loModel, "SimWall_Wall_Interior_1"));
        assertEquals("SimMaterial_AirGap", loModel.createResource(INST + CAVITY.get(1)).getPropertyResourceValue(loLayerMaterial).getLocalName());
        // The copied nodes must get fresh refIds.
        ActiveMeasuresTest.assertRefIdsUnique(loModel);
    }

    @Test
    public void internalInsulationIsAppendedInside() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.FA.IN.CA.01\"");
        List<String> llstNew = new ArrayList<>();
        // The four inner layers are numbered 1 to 4 with no suffix.
        for (int i = 1; i <= 4; i++) llstNew.add("SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_IN_CA_" + i);
        // The new layers come after the baseline layers of both exterior walls.
        assertEquals(join(SHARED, llstNew), layers(loModel, "SimWall_Wall_1"));
        assertEquals(join(CAVITY, llstNew), layers(loModel, "SimWall_Wall_2"));
        // Appending inside must not change the interior wall's shared set.
        assertEquals(SHARED, layers(loModel, "SimWall_Wall_Interior_1"));
        assertEquals(0.06, value(loModel, llstNew.get(1), "simMaterialLayer_Thickness"));
        assertQuantity("50.0");
    }
}
