/*
 * Stand-in for the application's project (plain): a com.rma.model.Project kept in
 * <watershed>/fia/<name>.prj, with the study (watershed) folder relative to the project folder.
 */
package hec2.fia.model;

import com.rma.io.RmaFile;
import com.rma.model.Project;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class FiaProject extends Project
{
    public static final String PROJECT_EXTENSION = "prj";

    private String _studyDirectory = "";

    /**
     * The project kept in file; loadProjectFile() reads it.
     */
    public FiaProject(Object parent, RmaFile file)
    {
        super(file);
    }

    public void loadProjectFile()
    {
        readProjectFile();
    }

    public void setStudyDirectory(String studyDirectory)
    {
        _studyDirectory = studyDirectory;
    }

    /**
     * The study folder: the study directory taken from the project folder.
     */
    public String getWorkspacePath()
    {
        return new File(getProjectDirectory(), _studyDirectory).toPath().normalize().toString();
    }

    /**
     * The project's list of the given data class: its (first) structure inventory for Structure.
     */
    public Object getCommonDataList(String className)
    {
        if(Structure.class.getName().equals(className))
        {
            List<StructureManager> list = getManagerListForType(StructureManager.class);
            return list.isEmpty() ? null : list.get(0);
        }
        return null;
    }

    /**
     * Unloads the managers; the project stops being the current one.
     */
    public void close()
    {
        unloadManagers();
        if(getCurrentProject() == this)
            setCurrentProject(null);
    }

    @Override
    protected void readProperties(Properties props)
    {
        _studyDirectory = props.getProperty("studyDirectory", "");
    }

    @Override
    protected void writeProperties(Properties props)
    {
        props.setProperty("studyDirectory", _studyDirectory);
    }
}
