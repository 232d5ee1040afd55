/*
 * Stand-in for the library's data object (plain): an id and a name.
 */
package hec.model;

public class DataObject
{
    private final long _id;
    private final String _name;

    public DataObject(long id, String name)
    {
        _id = id;
        _name = name;
    }

    public long getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }

    @Override
    public String toString()
    {
        return _name;
    }
}
