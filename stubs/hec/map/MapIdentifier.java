/*
 * Stand-in for the map library's map identifier (plain): a map's name and file; two identifiers
 * with the same name and file are the same map.
 */
package hec.map;

import com.rma.io.RmaFile;

import java.util.Objects;

public class MapIdentifier
{
    private final String _name;
    private final RmaFile _file;

    public MapIdentifier(String name, RmaFile file)
    {
        _name = name;
        _file = file;
    }

    public String getName()
    {
        return _name;
    }

    public RmaFile getFile()
    {
        return _file;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof MapIdentifier && Objects.equals(_name, ((MapIdentifier)o)._name)
            && Objects.equals(_file.getAbsoluteFile().toPath().normalize(), ((MapIdentifier)o)._file.getAbsoluteFile().toPath().normalize());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_name, _file.getAbsoluteFile().toPath().normalize());
    }
}
