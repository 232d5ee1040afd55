package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's computation point editor on the model alternative's FIA alternative.
 */
public class EditComputationPointsAction extends AbstractEditAction
{
    public EditComputationPointsAction(ModelAlternative modelAlt)
    {
        super("Computation Points", modelAlt);
    }
}
