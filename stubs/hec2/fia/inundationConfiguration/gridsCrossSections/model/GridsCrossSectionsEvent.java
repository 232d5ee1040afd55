/*
 * Stand-in for the application's event of a grids-and-cross-sections inundation configuration
 * (plain): a grid event, kept the same way.
 */
package hec2.fia.inundationConfiguration.gridsCrossSections.model;

import hec2.fia.inundationConfiguration.grids.model.GridEvent;

public class GridsCrossSectionsEvent extends GridEvent
{
}
