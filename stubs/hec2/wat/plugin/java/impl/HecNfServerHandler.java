/*
 * Stand-in for the host's project handler of a plugin application (plain): opens, saves and
 * closes the application's current project, and knows whether the application is up.
 */
package hec2.wat.plugin.java.impl;

import com.rma.client.Browser;
import com.rma.io.RmaFile;
import com.rma.model.Project;
import hec2.fia.model.FiaProject;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HecNfServerHandler
{
    private final HecNfPlugin _plugin;
    private String _projectDir;

    public HecNfServerHandler(HecNfPlugin plugin)
    {
        _plugin = plugin;
    }

    /**
     * True while the application's frame is up.
     */
    public boolean checkApp()
    {
        return Browser.getBrowserFrame() != null;
    }

    /**
     * Starts the application again where its frame is gone.
     */
    public void checkForFrame()
    {
        if (Browser.getBrowserFrame() == null)
        {
            _plugin.startApp();
        }
    }

    public void setProjectDir(String projectDir)
    {
        _projectDir = projectDir;
    }

    public String getDirectory()
    {
        return _projectDir;
    }

    /**
     * Opens the first project file that matches the pattern in <projectDirectory>/<subDir> (e.g.
     * "/w" + "fia/" + "*.prj") as the current project; null where there is none.
     */
    public Project openProject(String name, String projectDirectory, String subDir, String pattern)
    {
        if (!projectDirectory.endsWith("/"))
        {
            projectDirectory += "/";
        }
        String dir = projectDirectory + subDir;
        Path dirPath = Paths.get(dir);
        if (!Files.isDirectory(dirPath))
        {
            return null;
        }
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dirPath, pattern))
        {
            for (Path p : stream)
            {
                files.add(p);
            }
        }
        catch (IOException e)
        {
            System.out.println("openProject:cannot list " + dir + ": " + e.getMessage());
            return null;
        }
        if (files.isEmpty())
        {
            return null;
        }
        Collections.sort(files);
        closeProject();
        FiaProject project = new FiaProject(null, new RmaFile(files.get(0).toString()));
        project.loadProjectFile();
        Project.setCurrentProject(project);
        _projectDir = dir;
        return project;
    }

    public boolean saveProject()
    {
        Project project = Project.getCurrentProject();
        if (!(project instanceof FiaProject))
        {
            return false;
        }
        return project.saveProject();
    }

    public void closeProject()
    {
        Project project = Project.getCurrentProject();
        if (project instanceof FiaProject)
        {
            ((FiaProject)project).close();
        }
        _projectDir = null;
    }

    public String getProjectName()
    {
        Project project = Project.getCurrentProject();
        return (project instanceof FiaProject) ? ((FiaProject)project).getName() : null;
    }
}
