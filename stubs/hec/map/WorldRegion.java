/*
 * Stand-in for the map library's world region (plain): its points, in order.
 */
package hec.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorldRegion implements Serializable
{
    public List<WorldPt> pts = new ArrayList<>();
}
