package hec2.fia.plugins.wat.actions;

import com.rma.model.Project;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.ui.EditorManager;
import hec2.plugin.model.ModelAlternative;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * An edit action of the host for one kind of data: performed, it opens the application's editor
 * of that kind on the FIA alternative that has the model alternative's name.
 */
public abstract class AbstractEditAction extends AbstractAction
{
    private final ModelAlternative _modelAlt;

    protected AbstractEditAction(String kind, ModelAlternative modelAlt)
    {
        super(kind);
        _modelAlt = modelAlt;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Alternative alt = _modelAlt == null ? null : (Alternative)Project.getCurrentProject().getManager(_modelAlt.getName(), Alternative.class);
        if(alt == null)
        {
            System.out.println(getValue(NAME) + ": no FIA alternative for " + (_modelAlt == null ? null : _modelAlt.getName()));
            return;
        }
        edit(alt);
    }

    protected void edit(Alternative alt)
    {
        EditorManager.showEditor(getValue(NAME) + " Editor", alt);
    }
}
