package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's storage area editor on the model alternative's FIA alternative.
 */
public class EditStorageAreasAction extends AbstractEditAction
{
    public EditStorageAreasAction(ModelAlternative modelAlt)
    {
        super("Storage Areas", modelAlt);
    }
}
