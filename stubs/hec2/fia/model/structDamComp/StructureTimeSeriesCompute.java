/*
 * Stand-in for the application's structure time-series compute (plain): holds how it was set up.
 */
package hec2.fia.model.structDamComp;

import hec2.fia.model.Compute;
import hec2.fia.model.FiaAlternative;
import hec2.fia.model.Simulation;
import hec2.fia.model.TimeWindow;

public class StructureTimeSeriesCompute extends Compute
{
    /**
     * Chooses the structures of a compute.
     */
    public interface StructureQuery
    {
        String createQuery(Simulation simulation, FiaAlternative alternative);
    }

    private TimeWindow _timeWindow;
    private Simulation _simulation;
    private Simulation.SimulationComputeDataProvider _computeDataProvider;
    private boolean _computeProjectBenefits;
    private String _timeSeriesInputFile;
    private StructureQuery _structureQuery;

    public void setTimeWindow(TimeWindow timeWindow)
    {
        _timeWindow = timeWindow;
    }

    public TimeWindow getTimeWindow()
    {
        return _timeWindow;
    }

    public void setSimulation(Simulation simulation)
    {
        _simulation = simulation;
    }

    public Simulation getSimulation()
    {
        return _simulation;
    }

    public void setComputeDataProvider(Simulation.SimulationComputeDataProvider provider)
    {
        _computeDataProvider = provider;
    }

    public Simulation.SimulationComputeDataProvider getComputeDataProvider()
    {
        return _computeDataProvider;
    }

    public void setComputeProjectBenefits(boolean benefits)
    {
        _computeProjectBenefits = benefits;
    }

    public boolean getComputeProjectBenefits()
    {
        return _computeProjectBenefits;
    }

    public void setTimeSeriesInputFile(String file)
    {
        _timeSeriesInputFile = file;
    }

    public String getTimeSeriesInputFile()
    {
        return _timeSeriesInputFile;
    }

    public void setStructureQuery(StructureQuery query)
    {
        _structureQuery = query;
    }

    public StructureQuery getStructureQuery()
    {
        return _structureQuery;
    }
}
