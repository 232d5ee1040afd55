/*
 * Stand-in for the desktop framework's map window (plain): a window inside the application frame
 * holding a map panel and the managers the map shows.
 */
package com.rma.client;

import com.rma.model.Manager;
import hec.map.MapPanel;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JInternalFrame;

public class MapSchematic extends JInternalFrame
{
    private final MapPanel _mapPanel = new MapPanel();
    private final List<Manager> _managers = new ArrayList<>();

    public MapSchematic(String title)
    {
        super(title, true, false, true, true);
        add(_mapPanel);
        setSize(400, 300);
        setVisible(true);
    }

    public MapPanel getMapPanel()
    {
        return _mapPanel;
    }

    public List<Manager> getManagers()
    {
        return _managers;
    }
}
