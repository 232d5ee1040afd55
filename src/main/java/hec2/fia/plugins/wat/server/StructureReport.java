package hec2.fia.plugins.wat.server;

import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec2.fia.model.StructureManager;
import java.awt.Window;
import java.util.Map;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Non-modal table of the structures of an inventory, one row per structure, with its total
 * averaged over the years and the lifecycles it was summed over. Report types: 0 damage,
 * 1 water surface, 3 life loss.
 */
public class StructureReport extends JDialog
{
    private final DefaultTableModel _rows;

    public StructureReport(Window owner, int type, StructureManager structures)
    {
        super(owner, title(type) + ": " + structures.getName());
        _rows = new DefaultTableModel(new Object[] {"Structure", title(type)}, 0);
        add(new JScrollPane(new JTable(_rows)));
        setSize(480, 400);
        setLocationRelativeTo(owner);
    }

    private static String title(int type)
    {
        switch(type)
        {
            case 0:
                return "Expected Annual Damage";
            case 1:
                return "Water Surface Elevation";
            case 3:
                return "Annual Life Loss";
            default:
                return "Report " + type;
        }
    }

    public void fillDamages(Map<String, doubleContainer> totals, int years, int lifecycles)
    {
        totals.forEach((id, total) -> addRow(id, total.value, years, lifecycles));
    }

    /**
     * Element 0 of each container holds the structure's total.
     */
    public void fillLol(Map<String, doubleArrayContainer> totals, int years, int lifecycles)
    {
        totals.forEach((id, total) -> addRow(id, total.array[0], years, lifecycles));
    }

    // The callers raise the years to at least one; a lifecycle count below one (none counted)
    // divides by one as well.
    private void addRow(String id, double total, int years, int lifecycles)
    {
        _rows.addRow(new Object[] {id, total / years / Math.max(lifecycles, 1)});
    }
}
