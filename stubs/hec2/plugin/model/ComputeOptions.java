/*
 * Stand-in for the host's compute options of a model alternative (plain): run directory, run time
 * window, simulation name, DSS file and F part of one compute.
 */
package hec2.plugin.model;

import hec.model.RunTimeWindow;

import java.io.Serializable;

public class ComputeOptions implements Serializable
{
    private String _runDirectory;
    private RunTimeWindow _runTimeWindow;
    private String _simulationName;
    private String _dssFilename;
    private String _fpart;

    public String getRunDirectory()
    {
        return _runDirectory;
    }

    public RunTimeWindow getRunTimeWindow()
    {
        return _runTimeWindow;
    }

    public String getSimulationName()
    {
        return _simulationName;
    }

    public String getDssFilename()
    {
        return _dssFilename;
    }

    public String getFpart()
    {
        return _fpart;
    }

    public void setRunDirectory(String value)
    {
        _runDirectory = value;
    }

    public void setRunTimeWindow(RunTimeWindow value)
    {
        _runTimeWindow = value;
    }

    public void setSimulationName(String value)
    {
        _simulationName = value;
    }

    public void setDssFilename(String value)
    {
        _dssFilename = value;
    }

    public void setFpart(String value)
    {
        _fpart = value;
    }
}
