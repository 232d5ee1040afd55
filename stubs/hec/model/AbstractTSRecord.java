/*
 * Stand-in for the library's time-series record base (plain): splits DSS pathnames.
 */
package hec.model;

public abstract class AbstractTSRecord
{
    /**
     * "/A/B/C/D/E/F/" gives its six parts A..F; a missing part is "".
     */
    public static String[] parseDssPath(String path)
    {
        String p = path.startsWith("/") ? path.substring(1) : path;
        String[] split = p.split("/", -1);
        String[] parts = new String[6];
        for(int i = 0; i < 6; i++)
            parts[i] = i < split.length ? split[i] : "";
        return parts;
    }
}
