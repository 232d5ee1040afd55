/*
 * Stand-in for the application's grids-and-cross-sections inundation configuration (plain):
 * the grids it uses with one event per F part (as in a grids configuration) and DSS time series
 * at the watershed's cross sections, e.g.
 *   kind=gridsCrossSections
 *   name=Flood1
 *   watershedConfiguration=../Watershed.wc
 *   ePart=1HOUR
 *   grids=inundation
 *   event.0.name=grp:FIA:Plan1
 *   event.0.inundation=/run/depth.tif
 */
package hec2.fia.inundationConfiguration.gridsCrossSections.model;

import hec2.fia.inundationConfiguration.grids.model.GridEvent;
import hec2.fia.inundationConfiguration.grids.model.GridEventList;
import hec2.fia.inundationConfiguration.model.AbstractDssInundationConfiguration;

import java.util.Properties;

public class GridsCrossSectionsInundationConfiguration extends AbstractDssInundationConfiguration
{
    public static final String KIND = "gridsCrossSections";
    private final GridEventList<GridsCrossSectionsEvent> _events = new GridEventList<>(GridsCrossSectionsEvent::new);

    public GridsCrossSectionsInundationConfiguration()
    {
        super(KIND);
    }

    public boolean useInundationGrid()
    {
        return _events.uses(GridEvent.INUNDATION);
    }

    public boolean useDepthVelocityGrid()
    {
        return _events.uses(GridEvent.DEPTH_VELOCITY);
    }

    public boolean useAgricultureArrival()
    {
        return _events.uses(GridEvent.AGRICULTURE_ARRIVAL);
    }

    public boolean useAgricultureDuration()
    {
        return _events.uses(GridEvent.AGRICULTURE_DURATION);
    }

    public boolean useLifeLossArrival()
    {
        return _events.uses(GridEvent.LIFE_LOSS_ARRIVAL);
    }

    public boolean useLifeLossDuration()
    {
        return _events.uses(GridEvent.LIFE_LOSS_DURATION);
    }

    public GridsCrossSectionsEvent getEvent(String name)
    {
        return _events.getEvent(name);
    }

    public void saveEvent(GridsCrossSectionsEvent event)
    {
        _events.saveEvent(event);
    }

    public void deleteEvent(GridsCrossSectionsEvent event)
    {
        _events.deleteEvent(event);
    }

    @Override
    protected void readProperties(Properties props)
    {
        super.readProperties(props);
        _events.read(props);
    }

    @Override
    protected void writeProperties(Properties props)
    {
        super.writeProperties(props);
        _events.write(props);
    }
}
