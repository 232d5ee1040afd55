/*
 * Stand-in for the application's time-series conditional of a warning rule (plain): a location
 * and the A, B and C parts of the DSS time series it reads.
 */
package hec2.fia.model.lifesim;

public class TimeSeriesConditional
{
    private String _location;
    private String _aPart;
    private String _bPart;
    private String _cPart;

    public String getLocation()
    {
        return _location;
    }

    public void setLocation(String location)
    {
        _location = location;
    }

    public String getAPart()
    {
        return _aPart;
    }

    public void setAPart(String aPart)
    {
        _aPart = aPart;
    }

    public String getBPart()
    {
        return _bPart;
    }

    public void setBPart(String bPart)
    {
        _bPart = bPart;
    }

    public String getCPart()
    {
        return _cPart;
    }

    public void setCPart(String cPart)
    {
        _cPart = cPart;
    }
}
