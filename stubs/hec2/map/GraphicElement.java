/*
 * Stand-in for the host's map element (plain): something a plugin draws on the host's map, with
 * its name, drawing priority, program and model alternative.
 */
package hec2.map;

import hec2.plugin.model.ModelAlternative;

import java.io.Serializable;

public class GraphicElement implements Serializable
{
    private String _name;
    private int _priority;
    private String _programName;
    private ModelAlternative _modelAlternative;

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void setPriority(int priority)
    {
        _priority = priority;
    }

    public void setProgramName(String programName)
    {
        _programName = programName;
    }

    public ModelAlternative getModelAlternative()
    {
        return _modelAlternative;
    }

    public void setModelAlternative(ModelAlternative modelAlt)
    {
        _modelAlternative = modelAlt;
    }
}
