/*
 * Stand-in for the host's save flag variable of one map element (plain).
 */
package hec2.wat.model.tracking;

import hec2.map.GraphicElement;

public class GraphicElementSaveFlagVariable extends SaveFlagVariable implements GraphicElementTrackableVariable
{
    private final GraphicElement _graphicElement;

    public GraphicElementSaveFlagVariable(GraphicElement graphicElement)
    {
        _graphicElement = graphicElement;
    }

    @Override
    public GraphicElement getGraphicElement()
    {
        return _graphicElement;
    }
}
