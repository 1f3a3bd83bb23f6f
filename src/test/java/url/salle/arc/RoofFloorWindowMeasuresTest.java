/*
 * Tests roof, floor and window measures on the example run. The layer lists are read through the
 * WallMeasuresTest helpers and compared, outermost layer first, with the names of the layers a
 * measure adds joined to the baseline layers it keeps. Each test also checks one thickness and the
 * quantity the measure logs, and the window test follows its material list in the same way.
 */
package url.salle.arc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static url.salle.arc.WallMeasuresTest.join;
import static url.salle.arc.WallMeasuresTest.layers;
import static url.salle.arc.WallMeasuresTest.value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.junit.jupiter.api.Test;

public class RoofFloorWindowMeasuresTest {

    static final List<String> PITCHED = Arrays.asList("SimMaterialLayer_Roof_Pitched_1", "SimMaterialLayer_Roof_Pitched_2", "SimMaterialLayer_Roof_Pitched_3");
    static final List<String> FLAT = Arrays.asList("SimMaterialLayer_Roof_Flat_1", "SimMaterialLayer_Roof_Flat_2");

    /**
     * Builds the names of inserted layers numbered from aiFrom to aiTo inclusive; for example
     * PA_RO_PI_EX, 1, 4, "_1" gives ..._MOD_PA_RO_PI_EX_1_1 up to _4_1.
     */
    static List<String> added(String asCode, int aiFrom, int aiTo, String asSuffix) {
        List<String> llst = new ArrayList<>();
        for (int i = aiFrom; i <= aiTo; i++) llst.add("SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_" + asCode + "_" + i + asSuffix);
        return llst;
    }

    @Test
    public void externalRoofInsulationReplacesTheOuterLayerOfPitchedRoofs() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.RO.PI.EX.01\"");
        // Four new layers replace the first pitched roof layer, and layers 2 and 3 stay; the flat
        // roof keeps all its layers.
        assertEquals(join(added("PA_RO_PI_EX", 1, 4, "_1"), PITCHED.subList(1, 3)), layers(loModel, "SimSlab_Roof_Pitched"));
        assertEquals(FLAT, layers(loModel, "SimSlab_Roof_Flat"));
        assertEquals(0.14, value(loModel, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_EX_3_1", "simMaterialLayer_Thickness"));
        WallMeasuresTest.assertQuantity("50.0");
    }

    @Test
    public void internalRoofInsulationTakesTheFourVertexPitchedRoofOnly() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.RO.PI.IN.01\"");
        // Three new layers come before all three pitched layers, none of which is replaced.
        assertEquals(join(added("PA_RO_PI_IN", 1, 3, "_1"), PITCHED), layers(loModel, "SimSlab_Roof_Pitched"));
        assertEquals(FLAT, layers(loModel, "SimSlab_Roof_Flat"));
        assertEquals(0.1, value(loModel, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_IN_3_1", "simMaterialLayer_Thickness"));
        WallMeasuresTest.assertQuantity("50.0");
    }

    @Test
    public void topSlabInsulationGoesOnTheAtticFloorAndUnderItsCeiling() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.RO.TS.CI.01\"");
        // One layer goes first on the attic floor, and a separate ceiling layer goes last on the
        // attic ceiling.
        assertEquals(Arrays.asList("SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_TS_CI_1_1", "SimMaterialLayer_Floor_Attic_1", "SimMaterialLayer_Floor_Attic_2"),
                layers(loModel, "SimSlab_Floor_Attic"));
        assertEquals(Arrays.asList("SimMaterialLayer_Ceiling_Attic_1", "SimMaterialLayer_Ceiling_Attic_2", "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_TS_CI_Ceiling_1_1"),
                layers(loModel, "SimSlab_Ceiling_Attic"));
        assertEquals(0.16, value(loModel, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_TS_CI_1_1", "simMaterialLayer_Thickness"));
        WallMeasuresTest.assertQuantity("45.0");
    }

    @Test
    public void groundFloorLayersFollowTheLastLayer() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.FL.NC.DE.01\"");
        // Five new layers follow the two ground floor layers.
        assertEquals(join(Arrays.asList("SimMaterialLayer_Floor_Ground_1", "SimMaterialLayer_Floor_Ground_2"), added("PA_FL_NC_DE", 1, 5, "_1")),
                layers(loModel, "SimSlab_Floor_Ground"));
        assertEquals(0.06, value(loModel, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FL_NC_DE_3_1", "simMaterialLayer_Thickness"));
        WallMeasuresTest.assertQuantity("80.0");
    }

    @Test
    public void doubleGlazingReplacesTheWindowMaterialsAndAddsAFrame() throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"PA.OP.DG.DE.01\"");
        Resource loWindow = loModel.createResource(ActiveMeasuresTest.INST + "SimWindow_Window_1");
        Resource loList = loWindow.getPropertyResourceValue(loModel.createProperty(WallMeasuresTest.BLDG + "materialList"));
        // The window now points to a new material list named with the _1_0 suffix.
        assertEquals("SimList_MaterialList_MOD_PA_OP_DG_DE_1_0", loList.getLocalName());
        List<String> llstMaterials = new ArrayList<>();
        Resource loNode = loList.getPropertyResourceValue(loModel.createProperty(WallMeasuresTest.BLDG + "materials"));
        // The walk stops at 10 nodes, so a circular list cannot hang the test.
        while (loNode != null && llstMaterials.size() < 10) {
            llstMaterials.add(loNode.getPropertyResourceValue(loModel.createProperty(WallMeasuresTest.LIST + "hasContents")).getLocalName());
            loNode = loNode.getPropertyResourceValue(loModel.createProperty(WallMeasuresTest.LIST + "hasNext"));
        }
        // The new list holds glazing, gas and glazing, in that order.
        assertEquals(Arrays.asList("SimMaterial_GlazingMaterial_Glazing_MOD_PA_OP_DG_DE_1_0", "SimMaterial_GlazingMaterial_Gas_MOD_PA_OP_DG_DE_2_0",
                "SimMaterial_GlazingMaterial_Glazing_MOD_PA_OP_DG_DE_3_0"), llstMaterials);
        // The middle material is the gas gap, 0.012 thick.
        assertEquals(0.012, value(loModel, llstMaterials.get(1), "simMaterial_Thickness"));
        Resource loFrame = loWindow.getPropertyResourceValue(loModel.createProperty(WallMeasuresTest.BLDG + "simWindow_FrmAndDivName"));
        assertEquals(0.05, value(loModel, loFrame.getLocalName(), "simFrameAndDividerProps_FrmWidth"));
        // The logged quantity is 2.25 for this window measure.
        WallMeasuresTest.assertQuantity("2.25");
        // The new window materials and frame must not reuse any refId.
        ActiveMeasuresTest.assertRefIdsUnique(loModel);
    }
}
