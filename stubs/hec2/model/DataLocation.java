/*
 * Stand-in for the host's data location (plain): a named input or output of a model alternative,
 * with its DSS path and its link to an upstream model's location.
 */
package hec2.model;

import hec2.plugin.model.ModelAlternative;

import java.io.Serializable;

public class DataLocation implements Serializable
{
    private ModelAlternative _modelAlternative;
    private String _name;
    private String _parameter;
    private String _dssPath;
    private String _modelToLinkTo;
    private int _prevModelIndex;
    private DataLocation _downstreamLocation;

    public DataLocation(ModelAlternative modelAlt, String name, String parameter)
    {
        _modelAlternative = modelAlt;
        _name = name;
        _parameter = parameter;
    }

    public void setModelAlternative(ModelAlternative modelAlt)
    {
        _modelAlternative = modelAlt;
    }

    public String getName()
    {
        return _name;
    }

    public String getParameter()
    {
        return _parameter;
    }

    public void setParameter(String parameter)
    {
        _parameter = parameter;
    }

    public String getDssPath()
    {
        return _dssPath;
    }

    public void setDssPath(String dssPath)
    {
        _dssPath = dssPath;
    }

    public String getModelToLinkTo()
    {
        return _modelToLinkTo;
    }

    public void setModelToLinkTo(String modelToLinkTo)
    {
        _modelToLinkTo = modelToLinkTo;
    }

    public int getPrevModelIndex()
    {
        return _prevModelIndex;
    }

    public void setPrevModelIndex(int prevModelIndex)
    {
        _prevModelIndex = prevModelIndex;
    }

    public DataLocation getDownStreamLocation()
    {
        return _downstreamLocation;
    }

    public void setDownstreamLocation(DataLocation downstreamLocation)
    {
        _downstreamLocation = downstreamLocation;
    }
}
