package hec2.fia.plugins.wat.actions;

import hec2.plugin.model.ModelAlternative;

/**
 * Opens the application's cross section editor on the model alternative's FIA alternative.
 */
public class EditCrossSectionsAction extends AbstractEditAction
{
    public EditCrossSectionsAction(ModelAlternative modelAlt)
    {
        super("Cross Sections", modelAlt);
    }
}
