/*
 * Tests FiaWatSimulation.createComputeObject, which the compute engine calls to get the computes
 * for an alternative. The simulation helper writes a project T.prj with a structure group manager
 * and a time window TW, loads it, and then loads a simulation from S.sim. S.sim sets the hydrology
 * type, output F part, time window, benefits flag and DSS output file. Each test checks which
 * computes come back, how they are set from S.sim, and which structure query they build for an
 * alternative.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rma.io.RmaFile;

import hec2.fia.model.Compute;
import hec2.fia.model.FiaAlternative;
import hec2.fia.model.FiaCompute;
import hec2.fia.model.FiaProject;
import hec2.fia.model.InundatedGridCompute;
import hec2.fia.model.StructureGroupManager;
import hec2.fia.model.TimeWindow;
import hec2.fia.model.structDamComp.StructureTimeSeriesCompute;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Does the compute engine's part: builds a simulation on a project of its own and calls the hooks.
 */
class FiaWatSimulationTest
{
    @Test
    void engineGetsAnFiaComputeWithPluginRunsThenAStructureCompute(@TempDir Path dir) throws Exception
    {
        // group.1=7,base pairs group id 7 with the name base, which the query later finds inside
        // "Base Plan".
        FiaWatSimulation sim = simulation(dir, "Steady", "group.1=7,base\n");
        FiaAlternative alt = alternative("Base Plan");
        Compute[] comps = sim.createComputeObject(alt);
        // For the Steady hydrology type there are two computes: the FIA compute first and the
        // structure compute second.
        assertEquals(2, comps.length);
        FiaCompute fia = (FiaCompute) comps[0];
        assertEquals("grp:FIA:Plan1", fia.getOutputFPart());
        assertTrue(fia.compute(sim, alt));
        // The run exists only after compute has been called.
        assertTrue(fia.getRun() instanceof FiaPluginRun);

        StructureTimeSeriesCompute st = (StructureTimeSeriesCompute) comps[1];
        assertEquals("TW", st.getTimeWindow().getName());
        assertSame(sim, st.getSimulation());
        // The structure compute and its data provider both point to this same simulation instance.
        assertSame(sim, st.getComputeDataProvider().getSimulation());
        assertTrue(st.getComputeProjectBenefits());
        // outputDssFile=out.dss is resolved against the project folder dir/fia, giving an absolute
        // path.
        assertEquals(dir.resolve("fia/out.dss").toString(), st.getTimeSeriesInputFile());
        // "Base Plan" contains base when case is ignored, so group 7 is chosen.
        assertEquals("ST_MODULE=7", st.getStructureQuery().createQuery(sim, alt));
    }

    @Test
    void inundatedGridKeepsTheEngineComputesAndGivesThemTheGroupQuery(@TempDir Path dir) throws Exception
    {
        FiaWatSimulation sim = simulation(dir, "Inundated Grid", "group.1=7,base\n");
        FiaAlternative alt = alternative("Base Plan");
        Compute[] comps = sim.createComputeObject(alt);
        // Inundated Grid gives a single InundatedGridCompute instead of the pair, and it still
        // gets the group query.
        assertEquals(1, comps.length);
        assertEquals("ST_MODULE=7", ((InundatedGridCompute) comps[0]).getStructureQuery().createQuery(sim, alt));
    }

    @Test
    void queryTakesTheFirstGroupInsideTheAlternativeNameIgnoringCaseElseNone(@TempDir Path dir) throws Exception
    {
        FiaWatSimulation sim = simulation(dir, "Steady", "group.1=3,Other\ngroup.2=5,BASE\ngroup.3=9,base 2050\n");
        // The alternative x is used only to build the compute; the query is then run against other
        // alternatives.
        StructureTimeSeriesCompute.StructureQuery query = ((StructureTimeSeriesCompute) sim.createComputeObject(alternative("x"))[1]).getStructureQuery();
        // Groups are tried in file order. Other is not in the name, and BASE is found regardless
        // of case, so 5 is chosen over 9 even though "base 2050" matches more of the name.
        assertEquals("ST_MODULE=5", query.createQuery(sim, alternative("The base 2050 plan")));
        // No group name occurs in Future, so the query is an empty string rather than null.
        assertEquals("", query.createQuery(sim, alternative("Future")));
    }

    private static FiaAlternative alternative(String name)
    {
        FiaAlternative alt = new FiaAlternative();
        alt.setName(name);
        return alt;
    }

    /**
     * A project <dir>/fia/T.prj with the structure groups and a time window TW, and a simulation in
     * its folder.
     */
    private static FiaWatSimulation simulation(Path dir, String hydrologyType, String groups) throws Exception
    {
        Path fia = Files.createDirectories(dir.resolve("fia"));
        // Manager types come from the class names, and the group manager is registered under
        // StructureGroupManager.NAME.
        Files.writeString(fia.resolve("T.prj"), "name=T\n"
            + "manager.1.type=" + StructureGroupManager.class.getName() + "\nmanager.1.name=" + StructureGroupManager.NAME
            + "\nmanager.1.file=groups.props\n"
            + "manager.2.type=" + TimeWindow.class.getName() + "\nmanager.2.name=TW\nmanager.2.file=TW.tw\n");
        Files.writeString(fia.resolve("groups.props"), groups);
        Files.writeString(fia.resolve("TW.tw"), "name=TW\nstartTime=01Jan2011 0:0:0\nendTime=02Jan2011 0:0:0\n");
        // S.sim sits beside T.prj, so outputDssFile resolves into dir/fia.
        Files.writeString(fia.resolve("S.sim"), "hydrologyType=" + hydrologyType + "\noutputFPart=grp:FIA:Plan1\n"
            + "timeWindow=TW\ncomputeProjectBenefits=true\noutputDssFile=out.dss\n");
        FiaProject project = new FiaProject(null, new RmaFile(fia.resolve("T.prj").toString()));
        project.loadProjectFile();
        FiaWatSimulation sim = new FiaWatSimulation();
        sim.setProject(project);
        sim.setFile(new RmaFile(fia.resolve("S.sim").toString()));
        // The simulation's settings must be loaded before createComputeObject reads them; a failed
        // load stops the test here.
        assertTrue(sim.loadData());
        return sim;
    }
}
