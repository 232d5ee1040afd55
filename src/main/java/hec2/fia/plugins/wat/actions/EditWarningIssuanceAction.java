package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's warning issuance editor on the model alternative's FIA alternative.
 */
public class EditWarningIssuanceAction extends AbstractEditAction
{
    public EditWarningIssuanceAction(ModelAlternative modelAlt)
    {
        super("Warning Issuance", modelAlt);
    }
}
