/*
 * Stand-in for the application's cross-sections inundation configuration (plain): DSS time
 * series at the watershed's cross sections, e.g.
 *   kind=crossSections
 *   name=Flood1
 *   watershedConfiguration=../Watershed.wc
 *   ePart=1HOUR
 */
package hec2.fia.inundationConfiguration.crossSections.model;

import hec2.fia.inundationConfiguration.model.AbstractDssInundationConfiguration;

public class CrossSectionsInundationConfiguration extends AbstractDssInundationConfiguration
{
    public static final String KIND = "crossSections";

    public CrossSectionsInundationConfiguration()
    {
        super(KIND);
    }
}
