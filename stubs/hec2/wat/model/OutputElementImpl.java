/*
 * Stand-in for the host's output element (plain): a report entry with its name, plugin and command.
 */
package hec2.wat.model;

import hec2.map.GraphicElement;
import hec2.plugin.action.OutputElement;
import hec2.plugin.model.ModelAlternative;

public class OutputElementImpl implements OutputElement
{
    private final String _name;
    private final String _pluginName;
    private final String _command;
    private GraphicElement _graphicElement;
    private ModelAlternative _modelAlternative;

    public OutputElementImpl(String name, String pluginName, String command)
    {
        _name = name;
        _pluginName = pluginName;
        _command = command;
    }

    public String getName()
    {
        return _name;
    }

    @Override
    public String getCommand()
    {
        return _command;
    }

    @Override
    public GraphicElement getGraphicElement()
    {
        return _graphicElement;
    }

    public void setGraphicElement(GraphicElement graphicElement)
    {
        _graphicElement = graphicElement;
    }

    @Override
    public ModelAlternative getModelAlternative()
    {
        return _modelAlternative;
    }

    public void setModelAlternative(ModelAlternative modelAlternative)
    {
        _modelAlternative = modelAlternative;
    }
}
