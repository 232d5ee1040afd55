/*
 * Builds the application's import alternative wizard over the host browser's frame each time the
 * action is performed and shows it, with the action labelled "Import Alternative".
 */
package hec2.fia.plugins.wat.server.action;

import com.rma.client.Browser;
import hec2.fia.wizard.ImportAlternativeWizardDialog;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * Opens the application's import alternative wizard over its frame.
 */
public class ImportAlternativeAction extends AbstractAction
{
    public ImportAlternativeAction()
    {
        super("Import Alternative");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        new ImportAlternativeWizardDialog(Browser.getBrowserFrame()).setVisible(true);
    }
}
