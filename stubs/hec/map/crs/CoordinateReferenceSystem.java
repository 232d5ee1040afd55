/*
 * Stand-in for the map library's coordinate reference system (plain): the definition text it is
 * given (the project's projection file).
 */
package hec.map.crs;

import java.io.Serializable;

public class CoordinateReferenceSystem implements Serializable
{
    private final String _definition;

    public CoordinateReferenceSystem(String definition)
    {
        _definition = definition;
    }
}
