/*
 * Stand-in for the desktop framework's application frame (plain): a JFrame with a File menu (new,
 * open and close project, a separator, the Reopen menu, a separator, Exit), one map window, and a
 * project tree. The new, open and close actions do nothing here; Exit ends the process only where
 * the browser may exit the JVM, and hides the frame otherwise.
 */
package com.rma.client;

import com.rma.model.Manager;
import com.rma.model.Project;
import com.rma.ui.ProjectTree;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class BrowserFrame extends JFrame
{
    private final JMenu _reopenMenu = new JMenu("Reopen");
    private final List<MapSchematic> _maps = new ArrayList<>();
    private final ProjectTree _projectTree = new ProjectTree();

    public BrowserFrame(String title)
    {
        super(title);
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(new BrowserAction("newProjectAction", "New Project...", null));
        fileMenu.add(new BrowserAction("openProjectAction", "Open Project...", null));
        fileMenu.add(new BrowserAction("closeProjectAction", "Close Project", null));
        fileMenu.addSeparator();
        fileMenu.add(_reopenMenu);
        fileMenu.addSeparator();
        fileMenu.add(new BrowserAction("exitAction", "Exit", this::exit));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        JDesktopPane desktop = new JDesktopPane();
        MapSchematic map = new MapSchematic("Map");
        desktop.add(map);
        _maps.add(map);
        setContentPane(desktop);
        setSize(800, 600);
    }

    private void exit()
    {
        if(Browser.canExitJVM())
            System.exit(0);
        setVisible(false);
    }

    public Project getCurrentProject()
    {
        return Project.getCurrentProject();
    }

    public JMenu getReopenMenu()
    {
        return _reopenMenu;
    }

    public List<MapSchematic> getMapSchematicList()
    {
        return _maps;
    }

    public List<MapSchematic> getMapSchematicsContainingManager(Manager manager)
    {
        return _maps.stream().filter(ms -> ms.getManagers().contains(manager)).collect(Collectors.toList());
    }

    public ProjectTree getProjectTree()
    {
        return _projectTree;
    }
}
