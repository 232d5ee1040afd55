/*
 * Stand-in for the application's structure groups (plain): the project keeps them in one manager
 * named NAME, whose properties file lists group.N=<id>,<name> for N = 1, 2, ... in order.
 */
package hec2.fia.model;

import com.rma.model.Manager;

import hec.model.DataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StructureGroupManager extends Manager
{
    public static final String NAME = "Structure Groups";

    private final List<DataObject> _groups = new ArrayList<>();

    public DataObject[] getObjects()
    {
        return _groups.toArray(new DataObject[0]);
    }

    @Override
    protected void readProperties(Properties props)
    {
        _groups.clear();
        for(int i = 1; props.containsKey("group." + i); i++)
        {
            String value = props.getProperty("group." + i);
            int comma = value.indexOf(',');
            _groups.add(new DataObject(Long.parseLong(value.substring(0, comma).trim()), value.substring(comma + 1).trim()));
        }
    }

    @Override
    protected void writeProperties(Properties props)
    {
        for(int i = 0; i < _groups.size(); i++)
            props.setProperty("group." + (i + 1), _groups.get(i).getId() + "," + _groups.get(i).getName());
    }
}
