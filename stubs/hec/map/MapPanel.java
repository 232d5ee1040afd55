/*
 * Stand-in for the map library's map panel (plain): an empty panel; painting the map repaints it.
 */
package hec.map;

import javax.swing.JPanel;

public class MapPanel extends JPanel
{
    public void paintMap()
    {
        repaint();
    }
}
