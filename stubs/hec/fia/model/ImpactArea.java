/*
 * Stand-in for the application's impact area (plain): a name and its region.
 */
package hec.fia.model;

import hec.map.WorldRegion;

public class ImpactArea
{
    private final String _name;
    private final WorldRegion _region;

    public ImpactArea(String name, WorldRegion region)
    {
        _name = name;
        _region = region;
    }

    public String getName()
    {
        return _name;
    }

    public WorldRegion getRegion()
    {
        return _region;
    }
}
