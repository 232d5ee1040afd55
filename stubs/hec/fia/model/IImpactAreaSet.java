/*
 * Stand-in for the application's impact area set interface (plain).
 */
package hec.fia.model;

import java.util.List;

public interface IImpactAreaSet
{
    ImpactArea findImpactRegion(String name);

    List<ImpactArea> getImpactRegionVector();
}
