package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's impact response editor on the model alternative's FIA alternative.
 */
public class EditImpactResponseAction extends AbstractEditAction
{
    public EditImpactResponseAction(ModelAlternative modelAlt)
    {
        super("Impact Response", modelAlt);
    }
}
