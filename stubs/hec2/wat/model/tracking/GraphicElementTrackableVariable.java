/*
 * Stand-in for the host's trackable variable of one map element (plain).
 */
package hec2.wat.model.tracking;

import hec2.map.GraphicElement;

public interface GraphicElementTrackableVariable
{
    GraphicElement getGraphicElement();
}
