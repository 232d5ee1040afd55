/*
 * Stand-in for the grids part of the application's grid-based inundation configurations
 * (plain): the grids the configuration uses (key "grids", a comma-separated list of grid
 * names of GridEvent) and its events.
 */
package hec2.fia.inundationConfiguration.grids.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;

public class GridEventList<E extends GridEvent>
{
    private final Supplier<E> _factory;
    private final Set<String> _grids = new LinkedHashSet<>();
    private final List<E> _events = new ArrayList<>();

    public GridEventList(Supplier<E> factory)
    {
        _factory = factory;
    }

    public boolean uses(String grid)
    {
        return _grids.contains(grid);
    }

    public E getEvent(String name)
    {
        for(E event : _events)
        {
            if(event.getName() != null && event.getName().equals(name))
                return event;
        }
        return null;
    }

    /**
     * Adds the event, or replaces the one of the same name.
     */
    public void saveEvent(E event)
    {
        E old = getEvent(event.getName());
        if(old != null)
            _events.set(_events.indexOf(old), event);
        else
            _events.add(event);
    }

    public void deleteEvent(E event)
    {
        _events.remove(event);
    }

    public void read(Properties props)
    {
        _grids.clear();
        _events.clear();
        for(String grid : props.getProperty("grids", "").split(","))
        {
            if(!grid.trim().isEmpty())
                _grids.add(grid.trim());
        }
        for(int i = 0; props.getProperty("event." + i + ".name") != null; i++)
        {
            E event = _factory.get();
            event.read(props, "event." + i + ".");
            _events.add(event);
        }
    }

    public void write(Properties props)
    {
        props.setProperty("grids", String.join(",", _grids));
        for(int i = 0; i < _events.size(); i++)
            _events.get(i).write(props, "event." + i + ".");
    }
}
