/*
 * Stand-in for the desktop framework's project (the application's part, plain): a project is
 * <folder>/<name>.prj, a properties file that lists the project's name, description, units, gmt
 * offset, its managers (manager.N.type / .name / .file, the file relative to the project folder),
 * its maps (map.N.name / .file) and, where there are, its stream alignment and projection files.
 * Managers are loaded from their files when first asked for.
 */
package com.rma.model;

import com.rma.io.RmaFile;

import hec.map.MapIdentifier;
import hec.map.crs.CoordinateReferenceSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Project
{
    private static final Project NO_PROJECT = new Project(null);
    private static volatile Project _currentProject = NO_PROJECT;

    private RmaFile _file;
    private String _name = "";
    private String _description = "";
    private int _units;
    private int _gmtOffset;
    private String _streamAlignmentPath;
    private String _projectionPath;
    private StreamAlignmentContainer _streamAlignment;
    private final List<ManagerProxy> _managers = new ArrayList<>();
    private final List<MapIdentifier> _maps = new ArrayList<>();

    protected Project(RmaFile file)
    {
        _file = file;
    }

    public static Project getCurrentProject()
    {
        return _currentProject;
    }

    /**
     * null makes the no-project object current.
     */
    public static void setCurrentProject(Project project)
    {
        _currentProject = project == null ? NO_PROJECT : project;
    }

    public static Project getNoProject()
    {
        return NO_PROJECT;
    }

    public boolean isNoProject()
    {
        return this == NO_PROJECT;
    }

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

    public void setUnits(int units)
    {
        _units = units;
    }

    public RmaFile getProjectFile()
    {
        return _file;
    }

    public String getProjectDirectory()
    {
        return _file == null ? null : _file.getAbsoluteFile().getParent();
    }

    /**
     * The path relative to the project folder ("../x" for a path outside it).
     */
    public String getRelativePath(String path)
    {
        Path dir = new File(getProjectDirectory()).toPath().normalize();
        return dir.relativize(new File(path).getAbsoluteFile().toPath().normalize()).toString();
    }

    /**
     * A path of the project's files: relative ones are taken from the project folder.
     */
    protected RmaFile resolve(String path)
    {
        File f = new File(path);
        if(!f.isAbsolute())
            f = new File(getProjectDirectory(), path);
        return new RmaFile(f.toPath().normalize().toString());
    }

    public Manager getManager(String name, Class<?> c)
    {
        for(ManagerProxy proxy : getManagerProxyListForType(c))
        {
            if(proxy.getName() != null && proxy.getName().equals(name))
                return proxy.getManager();
        }
        return null;
    }

    public Manager getManagerByPath(String path, Class<?> c)
    {
        Path p = new File(path).getAbsoluteFile().toPath().normalize();
        for(ManagerProxy proxy : getManagerProxyListForType(c))
        {
            if(p.equals(proxy.getFile().getAbsoluteFile().toPath().normalize()))
                return proxy.getManager();
        }
        return null;
    }

    public <T> List<T> getManagerListForType(Class<T> c)
    {
        List<T> list = new ArrayList<>();
        for(ManagerProxy proxy : getManagerProxyListForType(c))
        {
            Manager m = proxy.getManager();
            if(m != null)
                list.add(c.cast(m));
        }
        return list;
    }

    public List<ManagerProxy> getManagerProxyListForType(Class<?> c)
    {
        List<ManagerProxy> list = new ArrayList<>();
        for(ManagerProxy proxy : _managers)
        {
            Class<?> mc = proxy.getManagerClass();
            if(mc != null && c.isAssignableFrom(mc))
                list.add(proxy);
        }
        return list;
    }

    /**
     * Adds the manager (once), gives it a file in the project folder if it has none, and saves it.
     */
    public void addManager(Manager manager)
    {
        manager.setProject(this);
        if(manager.getFile() == null)
            manager.setFile(new RmaFile(new File(getProjectDirectory(), fileNameFor(manager)).getPath()));
        manager.saveData();
        for(ManagerProxy proxy : _managers)
        {
            if(proxy.holds(manager))
            {
                proxy.setManager(manager);
                return;
            }
        }
        _managers.add(new ManagerProxy(manager));
    }

    public void removeManager(Manager manager)
    {
        _managers.removeIf(proxy -> proxy.holds(manager));
    }

    /**
     * <name>.<the class's EXTENSION, or its simple name>, with unsafe characters replaced.
     */
    private static String fileNameFor(Manager manager)
    {
        String ext;
        try
        {
            ext = String.valueOf(manager.getClass().getField("EXTENSION").get(null));
        }
        catch(ReflectiveOperationException e)
        {
            ext = manager.getClass().getSimpleName().toLowerCase();
        }
        return String.valueOf(manager.getName()).replaceAll("[^A-Za-z0-9._ -]", "_") + "." + ext;
    }

    public void addMap(MapIdentifier map)
    {
        if(!_maps.contains(map))
            _maps.add(map);
    }

    public void removeMap(MapIdentifier map)
    {
        _maps.remove(map);
    }

    /**
     * The stream alignment the project file names, or null where it names none.
     */
    public StreamAlignmentContainer getStreamAlignment()
    {
        if(_streamAlignment == null && _streamAlignmentPath != null)
            _streamAlignment = new StreamAlignmentContainer(resolve(_streamAlignmentPath));
        return _streamAlignment;
    }

    /**
     * The text of the projection file the project file names, or null where it names none.
     */
    public CoordinateReferenceSystem getCoordinateReferenceSystem()
    {
        if(_projectionPath == null)
            return null;
        try
        {
            return new CoordinateReferenceSystem(Files.readString(resolve(_projectionPath).toPath()));
        }
        catch(IOException e)
        {
            return null;
        }
    }

    /**
     * Reads the project file: its own entries, the managers' list and the maps.
     */
    protected boolean readProjectFile()
    {
        Properties props = Manager.load(_file);
        if(props == null)
            return false;
        String fileName = _file.getName();
        _name = props.getProperty("name", fileName.substring(0, fileName.lastIndexOf('.') < 0 ? fileName.length() : fileName.lastIndexOf('.')));
        _description = props.getProperty("description", "");
        _units = Integer.parseInt(props.getProperty("units", "0").trim());
        _gmtOffset = Integer.parseInt(props.getProperty("gmtOffset", "0").trim());
        _streamAlignmentPath = props.getProperty("streamAlignment");
        _projectionPath = props.getProperty("projection");
        _streamAlignment = null;
        _managers.clear();
        for(int i = 1; props.containsKey("manager." + i + ".type"); i++)
        {
            String key = "manager." + i + ".";
            _managers.add(new ManagerProxy(this, props.getProperty(key + "type").trim(), props.getProperty(key + "name"),
                resolve(props.getProperty(key + "file"))));
        }
        _maps.clear();
        for(int i = 1; props.containsKey("map." + i + ".file"); i++)
        {
            String file = props.getProperty("map." + i + ".file");
            _maps.add(new MapIdentifier(props.getProperty("map." + i + ".name", file), resolve(file)));
        }
        readProperties(props);
        return true;
    }

    public boolean saveProject()
    {
        if(_file == null)
            return false;
        Properties props = new Properties();
        props.setProperty("name", _name == null ? "" : _name);
        props.setProperty("description", _description == null ? "" : _description);
        props.setProperty("units", String.valueOf(_units));
        props.setProperty("gmtOffset", String.valueOf(_gmtOffset));
        if(_streamAlignmentPath != null)
            props.setProperty("streamAlignment", _streamAlignmentPath);
        if(_projectionPath != null)
            props.setProperty("projection", _projectionPath);
        for(int i = 0; i < _managers.size(); i++)
        {
            ManagerProxy proxy = _managers.get(i);
            String key = "manager." + (i + 1) + ".";
            props.setProperty(key + "type", proxy.getType());
            props.setProperty(key + "name", String.valueOf(proxy.getName()));
            props.setProperty(key + "file", getRelativePath(proxy.getFile().getAbsolutePath()));
        }
        for(int i = 0; i < _maps.size(); i++)
        {
            props.setProperty("map." + (i + 1) + ".name", _maps.get(i).getName());
            props.setProperty("map." + (i + 1) + ".file", _maps.get(i).getFile().getPath());
        }
        writeProperties(props);
        return Manager.store(_file, props, "project");
    }

    /**
     * Drops the loaded managers (they are read again when next asked for).
     */
    protected void unloadManagers()
    {
        for(ManagerProxy proxy : _managers)
            proxy.setManager(null);
    }

    protected void readProperties(Properties props)
    {
    }

    protected void writeProperties(Properties props)
    {
    }
}
