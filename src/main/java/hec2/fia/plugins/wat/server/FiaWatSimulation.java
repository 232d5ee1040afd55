/*
 * Adapts the FIA simulation for use inside WAT by choosing how compute objects are built and by
 * holding its own directory, seed flag and random seed. For inundated-grid hydrology it keeps the
 * parent's computes and gives each InundatedGridCompute a structure query. Otherwise it pairs an
 * FiaCompute whose runs are FiaPluginRun with a StructureTimeSeriesCompute wired to this
 * simulation. Both paths filter structures through the inner query class. The seed fields start
 * from the parent's values when the object is built.
 */
package hec2.fia.plugins.wat.server;

import com.rma.model.Project;

import hec.map.crs.CoordinateReferenceSystem;
import hec.model.DataObject;

import hec2.fia.model.Compute;
import hec2.fia.model.FiaAlternative;
import hec2.fia.model.FiaCompute;
import hec2.fia.model.FiaRun;
import hec2.fia.model.InundatedGridCompute;
import hec2.fia.model.Simulation;
import hec2.fia.model.StructureGroupManager;
import hec2.fia.model.structDamComp.StructureTimeSeriesCompute;

public class FiaWatSimulation extends Simulation
{
	String	_simulationDirectory = "";
	
	
	public void setSimulationDirectory(String SimDir){
		_simulationDirectory = SimDir;
	}
	
	public String getSimulationDirectory(){
		return _simulationDirectory;
	}
	
	/**
     * Override method in Simulation so we can make FIA's Compute objects.
     */
	@Override
	protected Compute[] createComputeObject(FiaAlternative alt)
	{
		// Only an exact match on "Inundated Grid" takes this branch; any other type, including
		// null, builds the two-compute pair below.
		if("Inundated Grid".equals(getHydrologyType()))
		{
			
			Compute[] computeObjs = super.createComputeObject(alt);
			for(int i=0; i<computeObjs.length; i++)
			{
				if(computeObjs[i] instanceof InundatedGridCompute)
				{
					InundatedGridCompute igc = (InundatedGridCompute)computeObjs[i];
					igc.setStructureQuery(new StructureQueryByStructureGroup());
				}
			}
			
			return computeObjs;
		}
		else
		{
			FiaCompute compute = new FiaCompute(){
				protected FiaRun createRun()
				{
					return new FiaPluginRun();
				}
			};
			
			compute.setOutputFPart(getOutputFPart());
			
			StructureTimeSeriesCompute stCompute = new StructureTimeSeriesCompute();
			stCompute.setTimeWindow(getTimeWindow());
			stCompute.setSimulation(this);
			stCompute.setComputeDataProvider(new SimulationComputeDataProvider(this));
			stCompute.setComputeProjectBenefits(getComputeProjectBenefits());
			// The structure compute reads its time series from the path this simulation reports as
			// its output DSS file.
			stCompute.setTimeSeriesInputFile(getOutputDssFilePath());
			stCompute.setStructureQuery(new StructureQueryByStructureGroup());
			
			// The FiaCompute goes first and the structure compute second, so callers get them in
			// that order.
			Compute[] comps = new Compute[2];
			comps[0] = compute;
			comps[1] = stCompute;
			return comps;
		}
	}
	
	private class StructureQueryByStructureGroup implements StructureTimeSeriesCompute.StructureQuery, InundatedGridCompute.StructureQuery
	{
		public StructureQueryByStructureGroup(){}
		
		public String createQuery(Simulation simulation, FiaAlternative alternative) 
		{
			// Matching is a case-insensitive substring test, and the first group in manager order
			// wins. For example, alternative "Levee Plan A" with group "levee" gives "ST_MODULE="
			// plus that group's id.
			StructureGroupManager sgm = (StructureGroupManager)simulation.getProject().getManager(StructureGroupManager.NAME, StructureGroupManager.class);
			String altName = alternative.getName().toLowerCase();
			DataObject[] objects = sgm.getObjects();
			for(int i=0; i<objects.length; i++)
			{
				DataObject dataObject = objects[i];
				String sgName = dataObject.getName().toLowerCase();
				if(altName.toLowerCase().indexOf(sgName.toLowerCase())>=0) 
					return "ST_MODULE=" + dataObject.getId();
			}
			
			// With no matching group the query is empty.
			return "";
		}
	}
	
	
	/**
	 * Whether the compute should be seeded
	 */
	boolean	_isSeededCompute = super.isSeededCompute();

	public void SetSeededCompute( boolean seeded ) {
		_isSeededCompute = seeded;	
	}
	
	@Override
	public boolean isSeededCompute(){
		return _isSeededCompute;
	}
	
	
	/**
	 * The random seed value for the simulation
	 */
	double _simulationRandomSeed = super.getSimulationRandomSeed();

	public void SetSimulationRandomSeed( double seed ) {
		_simulationRandomSeed = seed;	
	}
	
	@Override
	public double getSimulationRandomSeed(){
		return _simulationRandomSeed;
	}

    /**
     * Returns null when the simulation has no project.
     */
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        Project p = getProject();
         return (p!=null) ? p.getCoordinateReferenceSystem() : null;
    }

}
