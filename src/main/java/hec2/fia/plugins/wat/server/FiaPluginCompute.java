package hec2.fia.plugins.wat.server;

import com.rma.io.DssFileManagerImpl;
import com.rma.io.FileManagerImpl;
import com.rma.io.RmaFile;
import com.rma.model.ComputeProgressListener;
import com.rma.model.Project;

import hec.heclib.dss.DSSPathname;
import hec.io.PairedDataContainer;
import hec.model.DataStruct;
import hec.model.RunTimeWindow;

import hec2.fia.alternative.model.Alternative;
import hec2.fia.model.FiaProject;
import hec2.fia.model.Structure;
import hec2.fia.model.StructureManager;
import hec2.fia.model.TimeWindow;
import hec2.fia.model.lifesim.LifeSimModelResults;
import hec2.fia.model.lifesim.LifeSimResultsManager;
import hec2.fia.model.structDamComp.StructDamage;
import hec2.fia.model.structDamComp.StructDamageDataList;
import hec2.fia.model.structDamComp.StructureImpactAreaDamageResults;
import hec2.fia.model.structDamComp.StructureImpactAreaDamageResultsDataList;
import hec2.fia.simulation.model.AlternativeRecord;
import hec2.fia.simulation.model.Simulation;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.ComputeOptions;
import hec2.fia.plugins.wat.FiaOutputResultsDataList;
import hec2.fia.plugins.wat.FiaRealizationOutput;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import rma.util.RMAIO;
import rma.util.WildCardFileFilter;

/**
 * Handles the computations performed by the WAT FiA plugin
 *
 */
public class FiaPluginCompute
{
	/**
	 * Set only while compute() runs and cleared in its finally block, so cancelCompute() can reach
	 * the running simulation and nothing else.
	 */
	private final FiaPluginServer _server;
	/**
	 * compute() checks this after the simulation and after the output pass. Nothing in this class
	 * sets it back to false once cancelCompute() has run.
	 */
	private volatile boolean _canceled;
	volatile Simulation _simulation;

	/**Constructor
	 * @param server The server that the computations will be performed.
	 */
	public FiaPluginCompute(FiaPluginServer server)
	{
		_server = server;
	}
	
	/**
	 * The method that actually computes the results. Looks to see how this model alternative 
	 * is situated in the program sequence (first, last, middle) in order to determine if data
	 * needs to be cleared or added to.
	 * @param modelAlt - The model alternative that the computations will be performed on.
	 * @param computeListener - Updates the user at specified intervals on the progress of the computations.
	 * @return true if the alternative has been successfully computed.
	 */
	public boolean compute(ModelAlternative modelAlt, ComputeProgressListener computeListener)
	{
		// The finally block clears _simulation on every exit, including exceptions, so a later
		// cancel never touches a finished simulation.
		try
		{
			/*
			 * Get the project file associated with the modelAlternative
			 */
			String runDirectory = modelAlt.getComputeOptions().getRunDirectory() + File.separator + "fia" + File.separator;
			WildCardFileFilter filter = new WildCardFileFilter("*." + FiaProject.PROJECT_EXTENSION); 
			filter.setAcceptDirectories(false);
			
			// Only the first project file found in the run's fia folder is used. If there is none,
			// the compute returns false without running anything.
			List<String> list = FileManagerImpl.getFileManager().list(runDirectory, filter, false);
			if (list.isEmpty() )
				return false;
				
			FiaProject project = new FiaProject(null, FileManagerImpl.getFileManager().getFile(list.get(0)));
			project.loadProjectFile();
	
	
			/*
			 * Find any TimeWindows and Simulations associated with the project that match the
			 * run time window and simulation from the ModelAlternative
			 */
			RunTimeWindow runTimeWindow = modelAlt.getComputeOptions().getRunTimeWindow();
			// Time windows are keyed by start date string, so runs with the same start reuse the
			// stored time window.
			String twName = runTimeWindow.getStartDateString();
			TimeWindow tw = (TimeWindow)project.getManager(twName, TimeWindow.class);
			if (tw == null)
			{
				tw = new TimeWindow();					
				tw.setName(twName);
				tw.setStartTime(runTimeWindow.getStartTime());
				tw.setEndTIme(runTimeWindow.getEndTime());
				tw.setLookbackTime(runTimeWindow.getLookbackTime());
				runTimeWindow.getTimeStep();

				// A new time window is saved under "time windows", with its file name derived from
				// the window name.
				String filePath = runDirectory + File.separator + "time windows" + File.separator 
					+ RMAIO.userNameToFileName(tw.getName() ) + "." + Simulation.EXTENSION;
				RmaFile file = FileManagerImpl.getFileManager().getFile(filePath);
				tw.setFile(file);		
				tw.saveData();
				project.addManager(tw);
			}

			Alternative fiaAlternative = _server.getFiaAlternative(modelAlt);
	
			// The simulation is looked up by its name in the compute options and is created and
			// saved if it is absent.
			Simulation simulation = (Simulation)project.getManager(modelAlt.getComputeOptions().getSimulationName(), Simulation.class);
			if (simulation == null)
			{
				simulation = new Simulation();
				simulation.setName(modelAlt.getComputeOptions().getSimulationName());

				String filePath = runDirectory + File.separator + "simulation" + File.separator 
					+ RMAIO.userNameToFileName(simulation.getName() ) + "." + Simulation.EXTENSION;
				RmaFile file = FileManagerImpl.getFileManager().getFile(filePath);
				simulation.setFile(file);		
				simulation.saveData();
				project.addManager(simulation);
			}
			// Published so cancelCompute() can forward the cancel while simulation.compute() is
			// running.
			_simulation = simulation;

			AlternativeRecord record = new AlternativeRecord();
			record.setAlternativeFile(fiaAlternative.getFile());
			record.setAlternativeName(fiaAlternative.getName());
			record.setTimeWindowFile(tw.getFile());
			record.setTimeWindowName(tw.getName());
			record.setEventName(modelAlt.getComputeOptions().getFpart());
			record.setDssRecord(runDirectory);
			// A singleton list replaces any earlier records, so the simulation runs only this
			// alternative with this event's F part.
			simulation.setAlternativeList(Collections.singletonList(record));
	
			simulation.saveData();
			project.saveProject();
	
			/*
			 * Setting options for HEC-FIA based on the options specified in the compute option popup.
			 */
			ComputeOptions co = (ComputeOptions) modelAlt.getComputeOptions();
					
			// Each call runs a single iteration. Convergence and uncertainty are both switched by
			// the FRM flag.
			fiaAlternative.setRandomSeed(co.getEventRandom());
			fiaAlternative.setUseConvergenceVariable(co.isFrmCompute() );
			fiaAlternative.setComputeWithUncertainty(co.isFrmCompute());
			fiaAlternative.setMaximumNumberIterations(1);
			fiaAlternative.setUncertaintyComputationTypes(null);
	
			/*
			 * Run the compute
			 */
			simulation.addComputeListener(computeListener);
			simulation.setBaseOutputDirectory(FileManagerImpl.getFileManager().getFile(runDirectory));
			simulation.compute();
			simulation.removeComputeProgressListener(computeListener);
	
			// A failed DSS write only adds a warning and does not make the compute fail.
			if(!writeDssOutput(simulation, modelAlt, modelAlt.getFpart(), computeListener))
				computeListener.addWarningMessage("Failed to write FIA DSS Output");
		
			// Cancel is checked after the DSS write, so the totals are written even for a
			// cancelled run.
			if (_canceled)
				return false;

			// The per-structure event, realization and lifecycle outputs are built only for FRM
			// computes.
			if(co.isFrmCompute() && !computeFIAOutput(modelAlt, simulation, computeListener))
				return false;
			
			if (_canceled)
				return false;
	
			if(!_canceled)
				return true;
			else
				return false;
		}
		finally
		{
			_simulation = null;
		}
	}

	/**
	 * Writes the structure damage totals of the simulation to DSS
	 * @param simulation - A simulation object associated with the model alternative.
	 * @param modelAlt - The model alternative that was computed.
	 * @param fpart - The F part of the DSS pathname to write.
	 * @param computeListener - Updates the user at specified intervals on the progress of the computations.
	 * @return true if the totals were written successfully, false otherwise.
	 */
	private boolean writeDssOutput(Simulation simulation, ModelAlternative modelAlt, String fpart, ComputeProgressListener computeListener)
	{
		StructureImpactAreaDamageResultsDataList impactAreaResults = null;

		computeListener.addMessage("Saving FIA structure damage totals to DSS");
		impactAreaResults = new StructureImpactAreaDamageResultsDataList();
		// The totals are read from
		// <run>/fia/<simulation>/<alternative>/structureComputeTotals.dbf.
		String dir = modelAlt.getComputeOptions().getRunDirectory() + File.separator + "fia" + File.separator + simulation.getName();
		dir = RMAIO.concatPath(dir, modelAlt.getName());
		String results = RMAIO.concatPath(dir, "structureComputeTotals.dbf");
		RmaFile resultsFile = FileManagerImpl.getFileManager().getFile(results);

		System.out.println("writeDssOutput:opening Structure totals file "+resultsFile.getAbsolutePath());

		// A missing totals file gives two warnings and returns false; no DSS record is written.
		if (resultsFile.exists() == false)
		{
			System.out.println("writeDssOutput:Structure Totals file "+resultsFile.getAbsolutePath()+" doesn't exist");
			computeListener.addWarningMessage("FIA Structure Totals file "+resultsFile.getAbsolutePath()+" doesn't exist");
			computeListener.addWarningMessage("Not saving FIA Structure totals to DSS.");
			return false;
		}

		try
		{
			impactAreaResults.setProject(Project.getCurrentProject() );
			impactAreaResults.setFile(resultsFile);
			impactAreaResults.getDataStorage().init();
	
			DataStruct[] objs = impactAreaResults.getDataStorage().getObjectList("");
			
			boolean nodata = false;
			PairedDataContainer pdc = new PairedDataContainer();
			pdc.fileName = dir + "fiaout.dss";
			DSSPathname pathname = new DSSPathname();
			pathname.setBPart(modelAlt.getName());
			pathname.setCPart("StructureId-Damage");
			pathname.setEPart("Total Damage");
			pathname.setFPart(fpart);

			// An empty result set still writes one ordinate, with x and y both set to negative
			// infinity, so the record exists with a single point.
			int length = 0;
			if(objs != null && objs.length > 0)
				length = objs.length;
			if(length == 0)
			{
				length = 1;
				nodata = true;
			}

			pdc.fullName = pathname.getPathname();
			pdc.numberCurves = 1;
			pdc.numberOrdinates = length;
			pdc.labelsUsed = false;
			pdc.xOrdinates = new double[length];
			pdc.yOrdinates = new double[1][length];
			pdc.xunits = "StructureID";
			pdc.yunits = "Dollars";
			pdc.yparameter = "currency";
			pdc.fullName = pathname.pathname();
			pdc.watershed = pathname.aPart();
			pdc.location = pathname.bPart();
			pdc.other = pathname.dPart();
			pdc.version = pathname.fPart();

			if(nodata)
			{
				pdc.yOrdinates[0][0] = Double.NEGATIVE_INFINITY;
				pdc.xOrdinates[0] = Double.NEGATIVE_INFINITY;
			}
			else
			{

				// X is the structure id and Y is its total urban structure damage. Each object is
				// cast to StructureImpactAreaDamageResults.
				for(int i = 0; i < length; i++)
				{
					StructureImpactAreaDamageResults dmgResults =
						(StructureImpactAreaDamageResults)objs[i];
					pdc.yOrdinates[0][i] = dmgResults.getTotalUrbanStructureDamage();
					pdc.xOrdinates[i] = dmgResults.getId();
				}
			}

			int rv = DssFileManagerImpl.getDssFileManager().write(pdc);
			// A nonzero DSS status is logged, and the method returns false.
			if(rv != 0) 
			{
				computeListener.addLogMessage("DSS returned "+
					rv + " during writing of FIA Structure compute totals");
				System.out.println("writeDssOutput:DSS returned "+
					rv+ " during writing of FIA Structure compute totals");
			} 
			return rv == 0;

		}
		catch (Exception e)
		{
			System.out.println("writeDssOutput:Exception writing DSS output "+e);
			computeListener.addErrorMessage("Error writing Structure Compute Totals to DSS "+e);
		}
		finally
		{
			// Runs on every path after the existence check, so the dbf workspace is released even
			// after an exception.
			if(impactAreaResults.getDataStorage() != null)
				impactAreaResults.getDataStorage().workspaceClosing();
		}
		return false;
	}
	/**
	 * Computes the model outputs for the FIA simulation
	 * @param modelAlt - The model alternative that was computed.
	 * @param simulation - A simulation object associated with the model alternative.
	 * @param computeListener - Updates the user at specified intervals on the progress of the computations.
	 * @return false if the structure results are missing or the outputs could not be written.
	 */
	private boolean computeFIAOutput(ModelAlternative modelAlt, Simulation simulation, ComputeProgressListener computeListener)
	{
		// outputDir, the simulation's folder, is the starting point for the folder walk below.
		String simulationDirectory = modelAlt.getComputeOptions().getRunDirectory() + File.separator + "fia" + File.separator + simulation.getName();
		String outputDir = simulationDirectory;
		simulationDirectory = RMAIO.concatPath(simulationDirectory, modelAlt.getName());
		ComputeOptions co = (ComputeOptions) modelAlt.getComputeOptions();

		String dbfFileName = "structureCompute.dbf";
		String resultsFilePath = RMAIO.concatPath(simulationDirectory, dbfFileName);
		// Each getDirectoryFromPath call moves one level up. Lifecycle totals use "consequence"
		// after three calls, realization totals after four, and simulation totals after five.
		String totalsDir = RMAIO.getDirectoryFromPath(outputDir);
		totalsDir = RMAIO.getDirectoryFromPath(totalsDir);
		totalsDir = RMAIO.getDirectoryFromPath(totalsDir);
		String subdir = "consequence";
		String lifeCycleDir = totalsDir;
		lifeCycleDir = RMAIO.concatPath(lifeCycleDir, subdir);
		totalsDir = RMAIO.getDirectoryFromPath(totalsDir);
		String realizationDir = totalsDir;
		realizationDir = RMAIO.concatPath(realizationDir, subdir);
		totalsDir = RMAIO.getDirectoryFromPath(totalsDir);
		totalsDir = RMAIO.concatPath(totalsDir, subdir);
		String totalsFilePath = RMAIO.concatPath(totalsDir, "simulationCompute.dbf");
		String realizationTotalsFilePath = RMAIO.concatPath(realizationDir, "realizationCompute.dbf");
		String lifecycleTotalsFilePath = RMAIO.concatPath(lifeCycleDir, "lifecycleCompute.dbf");
		// Event output and LifeSim results sit in outputDir rather than the alternative's folder.
		String eventOutputFilePath = RMAIO.concatPath(outputDir, "eventOutput.dbf");
		String lolFilePath = RMAIO.concatPath(outputDir, "LifeSimResults_old.dbf");

		RmaFile resultsFile = FileManagerImpl.getFileManager().getFile(resultsFilePath);
		RmaFile eventTotalsFile = FileManagerImpl.getFileManager().getFile(eventOutputFilePath);
		RmaFile lolFile = FileManagerImpl.getFileManager().getFile(lolFilePath);
		RmaFile lifeCycleTotalsFile = FileManagerImpl.getFileManager().getFile(lifecycleTotalsFilePath);
		RmaFile realizationTotalsFile = FileManagerImpl.getFileManager().getFile(realizationTotalsFilePath);
		RmaFile totalsFile = FileManagerImpl.getFileManager().getFile(totalsFilePath);

		// Without structure results, only an error is reported and no totals are touched.
		if(resultsFile.exists() == false)
		{
			String msg = "File " + resultsFilePath + ". \nDoes not exist!";
			computeListener.addErrorMessage(msg);
			System.out.println("computeFIAOutput:" + msg);
			return false;
		}

		computeListener.addMessage("Computing FIA output...");

		StructDamageDataList damageList = null;
		FiaOutputResultsDataList eventTotalsList = null;
		FiaOutputResultsDataList totalsList = null;
		FiaOutputResultsDataList realizationTotalsList = null;
		FiaOutputResultsDataList lifeCycleTotalsList = null;
		LifeSimResultsManager lolMgr = null;

		Project proj = Project.getCurrentProject();

		List<StructureManager> structureManagers = proj.getManagerListForType(StructureManager.class);
		StructureManager structMgr = null;
		// Only the first StructureManager is used. Without one, the loop still runs but negative
		// WSE values are not corrected.
		if (structureManagers.size() > 0)
		{
			structMgr = structureManagers.get(0);
		}
		if(structMgr == null)
		{
			System.out.println("computeFIAOutput:failed to get Structure Manager from Project");
			computeListener.addErrorMessage("Failed to get Structure Manager from Project");
		}

		try
		{
			/*
			 * See if we need to remove any old event outputs.
			 * If we are the first model in the simulation, remove
			 * the old event outputs.
			 */
			if(eventTotalsFile.exists() && co.getProgramModelPosition() == 0)
			{
				// Position 0 in the program sequence starts a new event, so the event dbf and its
				// .mdx file of the same base name are deleted.
				computeListener.addLogMessage("First FIA model in sequence, removing "+eventTotalsFile.getAbsolutePath());
				eventTotalsFile.delete();
				String path = eventTotalsFile.getAbsolutePath();
				int idx = path.lastIndexOf('.');
				path = path.substring(0,idx);
				path = path.concat(".mdx");
				RmaFile mdxFile = FileManagerImpl.getFileManager().getFile(path);
				mdxFile.delete();
			}

			/*
			 * See if we need to remove any old lifecycle event outputs.
			 * If we are the first model in the lifecycle, remove
			 * the old lifecycle event outputs.
			 */
			if(lifeCycleTotalsFile.exists() && co.getCurrentEventNumber() == 0 && co.getProgramModelPosition() == 0)
			{
				// Lifecycle totals are reset only for event 0 at position 0. Realization and
				// simulation totals are never deleted here and accumulate across calls.
				computeListener.addLogMessage("First FIA model in lifecycle, removing "+lifeCycleTotalsFile.getAbsolutePath());
				lifeCycleTotalsFile.delete();
				String path = lifeCycleTotalsFile.getAbsolutePath();
				int idx = path.lastIndexOf('.');
				path = path.substring(0,idx);
				path = path.concat(".mdx");
				RmaFile mdxFile = FileManagerImpl.getFileManager().getFile(path);
				mdxFile.delete();
			}

			eventTotalsList = new FiaOutputResultsDataList();
			eventTotalsList.setProject(Project.getCurrentProject() );
			eventTotalsList.setFile(eventTotalsFile);
			eventTotalsList.getDataStorage().init();

			totalsList = new FiaOutputResultsDataList();
			totalsList.setProject(Project.getCurrentProject() );
			totalsList.setFile(totalsFile);
			totalsList.getDataStorage().init();

			realizationTotalsList = new FiaOutputResultsDataList();
			realizationTotalsList.setProject(Project.getCurrentProject() );
			realizationTotalsList.setFile(realizationTotalsFile);
			realizationTotalsList.getDataStorage().init();

			lifeCycleTotalsList = new FiaOutputResultsDataList();
			lifeCycleTotalsList.setProject(Project.getCurrentProject() );
			lifeCycleTotalsList.setFile(lifeCycleTotalsFile);
			lifeCycleTotalsList.getDataStorage().init();

			lolMgr = new LifeSimResultsManager();
			lolMgr.setFile(lolFile);
			lolMgr.setProject(proj);

			damageList = new StructDamageDataList();
			damageList.setProject(Project.getCurrentProject() );
			damageList.setFile(resultsFile);
			damageList.getDataStorage().init();

			damageList.getDataStorage().getObjectCount();
			DataStruct[] objs = damageList.getDataStorage().getObjectList("");

			if(objs != null && objs.length > 0)
			{
				computeListener.addMessage("Have "+objs.length+" structures to compute.");
				// Cancel ends the loop early, but the saves below still run and keep the
				// structures processed so far.
				for(int i = 0; i < objs.length && !_canceled; i++)
				{
					// Reports progress every 100 structures, starting with 0.
					if(i % 100 == 0)
						computeListener.addMessage("   Processing " + i + " structures");
					StructDamage sd = (StructDamage)objs[i];

					// Dry structures are skipped, and any entry they already have in the event
					// list stays as it is.
					if(sd == null || sd.getTotalDamage() <= 0.0f){
						continue;
					}

					/*
					 * Remove this structure's previous event damage from the totals
					 * before its new values are added.
					 */
					FiaRealizationOutput structDmg = eventTotalsList.getStructureDamage(sd.getName());
					// The prior event value is subtracted first so a recompute replaces it.
					// Example: old 500 and new 800 give -500 then +800, a net change of +300 in
					// each total.
					if(structDmg != null){
						totalsList.decrementDamage(structDmg);
						realizationTotalsList.decrementDamage(structDmg);
						lifeCycleTotalsList.decrementDamage(structDmg);
					}
					/*
					 * Clear out the old structures data.
					 */
					eventTotalsList.clearStructureData(sd.getName());

					if(structDmg == null){
						structDmg = new FiaRealizationOutput();
						structDmg.setName(sd.getName());
						eventTotalsList.addStructureDamage(structDmg);
					}
					structDmg.addContentDamage(sd.getContentDamage());
					structDmg.addNumberTimesWet();
					structDmg.addStructureDamage(sd.getStructDamage());
					structDmg.addCarDamage(sd.getCarDamage());

					/*
					 * The Water Surface Elevation should be taking into account the foundation height
					 * of the structure. But that is not being done. So get it here.
					 * aka the if(wse < 0.0) stuff.
					 */
					float wse = sd.getWse();
					// A negative WSE has the foundation height added. Example: -2.0 with a 3.0
					// foundation gives 1.0. If the structure is not found, the raw value is kept.
					if(wse < 0.0 && structMgr != null)
					{
						Structure structure = (Structure) structMgr.getObject(sd.getStructureId());
						if(structure != null){
							double fheight = structure.getFoundationHeight();
							wse = (float) (fheight + wse);
						}
						else
						{
							System.out.println("computeFIAOutput:failed to get Structure "+sd.getStructureId()+" from StructureManager");
						}
					}
					structDmg.addWSE(wse);

					/*
					 * Need to get the Loss Of Life Information.
					 */
					LifeSimModelResults lolResults = lolMgr.getLifeSimResults(sd.getStructureId());
					if(lolResults != null)
					{
						// Day and night loss of life each add the over-65 and under-65 chances.
						// Example: 0.10 + 0.05 = 0.15.
						structDmg.addLolDay((float) (
							lolResults.getChanceDayOver65() +
							lolResults.getChanceDayUnder65()));
						structDmg.addLolNight((float) (
							lolResults.getChanceNightOver65() +
							lolResults.getChanceNightUnder65()));
					}

					// The same object is added to all four lists.
					eventTotalsList.incrementDamage(structDmg);
					totalsList.incrementDamage(structDmg);
					realizationTotalsList.incrementDamage(structDmg);
					lifeCycleTotalsList.incrementDamage(structDmg);
				}

				// A failed save is printed, the remaining saves still run, and the output then fails.
				boolean saved = true;
				if(!eventTotalsList.getDataStorage().save())
				{
					System.out.println("computeFIAOutput:failed to save FIA Structure output ");
					saved = false;
				}

				if(!totalsList.getDataStorage().save())
				{
					System.out.println("computeFIAOutput:failed to save FIA Structure totals ");
					saved = false;
				}

				if(!realizationTotalsList.getDataStorage().save())
				{
					System.out.println("computeFIAOutput:failed to save FIA Structure realization totals ");
					saved = false;
				}

				if(!lifeCycleTotalsList.getDataStorage().save())
				{
					System.out.println("computeFIAOutput:failed to save FIA Structure lifecycle totals ");
					saved = false;
				}
				if(!saved)
					throw new IOException("Failed to save the FIA Structure output");
			}
			else
			{
				System.out.println("computeFIAOutput:WARNING no Structure Damage Objects found in "+resultsFile.getAbsolutePath());
				computeListener.addMessage("No Structures got wet.");
			}

		}
		catch(Exception e)
		{
			// The listener is told, and compute() returns false.
			System.out.println("computeFIAOutput:ERROR filling variables " + e);
			e.printStackTrace();
			computeListener.addErrorMessage("Error computing FIA output " + e);
			return false;
		}
		finally
		{
			// Each list is closed only if it was created, which also covers an init that failed
			// partway.
			if(damageList != null)
				damageList.getDataStorage().workspaceClosing();
			if(eventTotalsList != null)
				eventTotalsList.getDataStorage().workspaceClosing();
			if(totalsList != null)
				totalsList.getDataStorage().workspaceClosing();
			if(realizationTotalsList != null)
				realizationTotalsList.getDataStorage().workspaceClosing();
			if(lifeCycleTotalsList != null)
				lifeCycleTotalsList.getDataStorage().workspaceClosing();
			if(lolMgr != null)
				lolMgr.close();
		}
		return true;
	}
	
	/**
	 * Cancels the compute. If a simulation has been created when this is called it 
	 * will stop working as soon as it can. Will also set cancel to true which 
	 * other objects can check.
	 * @return true, always
	 */
	public boolean cancelCompute()
	{
		// The flag is set before forwarding, so the checks in compute() see it even when no
		// simulation is running yet.
		_canceled = true;
		if (_simulation != null)
		{
			_simulation.cancelCompute();
		}
		return true;
	}
}
