/*
 * Checks the convergence, save-flag and output variables the server offers for an alternative, and
 * the values it computes for them from the fixture's records. The project is opened from the ws
 * folder, while the alternative points at the run folder that holds the records. Each list of
 * variables is turned into a map from name to value, so the offered names can be compared with the
 * factory's lists and single values can be checked.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rma.model.Project;

import hec2.fia.alternative.model.Alternative;
import hec2.map.graphicElements.ImpactAreaElement;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.tracking.AbstractTrackableVariable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackingVariablesTest
{
    @TempDir
    Path dir;

    @Test
    void theFactorysVariablesAreOfferedAndFilledFromTheAlternativesRecords() throws Exception
    {
        ComputeFixture.project(dir.resolve("ws"), "grids");
        ComputeFixture.records(dir.resolve("run"));
        // The remote reference also implements the variable-server interface, so a cast is enough
        // to reach it.
        FiaConvergenceVariablePluginServer server = (FiaConvergenceVariablePluginServer)RunningServer.server();
        assertTrue(server.openProject("Demo", dir.resolve("ws").toString()));
        ModelAlternative alt = ComputeFixture.alt(dir.resolve("run"), false, false, 0);

        Map<String, Object> conv = values(server.computeConvVariables(server.getAvailConvVariables(alt), alt));
        // Equal key sets mean the server offers exactly the factory's convergence variables for
        // FIA.
        assertEquals(values(FiaAlternativeVariableFactory.getConvergenceVariables("FIA")).keySet(), conv.keySet());
        assertEquals(785.0, conv.get("Total Damage"));
        assertEquals(3.0, conv.get("Total Structures Damaged"));
        assertEquals(1.75, conv.get("Total Life Loss Day Over 65"));

        Map<String, Object> flags = values(server.computeSaveFlagVariables(server.getAvailSaveFlagVariables(alt), alt));
        assertEquals(values(FiaAlternativeVariableFactory.getSaveFlagVariables("FIA")).keySet(), flags.keySet());
        assertEquals(15.0, flags.get("Population At Risk Day"));

        // an impact area's damage, life loss and population come from that area's records alone
        ImpactAreaElement north = new ImpactAreaElement();
        north.setName("North");
        // Passing the North element restricts the save-flag variables to that impact area's
        // records.
        Map<String, Object> area = values(server.computeSaveFlagVariables(new ArrayList<>(server.getAvailSaveFlagVariables(alt, north)), alt));
        assertEquals(values(FiaAlternativeVariableFactory.getSaveFlagVariables("FIA", north)).keySet(), area.keySet());
        assertEquals(337.0, area.get("Total Damage at impact area:North"));
        assertEquals(0.75, area.get("Total Life Loss at impact area:North"));
        // North's records give 8.0, against 15.0 for the whole alternative.
        assertEquals(8.0, area.get("Population At Risk Day"));

        Map<String, Object> output = values(server.computeOutputVariables(server.getAvailOutputVariables(alt), alt));
        // Output variables are built from the Base alternative that the open project holds.
        assertEquals(values(FiaAlternativeVariableFactory.getOutputVariables((Alternative)Project.getCurrentProject().getManager("Base", Alternative.class), "FIA")).keySet(), output.keySet());
        assertEquals(1.75, output.get("Total Life Loss"));
    }

    private static Map<String, Object> values(List<?> vars)
    {
        // Each variable is keyed by its name, so a second variable with the same name would
        // overwrite the first.
        Map<String, Object> values = new HashMap<>();
        for(Object var : vars)
            values.put(((AbstractTrackableVariable<?>)var).getName(), ((AbstractTrackableVariable<?>)var).getValue());
        return values;
    }
}
