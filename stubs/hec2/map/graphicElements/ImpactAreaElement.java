/*
 * Stand-in for the host's impact area map element (plain): one impact area and its region.
 */
package hec2.map.graphicElements;

import hec.map.WorldRegion;
import hec2.map.GraphicElement;

public class ImpactAreaElement extends GraphicElement
{
    private WorldRegion _region;

    public void setRegion(WorldRegion region)
    {
        _region = region;
    }
}
