/*
 * Stand-in for the application's time window (plain): start, end and lookback times, kept as the
 * times' text under startTime, endTime and lookbackTime.
 */
package hec2.fia.model;

import com.rma.model.Manager;

import hec.heclib.util.HecTime;

import java.util.Properties;

public class TimeWindow extends Manager
{
    public static final String EXTENSION = "tw";

    private HecTime _startTime;
    private HecTime _endTime;
    private HecTime _lookbackTime;

    public void setStartTime(HecTime time)
    {
        _startTime = time;
    }

    public void setEndTIme(HecTime time)
    {
        _endTime = time;
    }

    public void setLookbackTime(HecTime time)
    {
        _lookbackTime = time;
    }

    @Override
    protected void readProperties(Properties props)
    {
        _startTime = timeOf(props.getProperty("startTime"));
        _endTime = timeOf(props.getProperty("endTime"));
        _lookbackTime = timeOf(props.getProperty("lookbackTime"));
    }

    @Override
    protected void writeProperties(Properties props)
    {
        if(_startTime != null)
            props.setProperty("startTime", _startTime.toString());
        if(_endTime != null)
            props.setProperty("endTime", _endTime.toString());
        if(_lookbackTime != null)
            props.setProperty("lookbackTime", _lookbackTime.toString());
    }

    private static HecTime timeOf(String text)
    {
        return text == null ? null : new HecTime(text);
    }
}
