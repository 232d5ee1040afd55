/*
 * Stand-in helper of the desktop framework's Swing utilities (plain): the non-modal window that
 * the application's editor, report and wizard stand-ins show, titled with what it stands for and
 * listing, one line each, what it was given.
 */
package rma.swing;

import java.awt.Window;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ListDialog extends JDialog
{
    private final DefaultListModel<String> _lines = new DefaultListModel<>();

    public ListDialog(Window owner, String title)
    {
        super(owner, title);
        add(new JScrollPane(new JList<>(_lines)));
        setSize(480, 320);
        setLocationRelativeTo(owner);
    }

    public void addLine(String line)
    {
        _lines.addElement(line);
    }

    /**
     * Shows a new window with the given lines and returns it.
     */
    public static ListDialog show(String title, List<String> lines)
    {
        ListDialog dialog = new ListDialog(null, title);
        lines.forEach(dialog::addLine);
        dialog.setVisible(true);
        return dialog;
    }
}
