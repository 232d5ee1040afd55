/*
 * Replacement for the DSS library's pathname (working): the six parts of "/A/B/C/D/E/F/".
 */
package hec.heclib.dss;

public class DSSPathname
{
    private final String[] _parts = {"", "", "", "", "", ""};

    public DSSPathname()
    {
    }

    /**
     * Takes the parts of a "/A/B/C/D/E/F/" pathname; missing parts stay empty.
     */
    public DSSPathname(String pathname)
    {
        String p = pathname.startsWith("/") ? pathname.substring(1) : pathname;
        String[] parts = p.split("/", -1);
        for(int i = 0; i < parts.length && i < 6; i++)
            _parts[i] = parts[i];
    }

    public String getPathname()
    {
        return "/" + String.join("/", _parts) + "/";
    }

    public String pathname()
    {
        return getPathname();
    }

    /** The pathname, as getPathname(). */
    @Override
    public String toString()
    {
        return getPathname();
    }

    public String aPart()
    {
        return _parts[0];
    }

    public String bPart()
    {
        return _parts[1];
    }

    public String cPart()
    {
        return _parts[2];
    }

    public String dPart()
    {
        return _parts[3];
    }

    public String ePart()
    {
        return _parts[4];
    }

    public String fPart()
    {
        return _parts[5];
    }

    public void setAPart(String part)
    {
        _parts[0] = part;
    }

    public void setBPart(String part)
    {
        _parts[1] = part;
    }

    public void setCPart(String part)
    {
        _parts[2] = part;
    }

    public void setEPart(String part)
    {
        _parts[4] = part;
    }

    public void setFPart(String part)
    {
        _parts[5] = part;
    }
}
