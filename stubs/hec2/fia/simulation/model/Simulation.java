/*
 * Stand-in for the application's simulation (plain): a manager holding the alternatives it
 * runs, kept as alternative.<n>.alternative, .alternativeFile, .timeWindow, .timeWindowFile,
 * .event and .dssRecord. compute() runs no consequence model: the output records are input
 * placed in the output directory; it tells its listeners and the log what it would run.
 */
package hec2.fia.simulation.model;

import com.rma.io.RmaFile;
import com.rma.model.ComputeProgressListener;
import com.rma.model.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class Simulation extends Manager
{
    public static final String EXTENSION = "fsim";

    /**
     * Gives the directory that holds the simulation's output.
     */
    public interface SimulationOutputDirectoryProvider
    {
        RmaFile getSimulationOutputDirectory();
    }

    private final List<AlternativeRecord> _alternatives = new ArrayList<>();
    private final List<ComputeProgressListener> _listeners = new ArrayList<>();
    private SimulationOutputDirectoryProvider _outputDirectoryProvider;
    private RmaFile _baseOutputDirectory;
    private volatile boolean _canceled;

    public void setAlternativeList(List<AlternativeRecord> alternatives)
    {
        _alternatives.clear();
        _alternatives.addAll(alternatives);
    }

    public void setSimulationOutputDirectoryProvider(SimulationOutputDirectoryProvider provider)
    {
        _outputDirectoryProvider = provider;
    }

    public void setBaseOutputDirectory(RmaFile directory)
    {
        _baseOutputDirectory = directory;
    }

    public void addComputeListener(ComputeProgressListener listener)
    {
        _listeners.add(listener);
    }

    public void removeComputeProgressListener(ComputeProgressListener listener)
    {
        _listeners.remove(listener);
    }

    public void cancelCompute()
    {
        _canceled = true;
    }

    /**
     * Goes through the alternatives, stopping at a cancel; no consequence model runs.
     */
    public void compute()
    {
        _canceled = false;
        RmaFile outputDirectory = _outputDirectoryProvider != null
            ? _outputDirectoryProvider.getSimulationOutputDirectory() : _baseOutputDirectory;
        Logger.getLogger(Simulation.class.getName()).info("Simulation " + getName() + ": output records are read from "
            + outputDirectory + "; no consequence model runs");
        for(AlternativeRecord record : _alternatives)
        {
            if(_canceled)
                break;
            for(ComputeProgressListener listener : new ArrayList<>(_listeners))
                listener.addMessage("Simulation " + getName() + ": alternative " + record.getAlternativeName()
                    + ", event " + record.getEventName());
        }
        for(ComputeProgressListener listener : new ArrayList<>(_listeners))
        {
            if(_canceled)
                listener.addWarningMessage("Simulation " + getName() + " canceled");
            else
                listener.addMessage("Simulation " + getName() + " done");
        }
    }

    @Override
    protected void readProperties(Properties props)
    {
        _alternatives.clear();
        for(int i = 0; props.getProperty("alternative." + i + ".alternative") != null; i++)
        {
            AlternativeRecord record = new AlternativeRecord();
            record.read(props, "alternative." + i + ".");
            _alternatives.add(record);
        }
    }

    @Override
    protected void writeProperties(Properties props)
    {
        for(int i = 0; i < _alternatives.size(); i++)
            _alternatives.get(i).write(props, "alternative." + i + ".");
    }
}
