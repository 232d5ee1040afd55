/*
 * Stand-in for the host's file data location (plain): a data location kept in a file, not in DSS.
 */
package hec2.model;

import hec2.plugin.model.ModelAlternative;

public class FileDataLocation extends DataLocation
{
    private String _filename;

    public FileDataLocation(ModelAlternative modelAlt, String name, String parameter)
    {
        super(modelAlt, name, parameter);
    }

    public String getFilename()
    {
        return _filename;
    }

    public void setFilename(String filename)
    {
        _filename = filename;
    }
}
