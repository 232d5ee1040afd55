package hec2.fia.plugins.wat.server;

import com.rma.io.RmaFile;

import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;
import hec2.fia.plugins.wat.FiaOutputResultsDataList;
import hec2.fia.plugins.wat.FiaRealizationOutput;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.ComputeOptions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The project of the output tests: alternative Base with inventory S1 (5,5), S2 (15,5), S3 (7,8)
 * and impact area set Upper (North, South), and alternative Alt2 with inventory Inv2 (T1), opened
 * on the server; and what its windows show.
 */
final class OutputFixture
{
    /**
     * Writes the project under dir/w and opens it; the run directory is dir/runs/a/b/c/d.
     */
    static void openProject(Path dir) throws Exception
    {
        Path fia = Files.createDirectories(dir.resolve("w/fia"));
        String[] files = {"Demo.prj", "name=Demo\nmanager.1.type=hec2.fia.alternative.model.Alternative\n"
            + "manager.1.name=Base\nmanager.1.file=Base.falt\nmanager.2.type=hec2.fia.model.StructureManager\n"
            + "manager.2.name=Inventory\nmanager.2.file=inv.props\nmanager.3.type=hec2.fia.model.ImpactAreaSetManager\n"
            + "manager.3.name=Upper\nmanager.3.file=Upper.fsys\nmanager.4.type=hec2.fia.alternative.model.Alternative\n"
            + "manager.4.name=Alt2\nmanager.4.file=Alt2.falt\nmanager.5.type=hec2.fia.model.StructureManager\n"
            + "manager.5.name=Inv2\nmanager.5.file=inv2.props", "Alt2.falt", "name=Alt2\nstructureInventory=inv2.props",
            "inv2.props", "structures=structs2.csv", "structs2.csv", "1,T1,1,1",
            "Base.falt", "name=Base\nimpactAreaSet=Upper.fsys\nstructureInventory=inv.props",
            "inv.props", "structures=structs.csv", "structs.csv", "1,S1,5,5\n2,S2,15,5\n3,S3,7,8",
            "Upper.fsys", "impactArea.1.name=North\nimpactArea.2.name=South"};
        for(int i = 0; i < files.length; i += 2)
            Files.writeString(fia.resolve(files[i]), files[i + 1]);
        RunningServer.server().openProject("Demo", dir.resolve("w").toString());
    }

    /**
     * The model alternative of that name with its file, run directory and ten years' run window.
     */
    static ModelAlternative alternative(Path dir, String name)
    {
        ComputeOptions options = new ComputeOptions();
        HecTime start = new HecTime("01Jan2000 0:0:0");
        options.setRunTimeWindow(new RunTimeWindow(start, new HecTime("01Jan2010 0:0:0"), start, "1HOUR"));
        ModelAlternative alt = new ModelAlternative();
        alt.setName(name);
        alt.setFilename(dir.resolve("w/fia/" + name + ".falt").toString());
        alt.setRunDirectory(dir.resolve("runs/a/b/c/d").toString());
        alt.setComputeOptions(options);
        return alt;
    }

    /**
     * Writes a totals .dbf, a row per "name structure content car wse" (damages and water surface).
     */
    static void totals(Path file, String... rows) throws Exception
    {
        Files.createDirectories(file.getParent());
        FiaOutputResultsDataList list = new FiaOutputResultsDataList();
        list.setFile(new RmaFile(file.toString()));
        list.getDataStorage().init();
        for(String r : rows)
        {
            String[] v = r.split(" ");
            FiaRealizationOutput row = new FiaRealizationOutput();
            row.setName(v[0]);
            row.addStructureDamage(Float.parseFloat(v[1]));
            row.addContentDamage(Float.parseFloat(v[2]));
            row.addCarDamage(Float.parseFloat(v[3]));
            row.addWSE(Float.parseFloat(v[4]));
            list.storeStructureDamage(row);
        }
        list.getDataStorage().save();
        list.getDataStorage().workspaceClosing();
    }

    /**
     * What the newest shown window of that title lists (list lines, "row=value" table rows, or
     * the message of a posted dialog), or null where none is shown; all of that title are closed.
     */
    static List<String> shown(String title) throws Exception
    {
        List<Window> found = new ArrayList<>();
        SwingUtilities.invokeAndWait(() ->
        {
            for(Window w : Window.getWindows())
                if(w.isVisible() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
                    found.add(w);
        });
        if(found.isEmpty())
            return null;
        List<String> lines = new ArrayList<>();
        collect(found.get(found.size() - 1), lines);
        found.forEach(Window::dispose);
        return lines;
    }

    private static void collect(Component c, List<String> lines)
    {
        if(c instanceof JList)
            for(int i = 0; i < ((JList<?>) c).getModel().getSize(); i++)
                lines.add(String.valueOf(((JList<?>) c).getModel().getElementAt(i)));
        else if(c instanceof JTable)
        {
            JTable table = (JTable) c;
            for(int r = 0; r < table.getRowCount(); r++)
                lines.add(table.getValueAt(r, 0) + "=" + table.getValueAt(r, 1));
            lines.sort(null);
        }
        else if(c instanceof JOptionPane)
            lines.add(String.valueOf(((JOptionPane) c).getMessage()));
        else if(c instanceof Container)
            for(Component child : ((Container) c).getComponents())
                collect(child, lines);
    }
}
