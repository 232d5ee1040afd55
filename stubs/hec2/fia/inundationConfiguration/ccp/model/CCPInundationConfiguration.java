/*
 * Stand-in for the application's computation-points inundation configuration (plain): DSS time
 * series at the watershed's computation points, e.g.
 *   kind=ccp
 *   name=Flood1
 *   watershedConfiguration=../Watershed.wc
 *   ePart=1HOUR
 */
package hec2.fia.inundationConfiguration.ccp.model;

import hec2.fia.inundationConfiguration.model.AbstractDssInundationConfiguration;

public class CCPInundationConfiguration extends AbstractDssInundationConfiguration
{
    public static final String KIND = "ccp";

    public CCPInundationConfiguration()
    {
        super(KIND);
    }
}
