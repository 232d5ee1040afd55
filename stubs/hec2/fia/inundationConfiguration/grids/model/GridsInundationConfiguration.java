/*
 * Stand-in for the application's grids inundation configuration (plain): the grids it uses and
 * one event per F part with each grid's file, e.g.
 *   kind=grids
 *   name=Flood1
 *   grids=inundation,depthVelocity
 *   event.0.name=grp:FIA:Plan1
 *   event.0.inundation=/run/depth.tif
 */
package hec2.fia.inundationConfiguration.grids.model;

import hec2.fia.inundationConfiguration.model.InundationConfiguration;

import java.util.Properties;

public class GridsInundationConfiguration extends InundationConfiguration
{
    public static final String KIND = "grids";
    private final GridEventList<GridEvent> _events = new GridEventList<>(GridEvent::new);

    public GridsInundationConfiguration()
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

    public GridEvent getEvent(String name)
    {
        return _events.getEvent(name);
    }

    public void saveEvent(GridEvent event)
    {
        _events.saveEvent(event);
    }

    public void deleteEvent(GridEvent event)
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
