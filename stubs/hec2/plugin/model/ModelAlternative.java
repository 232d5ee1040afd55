/*
 * Stand-in for the host's model alternative (plain): one alternative of a plugin's program, with
 * its file, run directory, F part, compute options and dynamic linkages.
 */
package hec2.plugin.model;

import hec2.plugin.DynamicLinkage;

import java.io.Serializable;
import java.util.List;

public class ModelAlternative implements Serializable
{
    private String _name;
    private String _description;
    private String _filename;
    private String _program;
    private String _runDirectory;
    private String _fpart;
    private ComputeOptions _computeOptions;
    private List<DynamicLinkage> _dynamicLinkages;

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

    public String getFilename()
    {
        return _filename;
    }

    public void setFilename(String filename)
    {
        _filename = filename;
    }

    public String getProgram()
    {
        return _program;
    }

    public void setProgram(String program)
    {
        _program = program;
    }

    public String getRunDirectory()
    {
        return _runDirectory;
    }

    public String getFpart()
    {
        return _fpart;
    }

    public ComputeOptions getComputeOptions()
    {
        return _computeOptions;
    }

    public List<DynamicLinkage> getDynamicLinkages()
    {
        return _dynamicLinkages;
    }

    @Override
    public String toString()
    {
        return _name;
    }

    public void setRunDirectory(String value)
    {
        _runDirectory = value;
    }

    public void setFpart(String value)
    {
        _fpart = value;
    }

    public void setComputeOptions(ComputeOptions value)
    {
        _computeOptions = value;
    }

    public void setDynamicLinkages(List<DynamicLinkage> value)
    {
        _dynamicLinkages = value;
    }
}
