/*
 * Stand-in for the host's edit action (plain): an editor entry with its name, plugin and command,
 * and whether it needs a model alternative.
 */
package hec2.wat.ui;

import hec2.plugin.action.EditAction;

public class EditActionImpl implements EditAction
{
    private final String _name;
    private final String _pluginName;
    private final String _command;
    private boolean _needsModelAlt;

    public EditActionImpl(String name, String pluginName, String command)
    {
        _name = name;
        _pluginName = pluginName;
        _command = command;
    }

    @Override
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
    public boolean needsModelAlt()
    {
        return _needsModelAlt;
    }

    @Override
    public void setNeedsModelAlt(boolean needsModelAlt)
    {
        _needsModelAlt = needsModelAlt;
    }
}
