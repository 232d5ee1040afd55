/*
 * Stand-in for the application's structure (plain): one row of a structure inventory's CSV.
 */
package hec2.fia.model;

import hec.model.DataObject;

public class Structure extends DataObject implements IStructure
{
    private final double _x;
    private final double _y;
    private final double _foundationHeight;

    public Structure(long id, String name, double x, double y, double foundationHeight)
    {
        super(id, name);
        _x = x;
        _y = y;
        _foundationHeight = foundationHeight;
    }

    public double getX()
    {
        return _x;
    }

    public double getY()
    {
        return _y;
    }

    public double getFoundationHeight()
    {
        return _foundationHeight;
    }
}
