/*
 * Stand-in for the map library's world point (plain): an easting and a northing.
 */
package hec.map;

import java.io.Serializable;

public class WorldPt implements Serializable
{
    public double e;
    public double n;

    public WorldPt(double e, double n)
    {
        this.e = e;
        this.n = n;
    }
}
