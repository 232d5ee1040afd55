/*
 * Stand-in for the application's warning issuance scenario (plain): a manager whose properties
 * file names its warning rules file (relative to the manager's folder or absolute), e.g.
 *   name=Warnings
 *   warningRules=Warnings.csv
 */
package hec2.fia.warningissuance.model;

import com.rma.model.Manager;
import hec2.fia.model.lifesim.warningRule.WarningRuleRepository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

public class WarningIssuanceManager extends Manager
{
    private String _warningRules;
    private WarningRuleRepository _repository;

    public WarningRuleRepository getWarningRuleRepository()
    {
        return _repository;
    }

    /**
     * Saves the properties and then the warning rules.
     */
    @Override
    public boolean saveData()
    {
        if(!super.saveData())
            return false;
        try
        {
            _repository.save();
            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    @Override
    protected void readProperties(Properties props)
    {
        _warningRules = props.getProperty("warningRules");
        _repository = new WarningRuleRepository(resolve(_warningRules));
        try
        {
            _repository.load();
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected void writeProperties(Properties props)
    {
        props.setProperty("warningRules", _warningRules);
    }
}
