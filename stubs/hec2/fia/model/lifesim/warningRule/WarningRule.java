/*
 * Stand-in for the application's warning rule (plain): a named rule of one inundation
 * configuration whose conditional holds time-series conditionals.
 */
package hec2.fia.model.lifesim.warningRule;

import hec.model.Conditional;

public class WarningRule
{
    private final String _name;
    private final String _inundationConfigurationName;
    private final Conditional _conditional;

    public WarningRule(String name, String inundationConfigurationName, Conditional conditional)
    {
        _name = name;
        _inundationConfigurationName = inundationConfigurationName;
        _conditional = conditional;
    }

    String getName()
    {
        return _name;
    }

    public String getInundationConfigurationName()
    {
        return _inundationConfigurationName;
    }

    public Conditional getConditional()
    {
        return _conditional;
    }
}
