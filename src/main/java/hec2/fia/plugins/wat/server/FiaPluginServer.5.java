package hec2.fia.plugins.wat.server;

import com.rma.io.FileManagerImpl;
import com.rma.io.RmaFile;
import com.rma.model.Project;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.model.RunTimeWindow;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.model.FiaProject;
import hec2.fia.model.Structure;
import hec2.fia.model.StructureManager;
import hec2.fia.model.lifesim.LifeSimModelResults;
import hec2.fia.model.lifesim.LifeSimResultsManager;
import hec2.fia.plugins.wat.graphicElements.StructureElements;
import hec2.fia.simulation.reports.action.IndividualStructureReportAction;
import hec2.fia.simulation.reports.action.LifeSimReportAction;
import hec2.fia.simulation.reports.action.StructureDamageReportAction;
import hec2.map.GraphicElement;
import hec2.plugin.action.OutputElement;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import hec2.wat.plugin.java.impl.fia.FiaOutputResultsDataList;
import hec2.wat.plugin.java.impl.fia.FiaRealizationOutput;
import hec2.wat.util.WatI18n;
import hec2.windows.WindowManager;
import java.io.File;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rma.swing.WindowUtilities;
import rma.util.IntArray;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * WAT plugin server for FIA output. It maps output commands to report dialogs and adds up
 * per-structure results read from .dbf files found relative to the model alternative's run
 * directory.
 */
public class FiaPluginServer extends AbstractJavaPluginServer implements HecNfPlugin, IFiaPluginServer, FiaConvergenceVariablePluginServer, RmiGraphicElementSelection, RmiGraphicElementSelectionNotifier {
	/**
	 * Dispatches on the element's command string. Unknown commands return false. Any exception
	 * from a handler is rethrown as RemoteException with the original kept as the cause.
	 */
	public boolean displayOutput( OutputElement element, List<ModelAlternative> otherAlts) throws RemoteException {
		String command = element.getCommand();
		
		try {
			
			if ( "AggregatedDamage".equals(command)) {
				return displayAggregatedDamageReport(element, otherAlts);
			} else if ( "IndividualStructureDamageReport".equals(command)) {
				return displayIndividualStructureDamageReport(element, otherAlts);
			} else if ( "ECAM".equals(command)) {
				return displayEcamReport ( element, otherAlts);
			} else if ( "CriticalInfrastructure".contains(command)) {
				return displayCriticalInfrastructureReport ( element, otherAlts);
			} else if ( "LossOfLifeReport".equals(command)) {
				return displayDetailedLifeLossReport (element, otherAlts);
			} else if ( "EADReport".equals(command)) {
				GraphicElement ge = element.getGraphicElement();
				// Only a StructureElements selection can feed this report; any other graphic
				// element returns false.
				if( ge instanceof StructureElements) {
					StructureElements se = (StructureElements) ge;
					IntArray indexs = se.getSelectedIndexes();
					System.out.println ( "displayOutput:have " + indexs.size() + " structures");
					ModelAlternative modelAlt = ge.getModelAlternative();
					return eadReport (indexs, modelAlt.getComputeOptions().getRunTimeWindow(), modelAlt);
				}
				return false;
			} else if ( "WaterSurfaceElevReport".equals(command)) {
				GraphicElement ge = element.getGraphicElement();
				if( !(ge instanceof StructureElements))
					return false;

				StructureElements se = (StructureElements) ge;
				IntArray indexs = se.getSelectedIndexes();
				ModelAlternative modelAlt = ge.getModelAlternative();
				return wseReport(indexs, modelAlt.getComputeOptions().getRunTimeWindow(), modelAlt);
			}
				
		} catch ( Exception e) {
			throw new RemoteException( e.getMessage(), e);
		}
		return false;
	}
	
	/**
	 * Life loss report. Scans the listed simulation directory for lifecycle folders, then their
	 * "event " folders, and sums fatalities per selected structure from FIA/<alternative name> in
	 * each event.
	 */
	private boolean lolReport( IntArray indexs, RunTimeWindow rtw, ModelAlternative modelAlt) {
		String computeDir = modelAlt.getRunDirectory();
		
		File[] dirs = getReportStartingDir(computeDir);
		// A null listing means the directory could not be read, so no report is shown.
		if( dirs == null)
			return false;
		
		int startYear = rtw.getStartTime().year();
		int endYear = rtw.getEndTime().year();
		
		// A run window that starts and ends in the same year gives 0, which is raised to 1, so
		// numYears is never below 1.
		int numYears = endYear - startYear;
		if( numYears < 1)
			numYears = 1;

		FiaProject proj = (FiaProject) Project.getCurrentProject();
		StructureManager structureDL = (StructureManager) proj.getCommonDataList(Structure.class.getName());
		
		// Keys are structure names, not indexes. Two selected indexes with the same name share one
		// container.
		Map<String, doubleArrayContainer> dmgMap = new HashMap<String, doubleArrayContainer>();
		for ( int i = 0; i < indexs.size(); i++) {
			String id = structureDL.getStructName(indexs.get( i ));
			dmgMap.put( id, new doubleArrayContainer(2) );
		}
		
		modelAlt.getName();
		
		int cnt = 0;
		String realizationTxt = WatI18n.getI18n( "FRM.LifeCycleTxt" ).getText();
		for ( int i = 0; i < dirs.length; i++) {
			File dir = dirs[i];
			// Only directories whose names start with the localized lifecycle text are read and
			// counted, and cnt goes to the report as the lifecycle count.
			if( dir.isDirectory() && dir.getName().startsWith(realizationTxt)) {
				cnt++;
				System.out.println ( "lolReport:processing lifecycle " + dir.getAbsolutePath());
				File[] eventDirs = dir.listFiles();
				for ( int e = 0; e < eventDirs.length; e++) {
					// Event folders are matched by the prefix "event " including the trailing
					// space.
					if( eventDirs[e].getName().startsWith("event ")) {
						String path = RMAIO.concatPath(eventDirs[e].getAbsolutePath(), "FIA");
						path = RMAIO.concatPath( path, modelAlt.getName());
						lolReport( path, dmgMap);
					}
				}
			}
		}
				
		StructureReport rpt = new StructureReport( WindowManager.getDefault().getMainWindow(), 3, structureDL );
		
		rpt.fillLol(dmgMap, numYears, cnt);
		
		rpt.setVisible( true );
		WindowUtilities.toFront( rpt );
		
		return true;
	}
	
	/**
	 * Adds day and night fatalities, over and under 65, from LifeSimResults_old.dbf into element 0
	 * of each structure's container. A missing file leaves the totals unchanged. Structures with
	 * no results row are skipped.
	 */
	private void lolReport( String path, Map<String, doubleArrayContainer> lolMap) {
		String filename = RMAIO.concatPath(path, "LifeSimResults_old.dbf");
		RmaFile resultsFile = FileManagerImpl.getFileManager().getFile( filename );
		
		if( resultsFile.exists()) {
			FiaProject proj = (FiaProject) Project.getCurrentProject();

			LifeSimResultsManager lolMgr = new LifeSimResultsManager();
			try {
				lolMgr.setFile( resultsFile );
				lolMgr.setProject( proj );
				
				Set<String> keys 				= lolMap.keySet();
				Iterator<String> keyIter 		= keys.iterator();
				
				while ( keyIter.hasNext() ) {
					String id = (String) keyIter.next();
					LifeSimModelResults lolInfo = lolMgr.getLifeSimResults(id);
					if( lolInfo != null) {
						double dayTotal = lolInfo.getPopulationFatalityDayOver65();
						dayTotal += lolInfo.getPopulationFatalityDayUnder65();
						double niteTotal = lolInfo.getPopulationFatalityNightOver65();
						niteTotal += lolInfo.getPopulationFatalityNightUnder65();
						
						// Every key came from the caller's map, so this lookup always finds a
						// container.
						doubleArrayContainer totalLol = lolMap.get( id );
						totalLol.array[0] += dayTotal;
						totalLol.array[0] += niteTotal;
					}
				}
				
			} finally {
				// Closing in finally releases the results file even when a lookup throws.
				lolMgr.close();
			}
		}
		
	}
	
	/**
	 * Water surface elevation report. Paths are found by climbing from the run directory. For
	 * A/B/C/D/E, lifecycle is A/B/C, realization is A/B and simulation is A, each with
	 * consequence/<name>.dbf appended. Too few levels gives a null parent and an exception, which
	 * displayOutput wraps.
	 */
	private boolean wseReport( IntArray indexs, RunTimeWindow rtw, ModelAlternative modelAlt) {
		String computeDir = modelAlt.getRunDirectory();
		File eventDirectory = new File(computeDir);					
		String eventOuputDirectory = eventDirectory.getAbsolutePath();
				
		String lifeCycleOutputDirectory = new File(eventOuputDirectory).getParentFile().getParent();
		String realizationOutputDirectory = new File(lifeCycleOutputDirectory).getParent();
		String simComputeOutputDirectory = new File(realizationOutputDirectory).getParent();
		String eventOuputFilePath = eventOuputDirectory + File.separator + "eventOutput.dbf";
		String lifeCyleOutputFilePath = lifeCycleOutputDirectory + File.separator + "consequence" + File.separator + "lifecycleCompute.dbf";
		String realizationOutputPath = realizationOutputDirectory + File.separator + "consequence" + File.separator + "realizationCompute.dbf";
		String simulationOutputFilePath = simComputeOutputDirectory + File.separator + "consequence" + File.separator + "simulationCompute.dbf";
		
		int startYear = rtw.getStartTime().year();
		int endYear = rtw.getEndTime().year();
		int numYears = endYear - startYear;
		if( numYears < 1)
			numYears = 1;

		FiaProject proj = (FiaProject) Project.getCurrentProject();
		StructureManager structureDL = (StructureManager) proj.getCommonDataList(Structure.class.getName());
		
		Map<String, doubleContainer> dmgMap = new HashMap<String, doubleContainer>();
		for ( int i = 0; i < indexs.size(); i++) {
			String id = structureDL.getStructName(indexs.get( i ));
			dmgMap.put( id, new doubleContainer(0.0) );
		}
		
		modelAlt.getName();
		
		int cnt = 0;
		String realizationTxt = WatI18n.getI18n( "FRM.LifeCycleTxt" ).getText();
		
		// the helper appends the file name itself, so hand it the directory
		wseReport( new File(simulationOutputFilePath).getParent(), indexs, dmgMap);
				
		StructureReport rpt = new StructureReport( WindowManager.getDefault().getMainWindow(), 1, structureDL );
		
		rpt.fillDamages(dmgMap, numYears, cnt);
		
		rpt.setVisible( true );
		WindowUtilities.toFront( rpt );
		
		return true;
	}
	
	/**
	 * Adds each structure's total WSE from simulationCompute.dbf in the given directory. The data
	 * storage is initialized before the lookups and closed after them.
	 */
	private void wseReport( String path, IntArray indexs, Map<String, doubleContainer> wseMap) {
		String filename = RMAIO.concatPath(path, "simulationCompute.dbf");
		RmaFile resultsFile = FileManagerImpl.getFileManager().getFile( filename );
		
		if( resultsFile.exists()) {
			FiaProject proj = (FiaProject) Project.getCurrentProject();

			FiaOutputResultsDataList structDl = new FiaOutputResultsDataList( );
			structDl.setProject(proj);
			structDl.setFile( resultsFile );

			structDl.getDataStorage().init();
			
			Set<String> keys 				= wseMap.keySet();
			Iterator<String> keyIter 		= keys.iterator();
			
			while ( keyIter.hasNext() ) {
				String id = (String) keyIter.next();
				FiaRealizationOutput structDmg = structDl.getStructureDamage(id);
				if( structDmg != null) {
					float dmg = structDmg.getTotalWse();
					doubleContainer totalDmg = wseMap.get( id );
					totalDmg.value += dmg;
				}
			}
			structDl.getDataStorage().workspaceClosing();
		}
		
	}
	
	/**
	 * Expected annual damage report. From run directory A/B/C/D the output directory is
	 * A/B/C/D/fia, and three levels up gives A/B, so the file read is
	 * A/B/consequence/lifecycleCompute.dbf. The count passed to the report is fixed at 1.
	 */
	private boolean eadReport( IntArray indexs, RunTimeWindow rtw, ModelAlternative modelAlt) {
		String outputDirectory = new File( modelAlt.getRunDirectory() ).getAbsolutePath() + File.separator + "fia";
		
		int startYear = rtw.getStartTime().year();
		int endYear = rtw.getEndTime().year();
		int numYears = endYear - startYear;
		if( numYears < 1)
			numYears = 1;
		
		String eventOuputDirectory = new File(outputDirectory).getAbsolutePath();
		String realizationDirectory = new File(eventOuputDirectory).getParentFile().getParentFile().getParent();
		String realizationOuputFilePath = realizationDirectory + File.separator + "consequence" + File.separator + "lifecycleCompute.dbf";

		FiaProject proj = (FiaProject) Project.getCurrentProject();
		StructureManager structureDL = (StructureManager) proj.getCommonDataList(Structure.class.getName());
		
		Map<String, doubleContainer> dmgMap = new HashMap<String, doubleContainer>();
		for ( int i = 0; i < indexs.size(); i++) {
			String id = structureDL.getStructureName(indexs.get( i ));
			dmgMap.put( id, new doubleContainer(0.0) );
		}
		
		eadReport( realizationOuputFilePath, dmgMap);
			
		StructureReport rpt = new StructureReport( WindowManager.getDefault().getMainWindow(), 0, structureDL );
		
		rpt.fillDamages(dmgMap, numYears, 1);
		
		rpt.setVisible( true );
		WindowUtilities.toFront( rpt );
		
		return true;
	}
	
	/**
	 * Strips one trailing separator so the last path component is a folder name. If that folder
	 * starts with "event ", the method climbs two levels to the simulation folder. It returns that
	 * folder's listing, which may be null.
	 */
	private File[] getReportStartingDir( String computeDir ) {
		if( computeDir.endsWith("/") || computeDir.endsWith("\\"))
			computeDir = computeDir.substring( 0, computeDir.length()-1);
		
		String lastDir = RMAIO.getFileFromPath(computeDir);
		String simDir = computeDir;
		if( lastDir.startsWith("event ")) {
			simDir = RMAIO.getDirectoryFromPath(computeDir);
			simDir = RMAIO.getDirectoryFromPath(simDir);
		}
		
		RMAIO.concatPath( simDir, "fia");
		
		RmaFile f = FileManagerImpl.getFileManager().getFile(simDir);
		File[] dirs = f.listFiles();
		return dirs;
	}
	
	/**
	 * Per structure, adds structure, content and car damage from the given file. Any value
	 * RMAConst reports as invalid counts as 0. A missing file leaves the totals unchanged.
	 */
	private void eadReport( String realizationOuputFilePath, Map<String, doubleContainer> dmgMap) {
		RmaFile resultsFile = FileManagerImpl.getFileManager().getFile( realizationOuputFilePath );
				
		if( resultsFile.exists()) {
			FiaProject proj = (FiaProject) Project.getCurrentProject();

			FiaOutputResultsDataList structDl = new FiaOutputResultsDataList( );
			structDl.setProject(proj);
			structDl.setFile( resultsFile );

			structDl.getDataStorage().init();
			
			float dmg = 0f;
			Set<String> keys 				= dmgMap.keySet();
			Iterator<String> keyIter 		= keys.iterator();
			
			while ( keyIter.hasNext() ) {
				String id = (String) keyIter.next();
				FiaRealizationOutput structDmg = structDl.getStructureDamage(id);
				if( structDmg != null) {
					// The first term assigns rather than adds, so one structure's sum never
					// carries into the next.
					dmg = RMAConst.isValidValue(structDmg.getStructureDamage()) ? structDmg.getStructureDamage() : 0f;
					dmg += RMAConst.isValidValue(structDmg.getContentDamage()) ? structDmg.getContentDamage() : 0f;
					dmg += RMAConst.isValidValue(structDmg.getCarDamage()) ? structDmg.getCarDamage() : 0f;
					
					doubleContainer totalDmg = dmgMap.get( id );
					totalDmg.value += dmg;
				}
			}
			structDl.getDataStorage().workspaceClosing();
		}
	}
	
	/**
	 * Checks the model alternative, its FIA alternative, the run directory and the output
	 * directory, in that order. Each failure posts an error and still returns true. Results are
	 * read from <run dir>/fia/<alternative name>.
	 */
	private boolean displayAggregatedDamageReport ( OutputElement element,  List<ModelAlternative> otherAlts) {
		ModelAlternative modelAlt = element.getModelAlternative();
		if ( modelAlt == null ) {
			String msg = "Invalid or undefined model alternative defined in output element.";
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		Alternative alt = getFiaAlternative ( modelAlt);
		if ( alt == null ) {
			String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
					"\"" + modelAlt.getName() + "\".";
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		// Index 0 holds the element's own alternative, and the array has one slot per other
		// alternative after it.
		Alternative[] alts = new Alternative[ 1 + otherAlts.size()];
		alts[ 0 ] = alt;
		for ( int i = 0; i < otherAlts.size(); i++ ) {
			alts[ i + 1 ] = getFiaAlternative ( modelAlt);
			if ( alts[ i + 1 ] == null ) {
				String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
						"\"" + modelAlt.getName() + "\".";
				RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
				return true;
			}
		}
		
		if ( modelAlt.getRunDirectory() == null ) {
			String msg = "Model Alternative run directory passed from WAT is undefined. \n" + 
						 "Unable locate where the Aggregated Damage Results are located";
			System.out.println(msg);
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		String outputDirectory = new File( modelAlt.getRunDirectory() ).getAbsolutePath() + File.separator + "fia" + File.separator + modelAlt.getName();
		
		if ( ! new File( outputDirectory ).exists() ) {
			String msg = "The following directory does not exists and Aggregated Structure Results are not available:\n" + outputDirectory;
			System.out.println(msg);
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		// Every alternative gets the same output directory.
		String[] outputPaths = new String[ alts.length ];
		for ( int i = 0; i < alts.length; i++ )
			outputPaths[ i ] = outputDirectory;
		
		StructureDamageReportAction action = new StructureDamageReportAction( outputPaths, alts );
		// The action is run directly with a null event.
		action.actionPerformed( null );
		
		return true;
	} // end of displayAggregatedDamageReport method() 
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private boolean displayIndividualStructureDamageReport ( OutputElement element,  List<ModelAlternative> otherAlts) {		
		// Same checks as the aggregated report, except that a missing output directory returns
		// false after posting the error.
		ModelAlternative modelAlt = element.getModelAlternative();
		Alternative alt = getFiaAlternative ( modelAlt);
		if ( alt == null ) {
			String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
					"\"" + modelAlt.getName() + "\".";
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		Alternative[] alts = new Alternative[ 1 + otherAlts.size()];
		alts[ 0 ] = alt;
		for ( int i = 0; i < otherAlts.size(); i++ ) {
			alts[ i + 1 ] = getFiaAlternative ( modelAlt);
			if ( alts[ i + 1 ] == null ) {
				String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
						"\"" + modelAlt.getName() + "\".";
				RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
				return true;
			}
		}
		
		if ( modelAlt.getRunDirectory() == null ) {
			String msg = "Model Alternative run directory passed from WAT is undefined. \n" + 
			 			 "Unable locate where the Individual Structure Results are located";
			System.out.println(msg);
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		String outputDirectory = new File( modelAlt.getRunDirectory() ).getAbsolutePath() + File.separator + "fia" + File.separator + modelAlt.getName();
		
		if ( ! new File( outputDirectory ).exists() ) {
			String msg = "The following directory does not exists and Individual Structure Damage Results are not available:\n" + outputDirectory;
			System.out.println(msg);
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return false;
		}
		
		String[] outputPaths = new String[ alts.length ];
		for ( int i = 0; i < alts.length; i++ )
			outputPaths[ i ] = outputDirectory;
		
		IndividualStructureReportAction action = new IndividualStructureReportAction( outputPaths, alts );
		action.actionPerformed( null );
		
		return true;
	} // end of displayIndividualStructureDamageReport method() 
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	

	// display detailed life loss report
	private boolean displayDetailedLifeLossReport ( OutputElement element,  List<ModelAlternative> otherAlts) {		
		// Same checks again, but a missing output directory is only printed, with no error dialog,
		// and returns false.
		ModelAlternative modelAlt = element.getModelAlternative();
		Alternative alt = getFiaAlternative ( modelAlt);
		if ( alt == null ) {
			String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
					"\"" + modelAlt.getName() + "\".";
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		Alternative[] alts = new Alternative[ 1 + otherAlts.size()];
		alts[ 0 ] = alt;
		for ( int i = 0; i < otherAlts.size(); i++ ) {
			alts[ i + 1 ] = getFiaAlternative ( modelAlt);
			if ( alts[ i + 1 ] == null ) {
				String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
						"\"" + modelAlt.getName() + "\".";
				RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
				return true;
			}
		}
		
		if ( modelAlt.getRunDirectory() == null ) {
			String msg = "Model Alternative run directory passed from WAT is undefined. \n" + 
				 			 "Unable locate where the Detailed Life Loss Results are located";
			System.out.println( msg );
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		String outputDirectory = new File( modelAlt.getRunDirectory() ).getAbsolutePath() + File.separator + "fia" + File.separator + modelAlt.getName();
		
		if ( ! new File( outputDirectory ).exists() ) {
			System.out.println("The following directory does not exists and Detailed Life Loss Results are not available: " + outputDirectory);
			return false;
		}
		
		String[] outputPaths = new String[ alts.length ];
		for ( int i = 0; i < alts.length; i++ )
			outputPaths[ i ] = outputDirectory;
		
		LifeSimReportAction action = new LifeSimReportAction( outputPaths, alts );
		action.actionPerformed( null );
		
		return true;
	} // end of displayDetailedLifeLossReport method()

}
