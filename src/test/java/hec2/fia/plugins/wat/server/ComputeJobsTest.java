/*
 * Drives the running FIA plugin server through compute and computeProjectCopy on a temporary
 * project and checks the DSS records, the event output .dbf and the FRM lifecycle, realization and
 * simulation totals they leave behind. Before each test, openProject clears the shared listener
 * lists and opens a fresh Demo project. The totals helper seeds S1's row in the three totals
 * files, and totalsOfS1 reads that row back in the same order.
 */
package hec2.fia.plugins.wat.server;

import static hec2.fia.plugins.wat.server.ComputeFixture.FPART;
import static hec2.fia.plugins.wat.server.ComputeFixture.SEEN;
import static hec2.fia.plugins.wat.server.ComputeFixture.TOLD;
import static hec2.fia.plugins.wat.server.ComputeFixture.alt;
import static hec2.fia.plugins.wat.server.ComputeFixture.dbf;
import static hec2.fia.plugins.wat.server.ComputeFixture.dss;
import static hec2.fia.plugins.wat.server.ComputeFixture.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec2.fia.plugins.wat.server.ComputeFixture.Recorder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComputeJobsTest
{
    /**
     * The totals and event output column layout; DMG_OTHER is kept separately so the tests can
     * check that other damage is added and taken out on its own.
     */
    private static final String FRM = "ID,STRUCTNAME,DMG_TOTAL,TIMES_WET,DMG_OTHER";
    /**
     * Ordered lifecycle, realization, simulation; index i here matches s1[i] in totals and
     * totalsOfS1.
     */
    private static final String[] TOTALS = {"sim/r1/l1/consequence/lifecycleCompute.dbf",
        "sim/r1/consequence/realizationCompute.dbf", "sim/consequence/simulationCompute.dbf"};

    @TempDir
    Path dir;

    private IFiaPluginServer server;

    @BeforeEach
    void openProject() throws Exception
    {
        // TOLD and SEEN are static and shared by every Recorder, so they must be emptied or one
        // test's messages would satisfy the next test's checks.
        TOLD.clear();
        SEEN.clear();
        ComputeFixture.project(dir.resolve("ws"), "gridsCrossSections");
        server = RunningServer.server();
        assertTrue(server.openProject("Demo", dir.resolve("ws").toString()));
    }

    @Test
    void computeWritesTheSumsToDssAndTheFrmTotalsAndPutsTheProjectBack() throws Exception
    {
        // The run directory sits under sim/r1/l1, so the compute works on the lifecycle,
        // realization and simulation totals listed in TOTALS.
        Path sim = dir.resolve("sim"), run = sim.resolve("r1/l1/e1/fia"), fia = dir.resolve("ws/fia");
        ComputeFixture.records(run);
        write(run.resolve("grids/grp_FIA_/depth.tif"), "grid");
        // the first time, the lifecycle's 50 (other damage 5) is taken out of the realization's and simulation's totals
        totals(50, 70, 90);
        // The files the Recorder reads at its first message, in the order SEEN holds them.
        String[] files = {fia.resolve("time windows/05Mar2021.tw").toString(), fia.resolve("simulation/Sim.fsim").toString(),
            fia.resolve("ic/Flood1.props").toString()};

        assertTrue(server.compute(alt(run, true, true, 0), new Recorder(false, files)));

        // while the simulation ran: its time window, the F part of the renamed input, the linked grid, the DSS file
        assertFalse(SEEN.get(0).equals("missing"));
        assertTrue(SEEN.get(1).contains("alternative.0.event=grp\\:FIA\\:RAS-Plan1"));
        assertTrue(SEEN.get(2).contains("event.0.name=grp\\:FIA\\:RAS-Plan1"));
        assertTrue(SEEN.get(2).contains("event.0.inundation=" + run.resolve("grids/grp_FIA_/depth.tif").toFile().getCanonicalPath()));
        assertTrue(SEEN.get(2).contains("dssFile=" + run.resolve("out.dss")));
        assertTrue(TOLD.stream().anyMatch(m -> m.startsWith("message: Simulation Sim: output records are read from")));
        // Once the compute ends, the time window and simulation files are gone again and the
        // inundation configuration has lost its event and DSS entries.
        assertFalse(Files.exists(Path.of(files[0])) || Files.exists(Path.of(files[1])));
        String ic = Files.readString(Path.of(files[2]));
        assertFalse(ic.contains("event.0") || ic.contains("dssFile"));

        Path out = run.resolve("out.dss");
        // Each structure's damage is the sum of its four damages, e.g. S1 100+10+1+2 = 113, S2
        // 200+20+0+4 = 224, S3 400+40+0+8 = 448.
        assertArrayEquals(new double[] {113, 224, 448}, dss(out, "StructureId-Damage", "Total Damage", FPART));
        // North holds S1 and S2, so 113+224 = 337; S3 at (50,50) lies in neither area, which
        // leaves South at 0.
        assertArrayEquals(new double[] {337}, dss(out, "North-TotalDamage", "Total Damage", FPART));
        assertArrayEquals(new double[] {0}, dss(out, "South-TotalDamage", "Total Damage", FPART));
        // The sum of S1's and S2's life loss: 0.5+0.25.
        assertArrayEquals(new double[] {0.75}, dss(out, "North-LOLO65DAY", "Life Loss", FPART));

        assertEquals(Map.of("S1", 100.0, "S2", 200.0, "S3", 400.0), dbf(run.resolve("Base/eventOutput.dbf"), "DMG_TOTAL"));
        assertEquals(Map.of("S1", 1.0, "S2", 0.0, "S3", 0.0), dbf(run.resolve("Base/eventOutput.dbf"), "DMG_OTHER"));
        // The lifecycle's old 50 is replaced by 100, and the realization and simulation totals
        // move by the same amount: 70-50+100 = 120 and 90-50+100 = 140.
        assertArrayEquals(new double[] {100, 120, 140}, totalsOfS1("DMG_TOTAL"));
        // Other damage follows the same pattern: 5 becomes 1, 7-5+1 = 3, and 9-5+1 = 5.
        assertArrayEquals(new double[] {1, 3, 5}, totalsOfS1("DMG_OTHER"));
        // S3 had no seeded row, so its row is created holding the event's 400.
        assertEquals(400.0, dbf(dir.resolve(TOTALS[2]), "DMG_TOTAL").get("S3"));
    }

    @Test
    void aFirstRunWithoutRecordsStillResetsTheLifecycleAndAFailedFrmOutputFailsTheCompute() throws Exception
    {
        Path run = dir.resolve("sim/r1/l1/e1/fia");
        write(run.resolve("grids/grp_FIA_/depth.tif"), "grid");
        totals(50, 70, 90);
        assertTrue(server.compute(alt(run, true, true, 0), new Recorder(false)));
        // Without output records, a first-time compute still takes the lifecycle's 50 out: 50-50 =
        // 0, 70-50 = 20, 90-50 = 40.
        assertArrayEquals(new double[] {0, 20, 40}, totalsOfS1("DMG_TOTAL"));

        // the event output cannot be read: the compute fails and says why
        ComputeFixture.records(run);
        // A directory at the .dbf path makes the event output unreadable; this second compute is
        // not the first time, so no reset happens.
        Files.createDirectories(run.resolve("Base/eventOutput.dbf"));
        assertFalse(server.compute(alt(run, true, false, 0), new Recorder(false)));
        assertTrue(TOLD.stream().anyMatch(m -> m.startsWith("warning: Error computing FIA output")));
    }

    @Test
    void aLinkedGridThatDoesNotExistEndsTheComputeWithItsError() throws Exception
    {
        // The project is reopened with kind "grids", and no depth grid is written, so the linked
        // grid cannot be loaded.
        ComputeFixture.project(dir.resolve("ws"), "grids");
        assertTrue(server.openProject("Demo", dir.resolve("ws").toString()));

        assertFalse(server.compute(alt(dir.resolve("run"), false, false, 0), new Recorder(false)));
        assertTrue(TOLD.stream().anyMatch(m -> m.startsWith("error: Error loading Depth Grid File\nFile does not exist: ")
            && m.contains("grp_FIA_/depth.tif")));
    }

    @Test
    void aCancelWhileAComputeRunsMakesItReturnFalseWithoutTheFrmOutput() throws Exception
    {
        // The copy is a second project, used so computeProjectCopy can be cancelled as well.
        Path run = dir.resolve("sim/r1/l1/e1/fia"), copy = dir.resolve("copy");
        ComputeFixture.records(run);
        write(run.resolve("grids/grp_FIA_/depth.tif"), "grid");
        ComputeFixture.project(copy, "grids");

        // Recorder(true) cancels at its first message, so both computes return false.
        assertFalse(server.compute(alt(run, true, false, 0), new Recorder(true)));
        assertFalse(server.computeProjectCopy(alt(copy, true, false, 0), new Recorder(true)));

        // Each cancel made while a compute runs reports true.
        assertEquals(2, TOLD.stream().filter(m -> m.equals("cancel: true")).count());
        assertEquals(2, TOLD.stream().filter(m -> m.equals("warning: Simulation Sim canceled")).count());
        assertFalse(Files.exists(run.resolve("Base/eventOutput.dbf")));
        // Once no compute is running, a cancel reports false.
        assertFalse(server.cancelCompute());
    }

    @Test
    void computeProjectCopyWritesTheTotalsToDssAndReplacesTheEventInTheFrmTotals() throws Exception
    {
        Path run = dir.resolve("sim/r1/l1/e1"), out = run.resolve("fia/Sim");
        ComputeFixture.project(run, "grids");
        // These totals, 113 and 224, are what the Basefiaout.dss check expects.
        dbf(out.resolve("Base/structureComputeTotals.dbf"), "ID,NAME,URBAN_DMG", new Object[] {1, "S1", 113}, new Object[] {2, "S2", 224});
        dbf(out.resolve("Base/structureCompute.dbf"), "ID,NAME,DMG_STRUCT,DMG_TOTAL", new Object[] {1, "S1", 800, 800});
        dbf(out.resolve("LifeSimResults_old.dbf"), "ID,NAME,CHDAYO65,CHDAYU65", new Object[] {1, "S1", 0.1, 0.05});
        // The existing event row, with 500 in total and 50 in other damage, is what the new event
        // replaces.
        dbf(out.resolve("eventOutput.dbf"), FRM, new Object[] {1, "S1", 500, 1, 50});
        totals(1000, 2000, 3000);

        assertTrue(server.computeProjectCopy(alt(run, true, false, 1), new Recorder(false)));

        assertArrayEquals(new double[] {113, 224}, dss(out.resolve("Basefiaout.dss"), "StructureId-Damage", "Total Damage", FPART));
        assertEquals(800.0, dbf(out.resolve("eventOutput.dbf"), "DMG_TOTAL").get("S1"));
        // 0.15 is S1's 0.1+0.05 from LifeSimResults_old.dbf.
        assertEquals(0.15, dbf(out.resolve("eventOutput.dbf"), "TTLLOLDAY").get("S1"));
        // Replacing the event's 500 with structureCompute's 800 adds 300 to each total: 1000, 2000
        // and 3000 become 1300, 2300 and 3300.
        assertArrayEquals(new double[] {1300, 2300, 3300}, totalsOfS1("DMG_TOTAL"));
        // The old event's other damage of 50 comes out of each total and nothing is added back:
        // 100-50, 200-50, 300-50.
        assertArrayEquals(new double[] {50, 150, 250}, totalsOfS1("DMG_OTHER"));
    }

    /** S1's damage in the lifecycle, realization and simulation totals; its other damage a tenth of it. */
    private void totals(int... s1) throws Exception
    {
        // The integer division makes the other damage a tenth of the damage, e.g. 70/10 = 7; each
        // row is seeded as wet once.
        for(int i = 0; i < 3; i++)
            dbf(dir.resolve(TOTALS[i]), FRM, new Object[] {1, "S1", s1[i], 1, s1[i] / 10});
    }

    private double[] totalsOfS1(String column) throws Exception
    {
        double[] s1 = new double[3];
        for(int i = 0; i < 3; i++)
            s1[i] = dbf(dir.resolve(TOTALS[i]), column).get("S1");
        return s1;
    }
}
