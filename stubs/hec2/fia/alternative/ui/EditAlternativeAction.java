/*
 * Stand-in for the application's alternative editor action (plain): opens the alternative editor
 * window on the alternative it points at.
 */
package hec2.fia.alternative.ui;

import hec2.fia.alternative.model.Alternative;
import hec2.fia.ui.EditorManager;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

public class EditAlternativeAction extends AbstractAction
{
    private Alternative _alternative;

    public EditAlternativeAction(Alternative alternative)
    {
        super("Edit Alternative");
        _alternative = alternative;
    }

    public void setAlternative(Alternative alternative)
    {
        _alternative = alternative;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        EditorManager.showEditor("Alternative Editor", _alternative);
    }
}
