/*
 * Stand-in for the application's inundation configuration (plain): a properties file with its
 * kind, name and watershed configuration (relative to the file's folder or absolute); each
 * kind adds its own keys. InundationConfigurationLoader reads it.
 */
package hec2.fia.inundationConfiguration.model;

import com.rma.io.RmaFile;
import com.rma.model.Manager;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import java.util.Properties;

public abstract class InundationConfiguration extends Manager implements Lookup.Provider
{
    private final String _kind;
    private String _watershedConfiguration;

    protected InundationConfiguration(String kind)
    {
        _kind = kind;
    }

    @Override
    public Lookup getLookup()
    {
        return Lookups.singleton(this);
    }

    public RmaFile getWatershedConfigurationPath()
    {
        return resolve(_watershedConfiguration);
    }

    @Override
    protected void readProperties(Properties props)
    {
        _watershedConfiguration = props.getProperty("watershedConfiguration");
    }

    @Override
    protected void writeProperties(Properties props)
    {
        props.setProperty("kind", _kind);
        if(_watershedConfiguration != null)
            props.setProperty("watershedConfiguration", _watershedConfiguration);
    }
}
