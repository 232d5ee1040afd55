package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's structure inventory editor on the model alternative's FIA alternative.
 */
public class EditStructureInventoryAction extends AbstractEditAction
{
    public EditStructureInventoryAction(ModelAlternative modelAlt)
    {
        super("Structure Inventory", modelAlt);
    }
}
