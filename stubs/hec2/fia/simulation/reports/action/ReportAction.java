/*
 * Stand-in base of the application's report actions (plain): performed, it opens a non-modal
 * window titled with the report, listing what the action was given.
 */
package hec2.fia.simulation.reports.action;

import hec2.fia.alternative.model.Alternative;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import rma.swing.ListDialog;

public abstract class ReportAction extends AbstractAction
{
    private final List<String> _lines;

    protected ReportAction(String title, List<String> lines)
    {
        super(title);
        _lines = lines;
    }

    /**
     * One line per alternative with its output path.
     */
    protected static List<String> lines(String[] outputPaths, Alternative[] alts)
    {
        List<String> lines = new ArrayList<>();
        for(int i = 0; i < alts.length; i++)
            lines.add("Alternative: " + alts[i].getName() + ", output: " + outputPaths[i]);
        return lines;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ListDialog.show((String)getValue(NAME), _lines);
    }
}
