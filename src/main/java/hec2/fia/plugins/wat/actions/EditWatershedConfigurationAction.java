package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's watershed configuration editor on the model alternative's FIA alternative.
 */
public class EditWatershedConfigurationAction extends AbstractEditAction
{
    public EditWatershedConfigurationAction(ModelAlternative modelAlt)
    {
        super("Watershed Configuration", modelAlt);
    }
}
