/*
 * Stand-in for the application's new-project factory (plain): writes a new project file
 * <folder>/<name>.prj and makes the project the current one.
 */
package hec2.fia.factories;

import com.rma.io.RmaFile;
import com.rma.model.Project;

import hec2.fia.model.FiaProject;

import java.io.File;

public class NewFiaProjectFactory
{
    private String _studyDirectory = "";

    /**
     * The study (watershed) folder, relative to the project folder.
     */
    public void setStudyDirectory(String studyDirectory)
    {
        _studyDirectory = studyDirectory;
    }

    public Project createProject(String name, String description, int units, Object parent, RmaFile directory)
    {
        String fileName = name.replaceAll("[^A-Za-z0-9._ -]", "_") + "." + FiaProject.PROJECT_EXTENSION;
        FiaProject project = new FiaProject(parent, new RmaFile(new File(directory, fileName).getPath()));
        project.setName(name);
        project.setDescription(description);
        project.setUnits(units);
        project.setStudyDirectory(_studyDirectory);
        project.saveProject();
        Project.setCurrentProject(project);
        return project;
    }
}
