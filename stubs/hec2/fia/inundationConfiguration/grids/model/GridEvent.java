/*
 * Stand-in for the application's grid event of an inundation configuration (plain): a name and
 * the path of each grid it uses, kept in the configuration's properties as
 * event.<n>.name and event.<n>.<grid> (grid names below).
 */
package hec2.fia.inundationConfiguration.grids.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class GridEvent
{
    public static final String INUNDATION = "inundation";
    public static final String DEPTH_VELOCITY = "depthVelocity";
    public static final String AGRICULTURE_ARRIVAL = "agricultureArrival";
    public static final String AGRICULTURE_DURATION = "agricultureDuration";
    public static final String LIFE_LOSS_ARRIVAL = "lifeLossArrival";
    public static final String LIFE_LOSS_DURATION = "lifeLossDuration";
    private static final String[] GRIDS = {INUNDATION, DEPTH_VELOCITY, AGRICULTURE_ARRIVAL,
        AGRICULTURE_DURATION, LIFE_LOSS_ARRIVAL, LIFE_LOSS_DURATION};

    private String _name;
    private final Map<String, String> _gridPaths = new LinkedHashMap<>();

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void setInundationGridPath(String path)
    {
        _gridPaths.put(INUNDATION, path);
    }

    public void setDepthVelocityGridPath(String path)
    {
        _gridPaths.put(DEPTH_VELOCITY, path);
    }

    public void setAgricultureArrivalGridPath(String path)
    {
        _gridPaths.put(AGRICULTURE_ARRIVAL, path);
    }

    public void setAgricultureDurationGridPath(String path)
    {
        _gridPaths.put(AGRICULTURE_DURATION, path);
    }

    public void setLifeLossArrivalGridPath(String path)
    {
        _gridPaths.put(LIFE_LOSS_ARRIVAL, path);
    }

    public void setLifeLossDurationGridPath(String path)
    {
        _gridPaths.put(LIFE_LOSS_DURATION, path);
    }

    void read(Properties props, String prefix)
    {
        _name = props.getProperty(prefix + "name");
        for(String grid : GRIDS)
        {
            if(props.getProperty(prefix + grid) != null)
                _gridPaths.put(grid, props.getProperty(prefix + grid));
        }
    }

    void write(Properties props, String prefix)
    {
        props.setProperty(prefix + "name", _name);
        for(Map.Entry<String, String> e : _gridPaths.entrySet())
        {
            if(e.getValue() != null)
                props.setProperty(prefix + e.getKey(), e.getValue());
        }
    }
}
