/*
 * Stand-in for the application's impact area set (plain), kept in a .fsys properties file:
 * hydrologyComputationType, useStructureInventory and impactArea.N.name / impactArea.N.points
 * (N = 1, 2, ...; points "easting northing;easting northing;...").
 */
package hec2.fia.model;

import com.rma.model.Manager;

import hec.fia.model.IImpactAreaSet;
import hec.fia.model.ImpactArea;
import hec.map.WorldPt;
import hec.map.WorldRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class ImpactAreaSetManager extends Manager implements IImpactAreaSet
{
    public static final String EXTENSION = "fsys";

    private final Vector<ImpactArea> _impactAreas = new Vector<>();
    private String _hydrologyComputationType = "";
    private boolean _useStructureInventory;
    private Object _projectConfiguration;
    private Object _nonStructuralMeasure;

    /**
     * Used when the project reads the set from its file.
     */
    public ImpactAreaSetManager()
    {
    }

    public ImpactAreaSetManager(String name, String description)
    {
        setName(name);
        setDescription(description);
    }

    public boolean readData()
    {
        return loadData();
    }

    @Override
    public List<ImpactArea> getImpactRegionVector()
    {
        return _impactAreas;
    }

    @Override
    public ImpactArea findImpactRegion(String name)
    {
        for(ImpactArea ia : _impactAreas)
        {
            if(ia.getName().equals(name))
                return ia;
        }
        return null;
    }

    public void setHydrologyComputationType(String type)
    {
        _hydrologyComputationType = type;
    }

    public void setUseStructureInventory(boolean use)
    {
        _useStructureInventory = use;
    }

    public void setProjectConfiguration(Object configuration)
    {
        _projectConfiguration = configuration;
    }

    public void setNonStructuralMeasure(Object measure)
    {
        _nonStructuralMeasure = measure;
    }

    @Override
    protected void readProperties(Properties props)
    {
        _hydrologyComputationType = props.getProperty("hydrologyComputationType", "");
        _useStructureInventory = Boolean.parseBoolean(props.getProperty("useStructureInventory", "false").trim());
        _impactAreas.clear();
        for(int i = 1; props.containsKey("impactArea." + i + ".name"); i++)
        {
            WorldRegion region = new WorldRegion();
            for(String pt : props.getProperty("impactArea." + i + ".points", "").split(";"))
            {
                String[] en = pt.trim().split("\\s+");
                if(en.length == 2)
                    region.pts.add(new WorldPt(Double.parseDouble(en[0]), Double.parseDouble(en[1])));
            }
            _impactAreas.add(new ImpactArea(props.getProperty("impactArea." + i + ".name"), region));
        }
    }

    @Override
    protected void writeProperties(Properties props)
    {
        props.setProperty("hydrologyComputationType", String.valueOf(_hydrologyComputationType));
        props.setProperty("useStructureInventory", String.valueOf(_useStructureInventory));
        for(int i = 0; i < _impactAreas.size(); i++)
        {
            List<String> pts = new ArrayList<>();
            for(WorldPt pt : _impactAreas.get(i).getRegion().pts)
                pts.add(pt.e + " " + pt.n);
            props.setProperty("impactArea." + (i + 1) + ".name", _impactAreas.get(i).getName());
            props.setProperty("impactArea." + (i + 1) + ".points", String.join(";", pts));
        }
    }
}
