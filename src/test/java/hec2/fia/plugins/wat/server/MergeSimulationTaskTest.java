/*
 * Tests MergeSimulationTask, which rebuilds a simulation's consequence totals file from its
 * realization folders. Two realizations, r1 and r2, are computed from the same fixture records
 * under sim/<realization>/l1/e1/fia. The totals file those computes leave is then deleted, and the
 * merge must write it again as the sum of the realizations.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec2.fia.plugins.wat.MergeSimulationTask;
import hec2.fia.plugins.wat.server.ComputeFixture.Recorder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MergeSimulationTaskTest
{
    @TempDir
    Path dir;

    @Test
    void theSimulationTotalsAreRebuiltAsTheSumOfItsRealizations() throws Exception
    {
        Path sim = dir.resolve("sim"), total = sim.resolve("consequence/simulationCompute.dbf");
        ComputeFixture.project(dir.resolve("ws"), "crossSections");
        IFiaPluginServer server = RunningServer.server();
        assertTrue(server.openProject("Demo", dir.resolve("ws").toString()));
        for(String realization : new String[] {"r1", "r2"})
        {
            Path run = sim.resolve(realization + "/l1/e1/fia");
            ComputeFixture.records(run);
            assertTrue(server.compute(ComputeFixture.alt(run, true, false, 0), new Recorder(false)));
        }
        // Deleting the file ensures the checked totals come from the merge, not from the computes.
        Files.delete(total);

        assertTrue(new MergeSimulationTask(sim.toFile()).call());
        // Both realizations have the same input, so each total is twice one run: S1's 200 is 100
        // from each realization.
        assertEquals(Map.of("S1", 200.0, "S2", 400.0, "S3", 800.0), ComputeFixture.dbf(total, "DMG_TOTAL"));
        assertEquals(Map.of("S1", 2.0, "S2", 0.0, "S3", 0.0), ComputeFixture.dbf(total, "DMG_OTHER"));

        // The folder does not exist, so call returns false instead of throwing.
        assertFalse(new MergeSimulationTask(dir.resolve("none").toFile()).call());
    }
}
