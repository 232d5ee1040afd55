/*
 * Replacement for the map library's selection event (working): the map elements of one selection.
 */
package hec.map.selection;

import hec2.map.GraphicElement;

import java.io.Serializable;
import java.util.List;

public class GraphicElementSelectionEvent implements Serializable
{
    private final List<GraphicElement> _elements;

    public GraphicElementSelectionEvent(List<GraphicElement> elements)
    {
        _elements = elements;
    }

    public List<GraphicElement> getElements()
    {
        return _elements;
    }
}
