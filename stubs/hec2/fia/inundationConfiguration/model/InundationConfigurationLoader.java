/*
 * Stand-in for the application's inundation configuration loader (plain): reads a
 * configuration's properties file and returns the class its "kind" names: grids,
 * gridsCrossSections, crossSections or ccp.
 */
package hec2.fia.inundationConfiguration.model;

import com.rma.io.RmaFile;
import hec2.fia.inundationConfiguration.ccp.model.CCPInundationConfiguration;
import hec2.fia.inundationConfiguration.crossSections.model.CrossSectionsInundationConfiguration;
import hec2.fia.inundationConfiguration.grids.model.GridsInundationConfiguration;
import hec2.fia.inundationConfiguration.gridsCrossSections.model.GridsCrossSectionsInundationConfiguration;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class InundationConfigurationLoader
{
    private static final InundationConfigurationLoader DEFAULT = new InundationConfigurationLoader();

    public static InundationConfigurationLoader getDefault()
    {
        return DEFAULT;
    }

    public InundationConfiguration loadInundationConfiguration(RmaFile file) throws IOException
    {
        Properties props = new Properties();
        try(Reader r = new FileReader(file))
        {
            props.load(r);
        }
        String kind = props.getProperty("kind", "");
        InundationConfiguration configuration;
        switch(kind)
        {
            case GridsInundationConfiguration.KIND:
                configuration = new GridsInundationConfiguration();
                break;
            case GridsCrossSectionsInundationConfiguration.KIND:
                configuration = new GridsCrossSectionsInundationConfiguration();
                break;
            case CrossSectionsInundationConfiguration.KIND:
                configuration = new CrossSectionsInundationConfiguration();
                break;
            case CCPInundationConfiguration.KIND:
                configuration = new CCPInundationConfiguration();
                break;
            default:
                throw new IOException("Unknown inundation configuration kind \"" + kind + "\" in " + file);
        }
        configuration.setFile(file);
        if(!configuration.loadData())
            throw new IOException("Unable to read inundation configuration " + file);
        return configuration;
    }
}
