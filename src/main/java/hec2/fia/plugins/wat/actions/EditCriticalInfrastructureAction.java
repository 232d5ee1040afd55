package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's critical infrastructure editor on the model alternative's FIA alternative.
 */
public class EditCriticalInfrastructureAction extends AbstractEditAction
{
    public EditCriticalInfrastructureAction(ModelAlternative modelAlt)
    {
        super("Critical Infrastructure", modelAlt);
    }
}
