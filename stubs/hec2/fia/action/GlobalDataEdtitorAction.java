/*
 * Stand-in for the application's global data editor action (plain): opens a window listing the
 * current project's global data.
 */
package hec2.fia.action;

import com.rma.model.Project;
import hec2.fia.model.GlobalData;
import java.awt.event.ActionEvent;
import java.util.stream.Collectors;
import javax.swing.AbstractAction;
import rma.swing.ListDialog;

public class GlobalDataEdtitorAction extends AbstractAction
{
    public GlobalDataEdtitorAction()
    {
        super("Global Data");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ListDialog.show("Global Data Editor", Project.getCurrentProject().getManagerListForType(GlobalData.class).stream()
                .map(g -> "Global data: " + g.getName() + ", file: " + g.getFile()).collect(Collectors.toList()));
    }
}
