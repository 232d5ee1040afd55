package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's impact area editor on the model alternative's FIA alternative.
 */
public class EditImpactAreasAction extends AbstractEditAction
{
    public EditImpactAreasAction(ModelAlternative modelAlt)
    {
        super("Impact Areas", modelAlt);
    }
}
