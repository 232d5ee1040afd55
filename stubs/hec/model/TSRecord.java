/*
 * Stand-in for the library's time-series record (plain): name, parameter, DSS file and pathname.
 */
package hec.model;

public class TSRecord extends AbstractTSRecord
{
    private final String _name;
    private final String _paramName;
    private String _dssFilename;
    private String[] _dssParts;

    public TSRecord(String name, String paramName)
    {
        _name = name;
        _paramName = paramName;
    }

    public String getName()
    {
        return _name;
    }

    public String getParamName()
    {
        return _paramName;
    }

    public String getDSSFilename()
    {
        return _dssFilename;
    }

    public void setDSSFilename(String dssFilename)
    {
        _dssFilename = dssFilename;
    }

    /**
     * "/A/B/C/D/E/F/", or null where no pathname is set.
     */
    public String getDSSPathname()
    {
        return _dssParts == null ? null : "/" + String.join("/", _dssParts) + "/";
    }

    /**
     * The six parts A..F.
     */
    public void setDSSPathname(String[] parts)
    {
        _dssParts = parts.clone();
    }
}
