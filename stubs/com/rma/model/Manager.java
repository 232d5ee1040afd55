/*
 * Stand-in for the desktop framework's project data manager (the application's part, plain):
 * a named piece of project data kept in one file of plain "key=value" lines. Subclasses put
 * their own data into the properties with writeProperties and take it back with readProperties.
 */
package com.rma.model;

import com.rma.io.RmaFile;

import java.io.File;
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
        Properties props = load(_file);
        if(props == null)
            return false;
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
        return store(_file, props, getClass().getSimpleName());
    }

    /**
     * A path of the manager's data: a relative one is taken from the folder of the manager's
     * file (where it has one); null for none.
     */
    protected RmaFile resolve(String path)
    {
        if(path == null)
            return null;
        File f = new File(path);
        if(!f.isAbsolute() && _file != null)
            f = new File(_file.getAbsoluteFile().getParentFile(), path);
        return new RmaFile(f.toPath().normalize().toString());
    }

    /**
     * The properties of the file, or null where it cannot be read.
     */
    static Properties load(File file)
    {
        Properties props = new Properties();
        try(Reader r = new FileReader(file))
        {
            props.load(r);
            return props;
        }
        catch(IOException e)
        {
            return null;
        }
    }

    /**
     * Writes the properties to the file (its folder made where missing); false where it cannot.
     */
    static boolean store(File file, Properties props, String comment)
    {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try(Writer w = new FileWriter(file))
        {
            props.store(w, comment);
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
