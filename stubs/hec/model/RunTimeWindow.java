/*
 * Stand-in for the host's run time window (plain): start, end and lookback time of a compute, the
 * start as a date text, and the time step.
 */
package hec.model;

import hec.heclib.util.HecTime;

import java.io.Serializable;

public class RunTimeWindow implements Serializable
{
    private HecTime _startTime;
    private HecTime _endTime;
    private HecTime _lookbackTime;
    private String _startDateString;
    private String _timeStep;

    public RunTimeWindow(HecTime startTime, HecTime endTime, HecTime lookbackTime, String timeStep)
    {
        _startTime = startTime;
        _endTime = endTime;
        _lookbackTime = lookbackTime;
        _startDateString = startTime.toString().split(" ")[0];
        _timeStep = timeStep;
    }

    public HecTime getStartTime()
    {
        return _startTime;
    }

    public HecTime getEndTime()
    {
        return _endTime;
    }

    public HecTime getLookbackTime()
    {
        return _lookbackTime;
    }

    public String getStartDateString()
    {
        return _startDateString;
    }

    public String getTimeStep()
    {
        return _timeStep;
    }
}
