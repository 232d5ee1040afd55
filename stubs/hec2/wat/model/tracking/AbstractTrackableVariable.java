/*
 * Stand-in for the host's trackable variable (plain): a named value of a plugin with its
 * description, parameter id and units.
 */
package hec2.wat.model.tracking;

import java.io.Serializable;

public abstract class AbstractTrackableVariable<T> implements Serializable
{
    private String _name;
    private String _plugin;
    private String _description;
    private int _paramId;
    private String _units;
    private T _value;

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getPlugin()
    {
        return _plugin;
    }

    public void setPlugin(String plugin)
    {
        _plugin = plugin;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public void setParamId(int paramId)
    {
        _paramId = paramId;
    }

    public void setUnits(String units)
    {
        _units = units;
    }

    public T getValue()
    {
        return _value;
    }

    public void setValue(T value)
    {
        _value = value;
    }
}
