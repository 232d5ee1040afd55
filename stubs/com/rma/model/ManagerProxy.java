/*
 * Stand-in for the desktop framework's manager proxy (the application's part, plain): one entry of
 * a project's managers' list (type, name, file); the manager itself is read from its file when
 * first asked for.
 */
package com.rma.model;

import com.rma.io.RmaFile;

public class ManagerProxy
{
    private final Project _project;
    private final String _type;
    private final String _name;
    private final RmaFile _file;
    private Manager _manager;

    ManagerProxy(Project project, String type, String name, RmaFile file)
    {
        _project = project;
        _type = type;
        _name = name;
        _file = file;
    }

    ManagerProxy(Manager manager)
    {
        this(manager.getProject(), manager.getClass().getName(), manager.getName(), manager.getFile());
        _manager = manager;
    }

    public String getName()
    {
        return _manager != null ? _manager.getName() : _name;
    }

    public String getDescription()
    {
        Manager m = getManager();
        return m == null ? "" : m.getDescription();
    }

    public RmaFile getFile()
    {
        return _manager != null ? _manager.getFile() : _file;
    }

    String getType()
    {
        return _type;
    }

    /**
     * The manager's class, or null where it cannot be found.
     */
    Class<?> getManagerClass()
    {
        try
        {
            return Class.forName(_type);
        }
        catch(ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
     * The manager, read from its file on first use (a class with a no-argument constructor).
     */
    public Manager getManager()
    {
        if(_manager == null)
        {
            try
            {
                Manager m = (Manager)getManagerClass().getDeclaredConstructor().newInstance();
                m.setName(_name);
                m.setFile(_file);
                m.setProject(_project);
                m.loadData();
                _manager = m;
            }
            catch(ReflectiveOperationException | RuntimeException e)
            {
                System.out.println("ManagerProxy: cannot load " + _type + " " + _name + ": " + e);
            }
        }
        return _manager;
    }

    void setManager(Manager manager)
    {
        _manager = manager;
    }

    /**
     * True for this very manager, or one of the same type kept in the same file.
     */
    boolean holds(Manager manager)
    {
        return manager == _manager || (manager.getClass().getName().equals(_type) && manager.getFile() != null
            && manager.getFile().getAbsoluteFile().toPath().normalize().equals(getFile().getAbsoluteFile().toPath().normalize()));
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
