/*
 * Stand-in for the desktop framework's project data manager (the application's part, plain):
 * a named piece of project data kept in one file of plain "key=value" lines. Subclasses put
 * their own data into the properties with writeProperties and take it back with readProperties.
 */
package com.rma.model;

import com.rma.io.RmaFile;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class Manager
{
    private String _name;
    private String _description = "";
    private RmaFile _file;
    private Project _project;

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public RmaFile getFile()
    {
        return _file;
    }

    public void setFile(RmaFile file)
    {
        _file = file;
    }

    public Project getProject()
    {
        return _project;
    }

    public void setProject(Project project)
    {
        _project = project;
    }

    /**
     * Reads name, description and the subclass's data from the manager's file.
     */
    public boolean loadData()
    {
        if(_file == null || !_file.exists())
            return false;
        Properties props = new Properties();
        try(Reader r = new FileReader(_file))
        {
            props.load(r);
        }
        catch(IOException e)
        {
            return false;
        }
        _name = props.getProperty("name", _name);
        _description = props.getProperty("description", "");
        readProperties(props);
        return true;
    }

    /**
     * Writes name, description and the subclass's data to the manager's file.
     */
    public boolean saveData()
    {
        if(_file == null)
            return false;
        Properties props = new Properties();
        props.setProperty("name", _name == null ? "" : _name);
        props.setProperty("description", _description == null ? "" : _description);
        writeProperties(props);
        _file.getAbsoluteFile().getParentFile().mkdirs();
        try(Writer w = new FileWriter(_file))
        {
            props.store(w, getClass().getSimpleName());
            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    protected void readProperties(Properties props)
    {
    }

    protected void writeProperties(Properties props)
    {
    }
}
