/*
 * Stand-in for the application's compute-engine simulation (plain), kept in a properties file:
 * hydrologyType, outputFPart, timeWindow (a time window's name), computeProjectBenefits,
 * outputDssFile (relative to the simulation's file), seededCompute, randomSeed and alternatives
 * (names, comma separated). compute() builds each alternative's compute objects and runs no
 * consequence model.
 */
package hec2.fia.model;

import com.rma.model.Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Simulation extends Manager
{
    /**
     * What a compute reads of its simulation.
     */
    public static class SimulationComputeDataProvider
    {
        private final Simulation _simulation;

        public SimulationComputeDataProvider(Simulation simulation)
        {
            _simulation = simulation;
        }

        public Simulation getSimulation()
        {
            return _simulation;
        }
    }

    private String _hydrologyType = "";
    private String _outputFPart = "";
    private String _timeWindowName;
    private boolean _computeProjectBenefits;
    private String _outputDssFile;
    private boolean _seededCompute;
    private double _randomSeed;
    private final List<String> _alternatives = new ArrayList<>();

    /**
     * Builds each alternative's compute objects and lets them run (they run no model).
     */
    public boolean compute()
    {
        for(String name : _alternatives)
        {
            FiaAlternative alt = (FiaAlternative)getProject().getManager(name, FiaAlternative.class);
            if(alt == null)
                return false;
            for(Compute c : createComputeObject(alt))
            {
                if(!c.compute(this, alt))
                    return false;
            }
        }
        return true;
    }

    /**
     * An inundated-grid compute for hydrology "Inundated Grid", an FIA compute otherwise.
     */
    protected Compute[] createComputeObject(FiaAlternative alt)
    {
        if("Inundated Grid".equals(getHydrologyType()))
            return new Compute[] { new InundatedGridCompute() };
        return new Compute[] { new FiaCompute() };
    }

    public String getHydrologyType()
    {
        return _hydrologyType;
    }

    public String getOutputFPart()
    {
        return _outputFPart;
    }

    /**
     * The project's time window of the simulation's time window name, or null.
     */
    public TimeWindow getTimeWindow()
    {
        if(_timeWindowName == null || getProject() == null)
            return null;
        return (TimeWindow)getProject().getManager(_timeWindowName, TimeWindow.class);
    }

    public boolean getComputeProjectBenefits()
    {
        return _computeProjectBenefits;
    }

    /**
     * The output DSS file's path, taken from the simulation file's folder where relative.
     */
    public String getOutputDssFilePath()
    {
        File f = resolve(_outputDssFile);
        return f == null ? null : f.getPath();
    }

    public boolean isSeededCompute()
    {
        return _seededCompute;
    }

    public double getSimulationRandomSeed()
    {
        return _randomSeed;
    }

    @Override
    protected void readProperties(Properties props)
    {
        _hydrologyType = props.getProperty("hydrologyType", "");
        _outputFPart = props.getProperty("outputFPart", "");
        _timeWindowName = props.getProperty("timeWindow");
        _computeProjectBenefits = Boolean.parseBoolean(props.getProperty("computeProjectBenefits", "false").trim());
        _outputDssFile = props.getProperty("outputDssFile");
        _seededCompute = Boolean.parseBoolean(props.getProperty("seededCompute", "false").trim());
        _randomSeed = Double.parseDouble(props.getProperty("randomSeed", "0").trim());
        _alternatives.clear();
        for(String name : props.getProperty("alternatives", "").split(","))
        {
            if(!name.isBlank())
                _alternatives.add(name.trim());
        }
    }

    @Override
    protected void writeProperties(Properties props)
    {
        props.setProperty("hydrologyType", _hydrologyType);
        props.setProperty("outputFPart", _outputFPart);
        if(_timeWindowName != null)
            props.setProperty("timeWindow", _timeWindowName);
        props.setProperty("computeProjectBenefits", String.valueOf(_computeProjectBenefits));
        if(_outputDssFile != null)
            props.setProperty("outputDssFile", _outputDssFile);
        props.setProperty("seededCompute", String.valueOf(_seededCompute));
        props.setProperty("randomSeed", String.valueOf(_randomSeed));
        props.setProperty("alternatives", String.join(",", _alternatives));
    }
}
