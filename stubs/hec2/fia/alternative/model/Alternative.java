/*
 * Stand-in for the application's FIA alternative (plain), kept in a .falt properties file: the
 * paths (relative to the .falt file) of its structureInventory, impactAreaSet,
 * inundationConfiguration and warningIssuance, and its compute settings computeLifeLoss,
 * computeAgriculture, randomSeed, useConvergenceVariable, computeWithUncertainty,
 * maximumNumberIterations and uncertaintyComputationTypes (comma separated).
 */
package hec2.fia.alternative.model;

import com.rma.io.RmaFile;
import com.rma.model.Manager;

import hec2.fia.model.FiaAlternative;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Alternative extends FiaAlternative
{
    public static final String EXTENSION = "falt";

    private String _structureInventory;
    private String _impactAreaSet;
    private String _inundationConfiguration;
    private String _warningIssuance;
    private boolean _computeLifeLoss;
    private boolean _computeAgriculture;
    private long _randomSeed;
    private boolean _useConvergenceVariable;
    private boolean _computeWithUncertainty;
    private int _maximumNumberIterations;
    private List<String> _uncertaintyComputationTypes;

    public boolean readData()
    {
        return loadData();
    }

    public long getLastModifiedTime()
    {
        return getFile() == null ? 0 : getFile().lastModified();
    }

    public RmaFile getStructureInventoryPath()
    {
        return resolve(_structureInventory);
    }

    public String getStructureInventoryName()
    {
        return nameOf(getStructureInventoryPath());
    }

    public RmaFile getImpactAreaSetPath()
    {
        return resolve(_impactAreaSet);
    }

    public RmaFile getInundationConfigurationPath()
    {
        return resolve(_inundationConfiguration);
    }

    public String getInundationConfigurationName()
    {
        return nameOf(getInundationConfigurationPath());
    }

    public String getWarningIssuanceName()
    {
        return nameOf(resolve(_warningIssuance));
    }

    public boolean getComputeLifeLoss()
    {
        return _computeLifeLoss;
    }

    public boolean getComputeAgriculture()
    {
        return _computeAgriculture;
    }

    public void setRandomSeed(long seed)
    {
        _randomSeed = seed;
    }

    public void setUseConvergenceVariable(boolean use)
    {
        _useConvergenceVariable = use;
    }

    public void setComputeWithUncertainty(boolean uncertainty)
    {
        _computeWithUncertainty = uncertainty;
    }

    public void setMaximumNumberIterations(int iterations)
    {
        _maximumNumberIterations = iterations;
    }

    public void setUncertaintyComputationTypes(List<String> types)
    {
        _uncertaintyComputationTypes = types;
    }

    /**
     * The path taken from the .falt file's folder where relative; null for none (or blank).
     */
    @Override
    protected RmaFile resolve(String path)
    {
        return path == null || path.isBlank() ? null : super.resolve(path);
    }

    /**
     * The name of the project's manager kept in that file, else the file's name without extension.
     */
    private String nameOf(RmaFile file)
    {
        if(file == null)
            return null;
        Manager m = getProject() == null ? null : getProject().getManagerByPath(file.getAbsolutePath(), Manager.class);
        if(m != null)
            return m.getName();
        String name = file.getName();
        return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
    }

    @Override
    protected void readProperties(Properties props)
    {
        _structureInventory = props.getProperty("structureInventory");
        _impactAreaSet = props.getProperty("impactAreaSet");
        _inundationConfiguration = props.getProperty("inundationConfiguration");
        _warningIssuance = props.getProperty("warningIssuance");
        _computeLifeLoss = Boolean.parseBoolean(props.getProperty("computeLifeLoss", "false").trim());
        _computeAgriculture = Boolean.parseBoolean(props.getProperty("computeAgriculture", "false").trim());
        _randomSeed = Long.parseLong(props.getProperty("randomSeed", "0").trim());
        _useConvergenceVariable = Boolean.parseBoolean(props.getProperty("useConvergenceVariable", "false").trim());
        _computeWithUncertainty = Boolean.parseBoolean(props.getProperty("computeWithUncertainty", "false").trim());
        _maximumNumberIterations = Integer.parseInt(props.getProperty("maximumNumberIterations", "0").trim());
        String types = props.getProperty("uncertaintyComputationTypes");
        _uncertaintyComputationTypes = types == null ? null : new ArrayList<>(List.of(types.split(",")));
    }

    @Override
    protected void writeProperties(Properties props)
    {
        put(props, "structureInventory", _structureInventory);
        put(props, "impactAreaSet", _impactAreaSet);
        put(props, "inundationConfiguration", _inundationConfiguration);
        put(props, "warningIssuance", _warningIssuance);
        props.setProperty("computeLifeLoss", String.valueOf(_computeLifeLoss));
        props.setProperty("computeAgriculture", String.valueOf(_computeAgriculture));
        props.setProperty("randomSeed", String.valueOf(_randomSeed));
        props.setProperty("useConvergenceVariable", String.valueOf(_useConvergenceVariable));
        props.setProperty("computeWithUncertainty", String.valueOf(_computeWithUncertainty));
        props.setProperty("maximumNumberIterations", String.valueOf(_maximumNumberIterations));
        if(_uncertaintyComputationTypes != null)
            props.setProperty("uncertaintyComputationTypes", String.join(",", _uncertaintyComputationTypes));
    }

    private static void put(Properties props, String key, String value)
    {
        if(value != null)
            props.setProperty(key, value);
    }
}
