package hec2.fia.plugins.wat.server;
import com.rma.factories.DeleteManagerFactory;
import com.rma.io.FileManagerImpl;
import com.rma.io.RmaFile;
import com.rma.model.ComputeProgressListener;
import com.rma.model.Manager;
import com.rma.model.Project;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.geom.prep.PreparedGeometry;
import com.vividsolutions.jts.geom.prep.PreparedGeometryFactory;
import hec.fia.model.ImpactArea;
import hec.map.WorldPt;
import hec.map.WorldRegion;
import hec.model.RunTimeWindow;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.inundationConfiguration.grids.model.GridEvent;
import hec2.fia.inundationConfiguration.grids.model.GridsInundationConfiguration;
import hec2.fia.inundationConfiguration.gridsCrossSections.model.GridsCrossSectionsEvent;
import hec2.fia.inundationConfiguration.gridsCrossSections.model.GridsCrossSectionsInundationConfiguration;
import hec2.fia.inundationConfiguration.model.DssInundationConfiguration;
import hec2.fia.inundationConfiguration.model.InundationConfiguration;
import hec2.fia.inundationConfiguration.model.InundationConfigurationLoader;
import hec2.fia.model.ImpactAreaSetManager;
import hec2.fia.model.TimeWindow;
import hec2.fia.plugins.wat.logger.ComputeLoggerHandler;
import hec2.fia.simulation.model.AlternativeRecord;
import hec2.fia.simulation.model.Simulation;
import hec2.plugin.DynamicLinkage;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.openide.util.Exceptions;
import rma.util.RMAIO;

public class FiaPluginServer extends AbstractJavaPluginServer implements HecNfPlugin, IFiaPluginServer, FiaConvergenceVariablePluginServer, RmiGraphicElementSelection, RmiGraphicElementSelectionNotifier {

	boolean _canceled = false;	

	/**
	 * Separates model-linking failures, which end the compute with false, from other I/O errors,
	 * which are only reported.
	 */
	public class ModelLinkingComputeException extends IOException {
		public ModelLinkingComputeException(String msg){
			super(msg);
		}
	}

	/**
	 * Undoes one change made to the project for a single compute.
	 */
	private interface PostComputeCleanupAction {
		void cleanUp();
	}

	@Override
	public boolean compute(ModelAlternative modelAlt, ComputeProgressListener computeListener){
		// Every project object created or changed only for this run registers an action here, so
		// the project can be put back after the compute.
		List<PostComputeCleanupAction> managersToRemoveAfterCompute = new ArrayList<>();
		// The cancel flag is reset on each compute and checked only after DSS output is written.
		_canceled = false;

		String fiaRunDirectory = modelAlt.getComputeOptions().getRunDirectory();
		Path fiaRunDirectoryPath = Paths.get(fiaRunDirectory);

		// Results go in a folder named after the model alternative under the run directory, e.g.
		// run directory "/runs/r1" and alternative "A" give "/runs/r1/A".
		String fiaAlternativeResultsDirectory = fiaRunDirectory + File.separator + modelAlt.getName();

		Project project = Project.getCurrentProject();

		//////////////////////////////////////
		// FIA Time Window 
		//////////////////////////////////////

		RunTimeWindow runTimeWindow = modelAlt.getComputeOptions().getRunTimeWindow();
		// The time window is keyed by the run's start date string. A window that already exists is
		// reused and left in place, and only one created here is scheduled for removal.
		String twName = runTimeWindow.getStartDateString();
		
		TimeWindow tw = (TimeWindow)project.getManager(twName, TimeWindow.class);
		if (tw == null) {
			// Time Window Doesn't Exist - Create it		
			tw = new TimeWindow();
			tw.setName(twName);
			tw.setStartTime(runTimeWindow.getStartTime());
			tw.setEndTIme(runTimeWindow.getEndTime());
			tw.setLookbackTime(runTimeWindow.getLookbackTime());

			String filePath=project.getProjectDirectory()+File.separator+"time windows"+File.separator+RMAIO.userNameToFileName(tw.getName()) + "." + TimeWindow.EXTENSION;
			RmaFile file = FileManagerImpl.getFileManager().getFile(filePath);
			tw.setFile(file);
			tw.saveData();

			project.addManager(tw);
			managersToRemoveAfterCompute.add(new ManagerDeletePostComputeCleanupAction(project, tw));
		}
		
		//////////////////////////////////////
		// FIA Linked Alternative 
		//////////////////////////////////////

		Alternative fiaAlternative = getFiaAlternative(modelAlt);
		if (fiaAlternative == null) {
			computeListener.addWarningMessage("No FIA Alternative found for CWMS Model Alternative: " + modelAlt.getName());
			return false;
		}
		

		//////////////////////////////////////
		// FIA Simulation 
		//////////////////////////////////////

		Simulation simulation = (Simulation)project.getManager(modelAlt.getComputeOptions().getSimulationName(), Simulation.class);
		if (simulation == null) {

			// Simulation Doesn't Exist - Create it
			simulation = new Simulation();
			simulation.setName(modelAlt.getComputeOptions().getSimulationName());
			String filePath=project.getProjectDirectory()+File.separator+"simulation"+File.separator+RMAIO.userNameToFileName(simulation.getName()) + "." + Simulation.EXTENSION;
			RmaFile file = FileManagerImpl.getFileManager().getFile(filePath);
			simulation.setFile(file);
			simulation.saveData();

			project.addManager(simulation);
			managersToRemoveAfterCompute.add(new ManagerDeletePostComputeCleanupAction(project, simulation));
		}

		//////////////////////////////////////
		// Inundation Configuration 
		//////////////////////////////////////

		RmaFile inundationConfigurationPath = fiaAlternative.getInundationConfigurationPath();
		fiaAlternative.getInundationConfigurationName();

		// Figure out where ModelLinking property file is
		
		String mlPropertiesPath = inundationConfigurationPath.getParentFile().getAbsolutePath();
		// The linking properties sit beside the inundation configuration, e.g. "ic.xml" gives
		// "ic_model_linking.properties" in the same folder.
		mlPropertiesPath += "/" + RMAIO.getFileNameNoExtension(inundationConfigurationPath.getName()) + "_model_linking.properties";
		File f = new File(mlPropertiesPath);
		Properties p = new Properties();
		// With no linking file, p stays empty, the key scan finds nothing, and the input name
		// falls back to the model alternative's name.
		if (f.exists()) {
			try(FileReader fr = new FileReader(f)) {
				p.load(fr);
			}
			catch (IOException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Unable to load model linking properties - {0}", f.getAbsolutePath());
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getMessage());
				// A linking file that exists but cannot be read stops the compute before anything
				// is computed.
				return false;
			}
		}

		String inputModelAlterativeName = null;
			Enumeration keys = p.keys();
			while(keys.hasMoreElements()) {
				Object nextElement = keys.nextElement();
				// Grid file entries are read later through getLinkedFileProperty with baseFpart,
				// so they take no part in choosing the input alternative name.
				if(nextElement.toString().contains("Grid From File")) continue;
				Object object = p.get(nextElement);
				// Properties iterates in hash order, so when several entries have five or more
				// fields, which one supplies the name is not fixed.
				String[] split = object.toString().split(",");
				if (split != null && split.length>4){
					inputModelAlterativeName = split[4];
					// Only the text after the last colon is kept, and only when that colon is not
					// at index 0 and something follows it, e.g. "RAS:Plan1" gives "Plan1" while
					// ":Plan1" and "RAS:" stay unchanged.
					if (inputModelAlterativeName != null && inputModelAlterativeName.lastIndexOf(":")>0){
						int idx = inputModelAlterativeName.lastIndexOf(":");
						if (idx+1<inputModelAlterativeName.length()) inputModelAlterativeName = inputModelAlterativeName.substring(idx+1);
					}
				}
				if (inputModelAlterativeName != null){
					break;
				}
			}
			if (inputModelAlterativeName == null){
				inputModelAlterativeName = modelAlt.getName();
			}
		ComputeOptions computeOptions = modelAlt.getComputeOptions();
		AlternativeRecord record = new AlternativeRecord();
		record.setAlternativeFile(fiaAlternative.getFile());
		record.setAlternativeName(fiaAlternative.getName());
		record.setTimeWindowFile(tw.getFile());
		record.setTimeWindowName(tw.getName());
		
		List<DynamicLinkage> dynamicLinkages = modelAlt.getDynamicLinkages();
		if (dynamicLinkages != null && !dynamicLinkages.isEmpty()) {
			DynamicLinkage dynamicLink = dynamicLinkages.get(0);
			// Only the first dynamic linkage is checked, and the match uses the
			// "model-alternative" form, e.g. "RAS-Base" becomes the new model and alternative
			// names joined the same way.
			if (inputModelAlterativeName.equals(dynamicLink.getExistingModelName() + "-" + dynamicLink.getExistingAltName()))
				inputModelAlterativeName = dynamicLink.getNewModelName() + "-" + dynamicLink.getNewAltName();
		}

		record.setDssRecord(computeOptions.getDssFilename());
		String fpart = computeOptions.getFpart();
		// The F part must contain a colon, because lastIndexOf gives -1 otherwise and substring(0,
		// -1) throws. For example "grp:FIA:Base" with input "Plan1" becomes "grp:FIA:Plan1".
		int index = fpart.lastIndexOf(":");
		String baseFpart = fpart.substring(0, index) + ":";
		fpart = baseFpart  +inputModelAlterativeName;
		record.setEventName(fpart);

		record.setDssRecord(fiaAlternativeResultsDirectory);

		
		try {
			InundationConfiguration inundationConfiguration = InundationConfigurationLoader.getDefault().loadInundationConfiguration(inundationConfigurationPath);

			if (inundationConfiguration instanceof DssInundationConfiguration) {

				((DssInundationConfiguration)inundationConfiguration).setDssFilePath(new RmaFile(computeOptions.getDssFilename()));

				// After the run the DSS path is set back to null and saved, so the configuration
				// does not keep pointing at this run's DSS file.
				managersToRemoveAfterCompute.add(new RemoveDssFileFromDssInundationConfiguration((DssInundationConfiguration)inundationConfiguration));	
			}

			if (inundationConfiguration instanceof GridsCrossSectionsInundationConfiguration) {
				
				GridsCrossSectionsInundationConfiguration gridsIc = (GridsCrossSectionsInundationConfiguration) inundationConfiguration;
				// The event is looked up by the rebuilt F part. An event that already exists is
				// reused and left in place, and only one created here is deleted after the
				// compute.
				GridsCrossSectionsEvent event = gridsIc.getEvent(fpart);
				if (event == null) {
					event = new GridsCrossSectionsEvent();
					event.setName(fpart);
					gridsIc.saveEvent(event);
					managersToRemoveAfterCompute.add(new GridCSEventPostComputeCleanupAction(gridsIc, event));
				}
				
				if (gridsIc.useAgricultureArrival()) {
					try {
						String property = getLinkedFileProperty("Grid From File-Arrival Time (0ft hrs)", p, fiaRunDirectoryPath,baseFpart);
						event.setAgricultureArrivalGridPath(property);
					}
					catch (IOException ioe) {
						// Wrapping the failure in ModelLinkingComputeException makes the outer
						// catch stop the compute. Any other IOException is reported, and the run
						// goes on.
						throw new ModelLinkingComputeException("Error loading Agricultural Arrival Time (0ft hrs) Grid File\n"+ ioe.getMessage());
					}
				}

				if (gridsIc.useAgricultureDuration()) {
					try {
						String property = getLinkedFileProperty("Grid From File-Duration", p, fiaRunDirectoryPath,baseFpart);
						event.setAgricultureDurationGridPath(property);
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Duration Grid File\n"+ ioe.getMessage());
					}
				}

				if (gridsIc.useDepthVelocityGrid()) {
					try { 
						String property = getLinkedFileProperty("Grid From File-DV", p, fiaRunDirectoryPath,baseFpart);
						event.setDepthVelocityGridPath(property);
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Depth Velocity Grid File\n"+ ioe.getMessage());
					}
				}

				if (gridsIc.useInundationGrid()) {
					try {
						String property = getLinkedFileProperty("Grid From File-Depth (Max)", p, fiaRunDirectoryPath,baseFpart);
						event.setInundationGridPath(property);
					}
					catch (IOException ioe) {						
						throw new ModelLinkingComputeException("Error loading Depth Grid File\n"+ ioe.getMessage());
					}
				}

				if (gridsIc.useLifeLossArrival()) {					
					try {
						String property = getLinkedFileProperty("Grid From File-Arrival Time (2ft hrs)", p, fiaRunDirectoryPath,baseFpart);
						event.setLifeLossArrivalGridPath(property);
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Life Loss Arrival Time (2ft hrs) Grid File\n" + ioe.getMessage());
					}
				}

				if (gridsIc.useLifeLossDuration()) {					
					try {
						String property = getLinkedFileProperty("Grid From File-Life Loss Duration", p, fiaRunDirectoryPath, baseFpart);
						event.setLifeLossDurationGridPath(property);
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Life Loss Duration Grid File\n"+ ioe.getMessage());
					}
				}
			}

			if (inundationConfiguration instanceof GridsInundationConfiguration) {
				GridsInundationConfiguration gridsIc = (GridsInundationConfiguration)inundationConfiguration;
				GridEvent event = gridsIc.getEvent(fpart);
				if (event == null) {
					event = new GridEvent();
					event.setName(fpart);
					gridsIc.saveEvent(event);

					managersToRemoveAfterCompute.add(new GridEventPostComputeCleanupAction(gridsIc, event));	
				}

				if (gridsIc.useAgricultureArrival()) {					
					try{
						String property = getLinkedFileProperty("Grid From File-Arrival Time (0ft hrs)", p,  fiaRunDirectoryPath,baseFpart);
						event.setAgricultureArrivalGridPath(property);
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Agricultural Arrival Time (0ft hrs) Grid File\n"+ ioe.getMessage());
					}
				}

				if (gridsIc.useAgricultureDuration()) {	
					try{
						event.setAgricultureDurationGridPath(getLinkedFileProperty("Grid From File-Duration", p,  fiaRunDirectoryPath,baseFpart));
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Duration Grid File\n"+ ioe.getMessage());
					}
				}

				if (gridsIc.useDepthVelocityGrid()) {
					try {
						event.setDepthVelocityGridPath(getLinkedFileProperty("Grid From File-DV", p,  fiaRunDirectoryPath,baseFpart));
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Depth Velocity Grid File\n"+ ioe.getMessage());
					}
				}

				if (gridsIc.useInundationGrid()) {
					try {
						event.setInundationGridPath(getLinkedFileProperty("Grid From File-Depth (Max)", p,  fiaRunDirectoryPath, baseFpart));
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Depth Grid File\n" + ioe.getMessage());
					}
				}

				if (gridsIc.useLifeLossArrival()) {
					try {
						event.setLifeLossArrivalGridPath(getLinkedFileProperty("Grid From File-Arrival Time (2ft hrs)", p, fiaRunDirectoryPath, baseFpart));
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Life Loss Arrival Time (2ft hrs) Grid File\n"+ ioe.getMessage());
					}
				}

				if (gridsIc.useLifeLossDuration()) {
					try {
						event.setLifeLossDurationGridPath(getLinkedFileProperty("Grid From File-Life Loss Duration", p, fiaRunDirectoryPath, baseFpart));
					}
					catch (IOException ioe) {
						throw new ModelLinkingComputeException("Error loading Life Loss Duration Grid File\n"+ ioe.getMessage());
					}
				}
			}

			inundationConfiguration.saveData();

		}
		catch (ModelLinkingComputeException mlce) {
			computeListener.addErrorMessage(mlce.getMessage());
			return false;
		}
		catch(IOException ex) {
			computeListener.addErrorMessage(ex.getMessage());
			Exceptions.printStackTrace(ex);
		}

		// This replaces the simulation's whole alternative list with this one record, so each
		// compute runs exactly one FIA alternative.
		simulation.setAlternativeList(Collections.singletonList(record));

		simulation.saveData();
		project.saveProject();
		
		simulation.addComputeListener(computeListener);
		// The handler goes on the root logger, so log records from any logger reach the compute
		// listener until it is removed after simulation.compute().
		Logger logger = Logger.getLogger("");
		ComputeLoggerHandler clh = new ComputeLoggerHandler(computeListener);
		logger.addHandler(clh);
		
		final String rdir = fiaAlternativeResultsDirectory; 
		simulation.setSimulationOutputDirectoryProvider(
				new Simulation.SimulationOutputDirectoryProvider() {
					 
					@Override
					public RmaFile getSimulationOutputDirectory() {
						return FileManagerImpl.getFileManager().getFile(rdir);
					}
					
		});
		simulation.compute();

		simulation.removeComputeProgressListener(computeListener);
		logger.removeHandler(clh);

		//////////////////////////////////////
		// Prepare FIA DSS Output 
		//////////////////////////////////////

		PreparedGeometryFactory pgf = new PreparedGeometryFactory();

		try {
			String dssFilename = computeOptions.getDssFilename();
			RmaFile impactAreaSetPath = fiaAlternative.getImpactAreaSetPath();
			
			// DSS output is written only when the alternative has an impact area set path. If no
			// manager is found for that path, output is still written with an empty boundary list.
			if(impactAreaSetPath != null){
				ImpactAreaSetManager imgr = (ImpactAreaSetManager)Project.getCurrentProject().getManagerByPath(impactAreaSetPath.getAbsolutePath(), ImpactAreaSetManager.class);

				List<PolygonBoundary> pbList = new ArrayList<PolygonBoundary>();
				if(imgr != null) {
					List impactAreas = imgr.getImpactRegionVector();
					for (int i = 0; i < impactAreas.size(); i++){
						ImpactArea ia = (ImpactArea)impactAreas.get(i);
						WorldRegion region = ia.getRegion();
						PolygonBoundary pb = new PolygonBoundary();
						pb.name = ia.getName();
						pb.polygon = pgf.create(shapeToPolygon(region));
						pbList.add(pb);
					}
				}
				
				if (!writeDssOutput(modelAlt, modelAlt.getFpart(), computeListener, fiaAlternativeResultsDirectory, dssFilename, pbList)){
					computeListener.addWarningMessage("Failed to write FIA DSS Output");
				}
			}
		}
		catch(IOException e1){
			computeListener.addWarningMessage(e1.getMessage());
		}

		//////////////////////////////////////
		// Prepare FRM Output 
		//////////////////////////////////////

		if (_canceled){
			return false;
		}
		// This cast expects the WAT ComputeOptions type; any other type throws ClassCastException.
		if(((hec2.wat.model.ComputeOptions)modelAlt.getComputeOptions()).isFrmCompute()){
			try {
				computeFRMOutput(modelAlt, computeListener, fiaAlternativeResultsDirectory);
			}
			catch(IOException e1){
				computeListener.addWarningMessage(e1.getMessage());
			}	
		}

		//////////////////////////////////////
		// Cleanup
		//////////////////////////////////////

		for (int i = 0; i < managersToRemoveAfterCompute.size(); i++) {
			managersToRemoveAfterCompute.get(i).cleanUp();
		}
		
		return true;
	}

	/**
	 * Clears the run's DSS file from the configuration and saves it.
	 */
	private class RemoveDssFileFromDssInundationConfiguration implements FiaPluginServer.PostComputeCleanupAction {

		DssInundationConfiguration mDssIc;

		public RemoveDssFileFromDssInundationConfiguration(DssInundationConfiguration dssIc) {
			mDssIc = dssIc;
		}

		@Override
		public void cleanUp() {
			mDssIc.setDssFilePath(null);
			((InundationConfiguration) mDssIc).saveData();
		}

	}

	/**
	 * Deletes a grids cross-sections event created for one run and saves the configuration.
	 */
	private class GridCSEventPostComputeCleanupAction implements PostComputeCleanupAction {

		private final GridsCrossSectionsEvent mEventName;
		private final GridsCrossSectionsInundationConfiguration mGridsIc;

		public GridCSEventPostComputeCleanupAction(GridsCrossSectionsInundationConfiguration gc, GridsCrossSectionsEvent eventName) {
			mGridsIc = gc;
			mEventName = eventName;
		}

		@Override
		public void cleanUp() {

			mGridsIc.deleteEvent(mEventName);
			mGridsIc.saveData();
		}
	}

	/**
	 * Deletes a grid event created for one run and saves the configuration.
	 */
	private class GridEventPostComputeCleanupAction implements PostComputeCleanupAction {

		private final GridEvent mEventName;
		private final GridsInundationConfiguration mGridsIc;

		public GridEventPostComputeCleanupAction(GridsInundationConfiguration gc, GridEvent eventName) {
			mGridsIc = gc;
			mEventName = eventName;
		}

		@Override
		public void cleanUp() {
			mGridsIc.deleteEvent(mEventName);
			mGridsIc.saveData();
		}
	}
	
	
	/**
	 * Removes a temporary manager from the project, deletes it through DeleteManagerFactory, then
	 * saves the project so it no longer lists the manager.
	 */
	private class ManagerDeletePostComputeCleanupAction implements PostComputeCleanupAction {

		private final Manager mMgr;
		private final Project mProject;

		public ManagerDeletePostComputeCleanupAction(Project p, Manager mgr) {
			mProject = p;
			mMgr = mgr;
		}

		@Override
		public void cleanUp() {
			mProject.removeManager(mMgr);
			DeleteManagerFactory.deleteManager(mMgr);
			mProject.saveProject();
		}
	}
	
	/**
	 * Builds a polygon with no holes from the region's points. JTS requires the ring to be closed,
	 * with the first point equal to the last, and to have at least four points, or it throws
	 * IllegalArgumentException.
	 */
	public static Polygon shapeToPolygon(WorldRegion shape) {
		GeometryFactory factory = new GeometryFactory();

		Coordinate[] coords = new Coordinate[shape.pts.size()];
		for (int i = 0; i < shape.pts.size(); i++) {
			WorldPt wPt = (WorldPt) shape.pts.get(i);

			// WorldPt (n, e) -> Coordinate (x, y) : lat, lng =>
			// north, east
			coords[i] = new Coordinate(wPt.e, wPt.n);
		}

		LinearRing ring = factory.createLinearRing(new CoordinateArraySequence(
				coords));
		return factory.createPolygon(ring,
				new LinearRing[0]);
	}
	
	/**
	 * An impact area name paired with its prepared polygon, which JTS makes faster when the same
	 * shape is tested against many geometries.
	 */
	private class PolygonBoundary {
		String name;
		PreparedGeometry polygon;
	}
	

	private class BoundaryDamage {
		public BoundaryDamage(String epart, String parameter, String units) {
			this.epart = epart;
			this.units = units;
			this.parameter = parameter;
		}	
		/**
		 * Damage starts at zero for each boundary.
		 */
		double damage =0.0;
		String epart = "";
		String units;
		String parameter;
	}
}
