/*
 * Stand-in for the application's simulation entry (plain): one alternative run with its time
 * window, event and DSS record, kept in the simulation's properties as alternative.<n>.<key>.
 */
package hec2.fia.simulation.model;

import com.rma.io.RmaFile;

import java.util.Properties;

public class AlternativeRecord
{
    private RmaFile _alternativeFile;
    private String _alternativeName;
    private RmaFile _timeWindowFile;
    private String _timeWindowName;
    private String _eventName;
    private String _dssRecord;

    public void setAlternativeFile(RmaFile file)
    {
        _alternativeFile = file;
    }

    public void setAlternativeName(String name)
    {
        _alternativeName = name;
    }

    public void setTimeWindowFile(RmaFile file)
    {
        _timeWindowFile = file;
    }

    public void setTimeWindowName(String name)
    {
        _timeWindowName = name;
    }

    public void setEventName(String name)
    {
        _eventName = name;
    }

    public void setDssRecord(String dssRecord)
    {
        _dssRecord = dssRecord;
    }

    String getAlternativeName()
    {
        return _alternativeName;
    }

    String getEventName()
    {
        return _eventName;
    }

    void read(Properties props, String prefix)
    {
        String file = props.getProperty(prefix + "alternativeFile");
        _alternativeFile = file == null ? null : new RmaFile(file);
        _alternativeName = props.getProperty(prefix + "alternative");
        file = props.getProperty(prefix + "timeWindowFile");
        _timeWindowFile = file == null ? null : new RmaFile(file);
        _timeWindowName = props.getProperty(prefix + "timeWindow");
        _eventName = props.getProperty(prefix + "event");
        _dssRecord = props.getProperty(prefix + "dssRecord");
    }

    void write(Properties props, String prefix)
    {
        put(props, prefix + "alternativeFile", _alternativeFile == null ? null : _alternativeFile.getPath());
        put(props, prefix + "alternative", _alternativeName);
        put(props, prefix + "timeWindowFile", _timeWindowFile == null ? null : _timeWindowFile.getPath());
        put(props, prefix + "timeWindow", _timeWindowName);
        put(props, prefix + "event", _eventName);
        put(props, prefix + "dssRecord", _dssRecord);
    }

    private static void put(Properties props, String key, String value)
    {
        if(value != null)
            props.setProperty(key, value);
    }
}
