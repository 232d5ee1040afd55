/*
 * Tests the server's edit commands against a small project written to a temporary folder. The
 * tests check which edit actions the server lists, which dialog each command opens, and what
 * displayApplication and importData show. Each test opens the project with open, makes a call
 * through opened and compares the result. opened returns the title and first list line of each
 * dialog the call newly shows, and disposes those dialogs. The browser frame is hidden after each
 * test, so a later visibility check only passes if that test shows the frame again.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rma.client.Browser;
import com.rma.client.MapSchematic;
import com.rma.model.Manager;
import com.rma.model.Project;

import hec2.fia.model.ImpactAreaSetManager;
import hec2.plugin.action.EditAction;
import hec2.plugin.model.ModelAlternative;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class EditActionsTest
{
    /**
     * The ten edit commands in the order getEditActions must give them;
     * eachCommandOpensItsEditorOnTheAlternative pairs them by index with the editor titles.
     */
    private static final List<String> EDITORS = List.of("ImpactAreaEditor", "CrossSectionEditor", "StorageAreasEditor",
            "StructureEditor", "ComputationPointEditor", "WatershedConfigurationEditor", "CriticalInfrastructureEditor",
            "ImpactResponseEditor", "WarningIssuanceEditor", "AlternativeEditor");

    /**
     * Created fresh for each test; the project files go into its fia subfolder while openProject
     * is given the folder itself.
     */
    @TempDir
    Path dir;

    @AfterEach
    void hideFrame()
    {
        // displayApplication and the fallback edit command make this frame visible, so it is reset
        // here to keep one test's result from satisfying another's visibility check.
        Browser.getBrowserFrame().setVisible(false);
    }

    /**
     * Opens a project with the alternatives Base and Other on the impact area set Upper, and with
     * global data where asked.
     */
    private IFiaPluginServer open(boolean globalData) throws Exception
    {
        Path fia = Files.createDirectories(dir.resolve("fia"));
        // Base names Upper.fsys as its impact area set, while Other names none; displayApplication
        // and the fallback command rely on Base having one.
        String managers = "manager.1.type=hec2.fia.alternative.model.Alternative\nmanager.1.name=Base\nmanager.1.file=Base.falt\n"
                + "manager.2.type=hec2.fia.alternative.model.Alternative\nmanager.2.name=Other\nmanager.2.file=Other.falt\n"
                + "manager.3.type=hec2.fia.model.ImpactAreaSetManager\nmanager.3.name=Upper\nmanager.3.file=Upper.fsys\n";
        // The Globals manager is listed only when globalData is true. Globals.gd is written in
        // both cases, so only the project listing decides whether global data exists.
        Files.writeString(fia.resolve("Demo.prj"), "name=Demo\n" + managers
                + (globalData ? "manager.4.type=hec2.fia.model.GlobalData\nmanager.4.name=Globals\nmanager.4.file=Globals.gd\n" : ""));
        Files.writeString(fia.resolve("Base.falt"), "name=Base\nimpactAreaSet=Upper.fsys\n");
        Files.writeString(fia.resolve("Other.falt"), "name=Other\n");
        Files.writeString(fia.resolve("Upper.fsys"), "name=Upper\n");
        Files.writeString(fia.resolve("Globals.gd"), "name=Globals\n");
        IFiaPluginServer server = RunningServer.server();
        // A failed open stops the test here rather than in a later, less clear assertion.
        assertTrue(server.openProject("Demo", dir.toString()));
        return server;
    }

    /**
     * Carries only a name, so the server must find the alternative in the project by that name; an
     * unknown name such as Nope opens nothing.
     */
    private static ModelAlternative alt(String name)
    {
        ModelAlternative alt = new ModelAlternative();
        alt.setName(name);
        return alt;
    }

    /**
     * Makes the call, lets the Swing thread run what it queued, and gives the windows it opened
     * (title and first line each), closing them.
     */
    private static Map<String, String> opened(Executable call) throws Throwable
    {
        // Windows that exist before the call are excluded, so leftovers from earlier calls are
        // never reported.
        Set<Window> before = Set.of(Window.getWindows());
        call.execute();
        // The empty task runs only after everything the call queued on the event thread, so
        // dialogs opened through invokeLater are visible by the loop below.
        SwingUtilities.invokeAndWait(() -> { });
        Map<String, String> windows = new LinkedHashMap<>();
        for(Window w : Window.getWindows())
        {
            if(!before.contains(w) && w.isVisible())
            {
                // Each new visible window must be a JDialog whose first content component is a
                // scroll pane around a JList; any other layout fails with a ClassCastException.
                ListModel<?> lines = ((JList<?>)((JScrollPane)((JDialog)w).getContentPane().getComponent(0)).getViewport().getView()).getModel();
                // Keyed by title, so if two new dialogs share a title only the last one's first
                // line is kept.
                windows.put(((JDialog)w).getTitle(), String.valueOf(lines.getElementAt(0)));
                // Disposing keeps the dialog out of later snapshots and later tests.
                w.dispose();
            }
        }
        return windows;
    }

    @Test
    void listsTenEditorsNeedingAnAlternativeAndGlobalDataNeedingNone() throws Exception
    {
        // Global data is left out, yet one global action is still expected: the action list does
        // not depend on the project, only editAction does.
        IFiaPluginServer server = open(false);
        List<String> commands = new ArrayList<>();
        for(EditAction action : server.getEditActions(alt("Base")))
        {
            assertTrue(action.needsModelAlt());
            commands.add(action.getCommand());
        }
        assertEquals(EDITORS, commands);
        List<EditAction> global = server.getGlobalEditActions();
        assertEquals(1, global.size());
        assertEquals(List.of("GlobalData", "Global Data", false),
                List.of(global.get(0).getCommand(), global.get(0).getName(), global.get(0).needsModelAlt()));
    }

    @Test
    void eachCommandOpensItsEditorOnTheAlternative() throws Throwable
    {
        IFiaPluginServer server = open(true);
        server.getEditActions(alt("Base"));
        List<String> titles = List.of("Impact Areas", "Cross Sections", "Storage Areas", "Structure Inventory",
                "Computation Points", "Watershed Configuration", "Critical Infrastructure", "Impact Response",
                "Warning Issuance", "Alternative");
        for(int i = 0; i < EDITORS.size(); i++)
        {
            String command = EDITORS.get(i);
            // For example, index 3 pairs StructureEditor with "Structure Inventory Editor", whose
            // first line names the Base alternative.
            assertEquals(Map.of(titles.get(i) + " Editor", "Alternative: Base"), opened(() -> server.editAction(command, alt("Base"))));
        }
        // The global data editor needs no alternative; its line gives the manager name and the
        // absolute path of Globals.gd under dir/fia.
        assertEquals(Map.of("Global Data Editor", "Global data: Globals, file: " + dir.resolve("fia/Globals.gd")),
                opened(() -> server.editAction("GlobalData", null)));
        // Commands match regardless of case: alternativeEDITOR opens the Alternative Editor, here
        // on Other.
        assertEquals(Map.of("Alternative Editor", "Alternative: Other"), opened(() -> server.editAction("alternativeEDITOR", alt("Other"))));
        // any other command shows the application at the alternative's impact area set
        assertEquals(Map.of("Upper", "Manager: Upper"), opened(() -> server.editAction("Other", alt("Base"))));
        // The fallback command also leaves the application frame shown.
        assertTrue(Browser.getBrowserFrame().isVisible());
    }

    @Test
    void globalDataEditorOpensOnlyWhereTheProjectHoldsGlobalData() throws Throwable
    {
        IFiaPluginServer server = open(false);
        // Without the Globals manager in Demo.prj, GlobalData opens nothing, even though
        // Globals.gd is on disk.
        assertEquals(Map.of(), opened(() -> server.editAction("GlobalData", null)));
    }

    @Test
    void editAlternativeOpensTheEditorOnEachAlternativeInTurnAndNoneForAnUnknownName() throws Throwable
    {
        IFiaPluginServer server = open(false);
        assertEquals(Map.of("Alternative Editor", "Alternative: Base"), opened(() -> server.editAlternative(alt("Base"))));
        assertEquals(Map.of("Alternative Editor", "Alternative: Other"), opened(() -> server.editAlternative(alt("Other"))));
        // Nope is not in the project, so no window opens and the map is empty.
        assertEquals(Map.of(), opened(() -> server.editAlternative(alt("Nope"))));
    }

    @Test
    void displayApplicationShowsTheFrameAndTheImpactAreaSetsNodeOrMap() throws Throwable
    {
        IFiaPluginServer server = open(false);
        // The dialog is titled with the impact area set's name, Upper, and its first line names
        // that manager.
        assertEquals(Map.of("Upper", "Manager: Upper"), opened(() -> assertTrue(server.displayApplication(alt("Base")))));
        assertTrue(Browser.getBrowserFrame().isVisible());

        // a map that shows the set is brought forward instead of opening its node
        MapSchematic map = Browser.getBrowserFrame().getMapSchematicList().get(0);
        // The first map's manager list is changed in place; the finally block clears it, so Upper
        // does not stay on the shared frame's map for other tests.
        List<Manager> managers = map.getManagers();
        managers.add(Project.getCurrentProject().getManager("Upper", ImpactAreaSetManager.class));
        try
        {
            // With Upper on the map no dialog opens, yet displayApplication still returns true.
            assertEquals(Collections.emptyMap(), opened(() -> assertTrue(server.displayApplication(alt("Base")))));
        }
        finally
        {
            managers.clear();
        }
    }

    @Test
    void importDataOpensTheImportWizard() throws Throwable
    {
        IFiaPluginServer server = open(false);
        // The wizard's first line gives the absolute path of the project file, dir/fia/Demo.prj.
        assertEquals(Map.of("Import Alternative Wizard", "Project: " + dir.resolve("fia/Demo.prj")), opened(server::importData));
    }
}
