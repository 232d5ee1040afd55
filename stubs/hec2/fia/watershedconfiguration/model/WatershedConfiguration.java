/*
 * Stand-in for the application's watershed configuration (plain): a manager whose properties
 * file names the cross-section manager (its name and file) and the computation points
 * shapefile; paths are relative to the file's folder or absolute, e.g.
 *   name=Watershed
 *   crossSectionsName=River XS
 *   crossSections=River_XS.xs
 *   computationPoints=maps/points.shp
 */
package hec2.fia.watershedconfiguration.model;

import com.rma.io.RmaFile;
import com.rma.model.Manager;

import java.util.Properties;

public class WatershedConfiguration extends Manager
{
    private String _crossSectionsName;
    private String _crossSections;
    private String _computationPoints;

    public boolean readData()
    {
        return loadData();
    }

    public String getCrossSectionsName()
    {
        return _crossSectionsName;
    }

    public RmaFile getCrossSectionsFile()
    {
        return resolve(_crossSections);
    }

    public RmaFile getComputationPointsFile()
    {
        return resolve(_computationPoints);
    }

    @Override
    protected void readProperties(Properties props)
    {
        _crossSectionsName = props.getProperty("crossSectionsName");
        _crossSections = props.getProperty("crossSections");
        _computationPoints = props.getProperty("computationPoints");
    }

    @Override
    protected void writeProperties(Properties props)
    {
        if(_crossSectionsName != null)
            props.setProperty("crossSectionsName", _crossSectionsName);
        if(_crossSections != null)
            props.setProperty("crossSections", _crossSections);
        if(_computationPoints != null)
            props.setProperty("computationPoints", _computationPoints);
    }
}
