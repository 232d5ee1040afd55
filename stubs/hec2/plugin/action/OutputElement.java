/*
 * Stand-in for the host's output element (plain): an output report that a plugin offers, named by
 * its command, with the model alternative and map element it is shown for.
 */
package hec2.plugin.action;

import hec2.map.GraphicElement;
import hec2.plugin.model.ModelAlternative;

import java.io.Serializable;

public interface OutputElement extends Serializable
{
    String getCommand();

    GraphicElement getGraphicElement();

    ModelAlternative getModelAlternative();
}
