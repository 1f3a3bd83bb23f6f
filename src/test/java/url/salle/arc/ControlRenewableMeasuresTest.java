/*
 * Tests control and renewable measures by running the example scenario with one or two measure
 * codes and checking the resources these codes add to the output model. withRefId asserts that an
 * expected resource carries a refId and returns it, and value reads a double property from it.
 * Quantities that a measure derives from the roof area are checked in the run log.
 */
package url.salle.arc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class ControlRenewableMeasuresTest {

    static final String INST = ActiveMeasuresTest.INST;
    static final String RES = "http://www.opteemal.eu/schema/2017/01/ResourcesGeneral#";
    static final String MEP = ActiveMeasuresTest.MEP;

    /**
     * createResource only makes a handle and adds no triple, so the refId assertion is what proves
     * the resource exists.
     */
    static Resource withRefId(Model aoModel, String asLocalName) {
        Resource loRes = aoModel.createResource(INST + asLocalName);
        assertTrue(loRes.hasProperty(aoModel.createProperty(ActiveMeasuresTest.CORE + "refId")), asLocalName);
        return loRes;
    }

    static double value(Model aoModel, Resource aoRes, String asProperty) {
        // getProperty gives null for a missing property, so a missing value ends the test with an
        // exception rather than an assertion message.
        return aoRes.getProperty(aoModel.createProperty(asProperty)).getDouble();
    }

    /**
     * The two codes name their algorithm resources differently; only the LF one keeps the _01
     * suffix.
     */
    @ParameterizedTest
    @CsvSource({
        "CO.DE.PL.LF.01, SimSimulationParameters_Algorithm_CO_DE_PL_LF_01",
        "CO.DE.PL.TV.01, SimSimulationParameters_Algorithm_CO_DE_PL_TV",
    })
    public void simulationParameterMeasureAddsItsAlgorithm(String asCode, String asResource) throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"" + asCode + "\"");
        withRefId(loModel, asResource);
    }

    @ParameterizedTest
    @CsvSource({ "CO.DE.TH.OS.01, OS, 2", "CO.DE.TH.SS.01, SS, 4" })
    public void thermostatMeasureAddsSchedulesWithTemplateSetpoints(String asCode, String asFamily, int aiCount) throws Exception {
        Model loModel = InsCreatorLiteTest.runExample("\"" + asCode + "\"");
        // Schedules are numbered from 1 up to the count, which is 2 for the OS family and 4 for
        // the SS family.
        for (int i = 1; i <= aiCount; i++) {
            // Each schedule index needs its year, limits and weekly schedules as well as the
            // hourly day schedule.
            for (String lsKind : new String[] {"Year_Default", "Limits_Default", "Week_Daily"})
                withRefId(loModel, "SimTimeSeriesSchedule_" + lsKind + "_PL_CO_DE_TH_" + asFamily + "_" + i);
            Resource loDay = withRefId(loModel, "SimTimeSeriesSchedule_Day_Hourly_PL_CO_DE_TH_" + asFamily + "_" + i);
            // The setpoint falls by half a degree per index: 20.5 for the first, 20.0 for the
            // second, down to 19.0 for the fourth SS schedule.
            assertEquals(21 - i * 0.5, value(loModel, loDay, RES + "simTimeSeriesSchedule_SetpointTemperature"));
        }
    }

    @Test
    public void photovoltaicCoversTheGivenShareOfTheRoofs() throws Exception {
        // The last part of the code, 40, is the share of roof the panels cover.
        Model loModel = InsCreatorLiteTest.runExample("\"RE.RO.SC.PV.01.40\"");
        withRefId(loModel, "SimList_EquipmentList_ElectricalLoadCenter_RE_RO_SC_PV_01");
        // With 100 m2 of gross roof, a 40 % share gives the 40 m2 active area checked below.
        Resource loPV = withRefId(loModel, "SimFlowPlant_ElectricalGenerator_Photovoltaic_RE_RO_SC_PV_01");
        // roofs of 60 and 40 m2 gross, 40 % of them, in units of 2 m2
        assertEquals(40.0, value(loModel, loPV, MEP + "pVPerf_Sandia_ActiveArea"));
        assertEquals(0.18, value(loModel, loPV, MEP + "pVPerf_Efficiency"));
        // 40 m2 counted in units of 2 m2 gives the logged quantity of 20.
        assertTrue(InsCreatorLite.getLog().toString().contains("Quantity: 20.0"));
    }

    @Test
    public void solarThermalCoversTheGivenShareOfTheRoofs() throws Exception {
        // A 25 % share of the same 100 m2 of roof gives a 25 m2 gross collector area; 25 / 4 =
        // 6.25 is logged as 6.0.
        Model loModel = InsCreatorLiteTest.runExample("\"RE.RO.SC.TC.01.25\"");
        Resource loTC = withRefId(loModel, "SimFlowPlant_SolarDevice_SolarThermalWater_RE_RO_SC_TC_01");
        assertEquals(25.0, value(loModel, loTC, MEP + "solarCollectPerf_FlatPlate_GrossArea"));
        assertEquals(0.65, value(loModel, loTC, MEP + "solarCollectPerf_FlatPlate_Efficiency"));
        // 25 m2 in units of 4 m2
        assertTrue(InsCreatorLite.getLog().toString().contains("Quantity: 6.0"));
    }

    @Test
    public void groundSourceHeatPumpMergesItsSnippet() throws Exception {
        // The heat pump and the vertical ground heat exchanger come from the merged snippet, and
        // each gets a refId in the scenario namespace.
        Model loModel = InsCreatorLiteTest.runExample("\"RE.DE.GT.HP.01\"");
        assertEquals(4.5, value(loModel, withRefId(loModel, "SimHvacTemplatePlantHeatPump_RE_DE_GT_HP_01"), MEP + "simHvacTemplatePlant_Efficiency"));
        assertEquals(120.0, value(loModel, withRefId(loModel, "SimFlowPlant_GroundHeatExchanger_Vertical_RE_DE_GT_HP_01"), MEP + "groundHeatExchanger_BoreholeDepth"));
    }

    @Test
    public void measureAfterAControlMeasureTakesFreshRefIds() throws Exception {
        // A control measure followed by a renewable one in the same run must still leave every
        // refId distinct.
        ActiveMeasuresTest.assertRefIdsUnique(InsCreatorLiteTest.runExample("\"CO.DE.PL.TV.01\", \"RE.DE.GT.HP.01\""));
    }
}
