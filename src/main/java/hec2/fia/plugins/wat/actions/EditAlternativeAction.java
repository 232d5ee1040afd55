package hec2.fia.plugins.wat.actions;

import hec2.fia.alternative.model.Alternative;
import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's alternative editor on the model alternative's FIA alternative.
 */
public class EditAlternativeAction extends AbstractEditAction
{
    public EditAlternativeAction(ModelAlternative modelAlt)
    {
        super("Alternative", modelAlt);
    }

    @Override
    protected void edit(Alternative alt)
    {
        new hec2.fia.alternative.ui.EditAlternativeAction(alt).actionPerformed(null);
    }
}
