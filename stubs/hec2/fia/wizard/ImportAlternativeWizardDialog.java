/*
 * Stand-in for the application's import alternative wizard (plain): a non-modal dialog listing the
 * project it imports into.
 */
package hec2.fia.wizard;

import com.rma.model.Project;
import java.awt.Frame;
import rma.swing.ListDialog;

public class ImportAlternativeWizardDialog extends ListDialog
{
    public ImportAlternativeWizardDialog(Frame owner)
    {
        super(owner, "Import Alternative Wizard");
        addLine("Project: " + Project.getCurrentProject().getProjectFile());
    }
}
