/*
 * Drives InsCreatorLite end to end and holds helpers that the other test classes share. runExample
 * rewrites the ecms array of the example scenario vector, runs the program and loads the output
 * file. runWithBaseline sets the private baseline path by reflection for a single run, and capture
 * sends standard output to a buffer. The tests cover the move to the scenario namespace, an
 * invalid measure code, a second scenario, and the help and missing-file command lines.
 */
package url.salle.arc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.riot.RDFDataMgr;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class InsCreatorLiteTest {

    /**
     * Output of project 387, iteration 1, scenario 1, building 6313; runExample deletes it first
     * so that a stale file cannot let a test pass.
     */
    static final String ORS = "files/387_I1_S1_6313_simmodel_ors.ttl";

    /** Runs the program on the example with the given building measures and returns the ORS model. */
    static Model runExample(String asEcms) throws Exception {
        new File(ORS).delete();
        // The regex replaces only the first ecms array, from "ecms": [ up to the first ]; an empty
        // argument leaves "ecms": [].
        String lsJson = new String(Files.readAllBytes(Paths.get("files/scenario_vector_387.json")))
                .replaceFirst("\"ecms\": \\[[^\\]]*\\]", "\"ecms\": [" + asEcms + "]");
        InsCreatorLite.run(lsJson, new StringBuilder());
        return RDFDataMgr.loadModel(ORS);
    }

    /** Runs the program on a scenario vector with a baseline given as with -b. */
    static void runWithBaseline(String asBaseline, String asScenarioVector) throws Exception {
        // The field is private and static, so it is set with a null target, and the finally block
        // resets it to empty so later runs go without a baseline.
        Field loBaselineFP = InsCreatorLite.class.getDeclaredField("msBaseLineModelFP");
        loBaselineFP.setAccessible(true);
        loBaselineFP.set(null, asBaseline);
        try {
            InsCreatorLite.run(asScenarioVector, new StringBuilder());
        } finally {
            loBaselineFP.set(null, "");
        }
    }

    static String capture(Runnable aoRun) {
        PrintStream loOut = System.out;
        ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
        // System.out is swapped only for this run and is restored in finally even when the
        // runnable throws.
        System.setOut(new PrintStream(loBytes));
        try {
            aoRun.run();
        } finally {
            System.setOut(loOut);
        }
        return loBytes.toString();
    }

    @Test
    public void runMovesInstancesToScenarioNamespace() throws Exception {
        // Even with no measures, the building moves from the 387/0/0 baseline namespace to the
        // 387/1/1 scenario one.
        Model loModel = runExample("");
        String lsOld = "http://www.example.org/data/simmodel/387/0/0/6313#";
        String lsNew = "http://www.example.org/data/simmodel/387/1/1/6313#";
        assertTrue(loModel.containsResource(loModel.createResource(lsNew + "SimBuilding_Building_Default_1")));
        assertFalse(loModel.containsResource(loModel.createResource(lsOld + "SimBuilding_Building_Default_1")));
    }

    @Test
    public void unknownMeasureIsReportedAndTheNextStillTakesItsTemplate() throws Exception {
        // The invalid code is logged, and the valid code after it still gets its template, as the
        // 0.08 layer thickness shows.
        Model loModel = runExample("\"PA.FA.EX.XX.01\", \"PA.FA.EX.CS.03\"");
        assertTrue(getLog().contains("(PA.FA.EX.XX.01): invalid measure"));
        assertEquals(0.08, WallMeasuresTest.value(loModel, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_EX_CS_2", "simMaterialLayer_Thickness"));
    }

    @Test
    public void aBuildingInASecondScenarioKeepsTheGivenBaseline(@TempDir Path aoDir) throws Exception {
        Path loBaseline = aoDir.resolve("baseline.ttl");
        // A marker triple in the baseline namespace is appended, so the test can tell whether
        // scenario 2 was built from this file.
        Files.write(loBaseline, (new String(Files.readAllBytes(Paths.get("files/387_I1_S1_6313_simmodel_baseline.ttl")))
                + "\n<http://www.example.org/data/simmodel/387/0/0/6313#Marker_1> a <http://www.example.org/Marker> .\n").getBytes());
        String lsScenario = "{\"district\": [{\"buildings\": [{\"building_id\": 6313, \"ecms\": []}], \"ecms\": []}], \"scenario_id\": ";
        // Two scenarios with no measures; the output for scenario 2 goes to the S2 file with the
        // 387/1/2 namespace.
        runWithBaseline(loBaseline.toString(), "{\"IterationId\": 1, \"Projectid\": 387, \"scenarios\": [" + lsScenario + "1}, " + lsScenario + "2}]}");
        Model loModel = RDFDataMgr.loadModel("files/387_I1_S2_6313_simmodel_ors.ttl");
        // The S2 file is written outside the temp folder, so it is deleted once loaded.
        new File("files/387_I1_S2_6313_simmodel_ors.ttl").delete();
        assertTrue(loModel.containsResource(loModel.createResource("http://www.example.org/data/simmodel/387/1/2/6313#Marker_1")));
    }

    static String getLog() {
        return InsCreatorLite.getLog().toString();
    }

    @Test
    public void helpPrintsUsageAndRunsNothing() {
        String lsOut = capture(() -> {
            // main declares checked exceptions, which a Runnable cannot throw, so they are
            // wrapped.
            try { InsCreatorLite.main(new String[] {"-h"}); } catch (Exception e) { throw new RuntimeException(e); }
        });
        assertTrue(lsOut.contains("usage: java -jar InsCreatorLite.jar"));
        assertFalse(lsOut.contains("Applying ECM"));
    }

    @Test
    public void missingScenarioVectorIsAnError() {
        String lsOut = capture(() -> {
            try { InsCreatorLite.main(new String[] {"files/no_such_vector.json"}); } catch (Exception e) { throw new RuntimeException(e); }
        });
        // A missing vector file is reported as an error from main with code 3, and no measure is
        // applied.
        assertTrue(lsOut.contains("> ERROR (main:3)"));
        assertFalse(lsOut.contains("Applying ECM"));
    }
}
