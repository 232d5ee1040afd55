/*
 * Runs FIA inside a WAT plugin server reached over RMI. startApp launches the FIA browser with no
 * frame and removes its own project open, new, close and reopen menu entries, so WAT drives the
 * project through openProject, createProject, saveProject and closeProject on the NF handler.
 * compute maps a WAT model alternative onto the FIA alternative of the same name and reuses or
 * creates a time window and a simulation. It points the inundation configuration at the run's DSS
 * file and at linked grids listed in a "_model_linking.properties" file beside that configuration,
 * runs the simulation, then writes structure and impact-area results to DSS and, for FRM computes,
 * to .dbf totals. setDataLocations writes that properties file and stamps DSS pathname parts into
 * the cross-section or computation-point shapefiles, and getDataLocations reads both back.
 * _compute and _canceled are shared between a running compute and cancelCompute, which may arrive
 * on another thread.
 */
package hec2.fia.plugins.wat.server;

import com.rma.client.Browser;
import com.rma.client.BrowserAction;
import com.rma.client.BrowserFrame;
import com.rma.client.MapSchematic;
import com.rma.io.FileListener;
import com.rma.io.RmaFile;
import com.rma.model.Project;
import com.rma.model.StreamAlignmentContainer;
import hec.fda.model.BaseInventory;
import hec.io.DBFFileNameFactory;
import hec.map.MapPanel;
import hec.map.selection.GraphicElementSelectionEventSupport;
import hec.map.selection.GraphicElementSelector;
import hec.model.Conditional;
import hec.model.ConditionalItem;
import hec.model.ConditionalValue;
import hec2.fia.FIA;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.inundationConfiguration.model.InundationConfiguration;
import hec2.fia.model.Structure;
import hec2.fia.model.lifesim.TimeSeriesConditional;
import hec2.fia.model.lifesim.warningRule.WarningRule;
import hec2.fia.model.lifesim.warningRule.WarningRuleRepository;
import hec2.fia.warningissuance.model.WarningIssuanceManager;
import hec2.fia.watershedconfiguration.model.WatershedConfiguration;
import hec2.fia.wizard.ImportAlternativeWizardDialog;
import hec2.fia.xsection.model.XSectionManager;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import hec2.wat.plugin.java.impl.HecNfServerHandler;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.openide.util.Exceptions;
import com.rma.factories.DeleteManagerFactory;
import com.rma.io.FileManagerImpl;
import com.rma.model.ComputeProgressListener;
import com.rma.model.Manager;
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
import hec2.fia.inundationConfiguration.grids.model.GridEvent;
import hec2.fia.inundationConfiguration.grids.model.GridsInundationConfiguration;
import hec2.fia.inundationConfiguration.gridsCrossSections.model.GridsCrossSectionsEvent;
import hec2.fia.inundationConfiguration.gridsCrossSections.model.GridsCrossSectionsInundationConfiguration;
import hec2.fia.inundationConfiguration.model.DssInundationConfiguration;
import hec2.fia.inundationConfiguration.model.InundationConfigurationLoader;
import hec2.fia.model.ImpactAreaSetManager;
import hec2.fia.model.TimeWindow;
import hec2.fia.plugins.wat.logger.ComputeLoggerHandler;
import hec2.fia.simulation.model.AlternativeRecord;
import hec2.fia.simulation.model.Simulation;
import hec2.plugin.DynamicLinkage;
import hec2.plugin.model.ComputeOptions;
import hec2.plugin.model.ModelAlternative;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import rma.util.RMAIO;
import com.rma.io.DssFileManagerImpl;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.index.strtree.STRtree;
import hec.heclib.dss.DSSPathname;
import hec.io.PairedDataContainer;
import hec2.fia.model.TimeOfDay;
import hec2.fia.simulation.computation.output.SimulationOutputReader;
import hec2.fia.simulation.computation.output.SimulationOutputRecord;
import java.util.Iterator;
import java.util.Set;
import hec.fia.model.IImpactAreaSet;
import hec2.fia.model.FiaProject;
import hec2.fia.model.IStructure;
import hec2.fia.model.StructureManager;
import hec2.fia.plugins.wat.graphicElements.StructureElements;
import hec2.fia.simulation.computation.output.SimulationOutputFiles;
import hec2.fia.ui.EditorManager;
import hec2.fia.ui.inventory.StructureFormEditor;
import hec2.map.GraphicElement;
import hec2.map.graphicElements.ImpactAreaElement;
import hec2.wat.model.OutputElementImpl;
import hec2.fia.plugins.wat.FiaOutputResultsDataList;
import hec2.fia.plugins.wat.FiaRealizationOutput;
import hec2.wat.util.WatI18n;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec2.fia.model.lifesim.LifeSimModelResults;
import hec2.fia.model.lifesim.LifeSimResultsManager;
import hec2.fia.simulation.reports.action.IndividualStructureReportAction;
import hec2.fia.simulation.reports.action.LifeSimReportAction;
import hec2.fia.simulation.reports.action.StructureDamageReportAction;
import hec2.plugin.action.OutputElement;
import hec2.windows.WindowManager;
import rma.swing.WindowUtilities;
import rma.util.IntArray;
import rma.util.RMAConst;
import com.rma.model.ManagerProxy;
import com.rma.ui.ManagerNode;
import hec.heclib.util.HecTime;
import hec.map.MapIdentifier;
import hec2.fia.action.GlobalDataEdtitorAction;
import hec2.fia.alternative.ui.EditAlternativeAction;
import hec2.fia.client.FiaBrowserFrame;
import hec2.fia.factories.NewFiaProjectFactory;
import hec2.fia.model.GlobalData;
import hec2.fia.plugins.wat.actions.EditComputationPointsAction;
import hec2.fia.plugins.wat.actions.EditCriticalInfrastructureAction;
import hec2.fia.plugins.wat.actions.EditCrossSectionsAction;
import hec2.fia.plugins.wat.actions.EditImpactAreasAction;
import hec2.fia.plugins.wat.actions.EditImpactResponseAction;
import hec2.fia.plugins.wat.actions.EditStorageAreasAction;
import hec2.fia.plugins.wat.actions.EditStructureInventoryAction;
import hec2.fia.plugins.wat.actions.EditWarningIssuanceAction;
import hec2.fia.plugins.wat.actions.EditWatershedConfigurationAction;
import hec2.fia.plugins.wat.server.action.ImportAlternativeAction;
import hec2.fia.simulation.reports.action.CriticalInfrastructureReportAction;
import hec2.fia.simulation.reports.action.EcamReportAction;
import hec2.fia.util.FiaUtilities;
import hec2.plugin.PluginException;
import hec2.plugin.action.EditAction;
import hec2.wat.ui.EditActionImpl;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.SwingUtilities;
import rma.util.WildCardFileFilter;
import hec.geotools.datastore.datastorerepository.DataStoreRepository;
import hec2.fia.inundationConfiguration.ccp.model.CCPInundationConfiguration;
import hec2.fia.inundationConfiguration.crossSections.model.CrossSectionsInundationConfiguration;
import hec2.model.DataLocation;
import hec2.model.FileDataLocation;
import hec2.plugin.lang.ModelLinkingException;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.feature.FeatureTypes;
import org.opengis.feature.simple.SimpleFeatureType;
import java.text.MessageFormat;
import hec.map.selection.GraphicElementSelectionEvent;
import hec.map.selection.GraphicElementSelectionEventListener;
import hec.model.OutputVariable;
import hec2.wat.model.tracking.ConvergenceVariable;
import hec2.wat.model.tracking.GraphicElementSaveFlagVariable;
import hec2.wat.model.tracking.SaveFlagVariable;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.NoSuchElementException;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import rma.util.DoubleVector;
import rma.util.LongVector;

/**
 * WAT plugin server for FIA output. It maps output commands to report dialogs and adds up
 * per-structure results read from .dbf files found relative to the model alternative's run
 * directory.
 *
 * This plugin server exposes FIA alternatives to WAT as linkable input and output data locations,
 * and reports the FIA version.
 */
public class FiaPluginServer extends AbstractJavaPluginServer implements HecNfPlugin, IFiaPluginServer, FiaConvergenceVariablePluginServer, 
    RmiGraphicElementSelection, RmiGraphicElementSelectionNotifier
{
    /**
     * Name the constructors bind this server under in the RMI registry; it also appears in the
     * model-linking error messages raised by getLinkedFileProperty.
     */
    public static final String NAME = "FIA";
    /**
     * Command strings carried by OutputElement. displayOutput compares element.getCommand()
     * against them to choose a report. getOutputReports offers the aggregated, life loss, critical
     * infrastructure and ECAM commands, and displayOutput also handles EAD_REPORT and
     * WATER_SURFACE_ELEVATION when an element carries them.
     */
    public static final String COMPARISON_REPORT = "ComparisonReport";
    public static final String IMPACT_RESPONSE = "ImpactResponse";
    public static final String AGGREGATED_DAMAGE = "AggregatedDamage";
    public static final String CRITICAL_INFRASTRUCTURE_REPORT = "CriticalInfrastructure";
    public static final String ECAM_REPORT = "ECAM";
    public static final String EAD_REPORT = "EADReport";
    public static final String AEP_REPORT = "AEP Report";
    public static final String LOSS_OF_LIFE_REPORT = "LossOfLifeReport";
    public static final String WATER_SURFACE_ELEVATION = "WaterSurfaceElevReport";

    /**
     * Command for the per-structure damage report. getOutputReports offers it and displayOutput
     * routes it to displayIndividualStructureDamageReport.
     */
    private static final String INDIVIDUAL_STRUCTURE_DAMAGE_REPORT = "IndividualStructureDamageReport";
    /**
     * Watches the project's stream alignment file. openProject creates it and registers it with
     * the file manager when the opened project has a stream alignment.
     */
    private StreamAlignFileListener _streamAlignFileListener;
    
    ImportAlternativeWizardDialog _alternativeWizard;

    /**
     * Selection hub shared by both directions. startApp registers it with the FIA
     * GraphicElementSelector, and the RMI listener and selection methods at the end of the class
     * add WAT listeners to it or pass WAT selection events into it, with this server as the
     * source.
     */
    private GraphicElementSelectionEventSupport _geSupport = new GraphicElementSelectionEventSupport();

    /**
     * Handler created first in startApp. Most WAT entry points ask it checkApp() before touching
     * the FIA browser, and the project lifecycle calls go through it.
     */
    private HecNfServerHandler _nfHandler;

     private boolean _firstStructureRetrieve;

    private final Lock _structureLock;

    /**
     * This extends IOException, so it travels through the IOException signatures of the linking
     * methods.
     * Separates model-linking failures, which end the compute with false, from other I/O errors,
     * which are only reported.
     */
    public class ModelLinkingComputeException extends IOException
    {
        public ModelLinkingComputeException(String msg)
        {
            super(msg);
        }
    }

    /**
     * Reads the named columns of every feature in a shapefile into one map per feature, in the
     * order the store returns them. A null attribute is stored as "", so callers can read any
     * requested column without a null check. A null or missing file gives an empty list. An
     * IOException prints the trace and gives the immutable empty list. Only the store's first type
     * name is read.
     */
    private List<Map<String, String>> getValues(RmaFile shapefile, List<String> columnNames)
    {
        try
        {
            List<Map<String, String>> resultsMap = new ArrayList<>();
            if(shapefile == null || !shapefile.exists())
                return resultsMap;
          
            // DataStoreFinder picks a store able to open the file from the "url" parameter, which
            // for a .shp file is a shapefile store.
            Map map = new HashMap();
            map.put("url", shapefile.toURI().toURL());
            DataStore ds = DataStoreFinder.getDataStore(map);
            SimpleFeatureSource featureSource = ds.getFeatureSource(ds.getTypeNames()[0]);     
            
            // Filter.INCLUDE keeps every feature. The property list limits the attributes fetched
            // to the requested columns.
            Query q = new Query(ds.getTypeNames()[0], Filter.INCLUDE , columnNames.toArray(new String[0]));   
            SimpleFeatureCollection features = featureSource.getFeatures(q);

            SimpleFeatureIterator featureIterator = features.features();
            while (featureIterator.hasNext()) 
            {
                SimpleFeature next = featureIterator.next();
                Map<String, String> values = new HashMap<>();
                for(String columnName : columnNames)
                {
                    Object attribute = next.getAttribute(columnName);
                    values.put(columnName, attribute != null ? attribute.toString() : "");
                }
                resultsMap.add(values);
            }
            featureIterator.close();
            ds.dispose(); 
            return resultsMap;
        }
        catch(IOException ex)
        {
            Exceptions.printStackTrace(ex);
            return Collections.EMPTY_LIST;
        }
    }
    
    /**
     * Copies the DSS A, B and C parts stored in the cross-section shapefile onto the time-series
     * conditionals of each warning rule that belongs to this inundation configuration, then saves
     * the warning issuance manager. The shapefile is reached through watershed configuration, then
     * its cross-sections name, then that XSectionManager's shape file. setDataLocations calls this
     * after rewriting the shapefile, so the rules pick up the parts just written. With no
     * cross-section manager it returns before saving anything.
     */
    private void updateWarningRules(InundationConfiguration inundationConfiguration, String warningMgrName)
    {
        RmaFile watershedConfigurationPath = inundationConfiguration.getWatershedConfigurationPath();
        Project prj = Project.getCurrentProject();
        WatershedConfiguration wcm = (WatershedConfiguration) prj.getManagerByPath(watershedConfigurationPath.getAbsolutePath(), WatershedConfiguration.class);
        WarningIssuanceManager wim  = (WarningIssuanceManager) prj.getManager(warningMgrName, WarningIssuanceManager.class);
        WarningRuleRepository warningRuleRepository = wim.getWarningRuleRepository();
        Collection<WarningRule> warningRules = warningRuleRepository.getWarningRules();
        Object obj = wcm.getCrossSectionsName();
        String crossSectionName = obj != null ? obj.toString() : "";
        XSectionManager manager = (XSectionManager) prj.getManager(crossSectionName, XSectionManager.class);
        if(manager == null)
            return;
        String shapeFileName = manager.getShapeFileName();
        List<String> columnNames = Arrays.asList("LOCATION", "APART", "BPART", "CPART");
        
        List<Map<String, String>> values = getValues(new RmaFile(shapeFileName), columnNames);
        // Rows are keyed by LOCATION. If two features share a LOCATION, the one read last wins.
        Map<String, Map<String, String>>resultsMap = new HashMap<>();
        for(Map<String, String> value : values)
        {
           resultsMap.put(value.get("LOCATION"), value);
        }
        values = null;
        
        for(WarningRule warningRule : warningRules)
        {
            String inundationConfigurationName = warningRule.getInundationConfigurationName();
            // Only rules naming this inundation configuration are touched. Rules for other
            // configurations in the same warning manager keep their parts.
            if(inundationConfiguration.getName().equals(inundationConfigurationName))
            {
                Conditional conditional = warningRule.getConditional();
                if(conditional == null)
                    continue;
                List conditionalItems = conditional.getConditionalItems();
                for(Object object : conditionalItems)
                {
                    ConditionalItem ci = (ConditionalItem) object;
                    // Only the first two conditional values of each item are examined. Each one is
                    // updated only when it holds a TimeSeriesConditional.
                    ConditionalValue conditionalValue = ci.getConditionalValue(0);
                    ConditionalValue conditionalValue2 = ci.getConditionalValue(1);
                    
                    if(conditionalValue != null && conditionalValue.getValue() instanceof TimeSeriesConditional)
                    {
                        TimeSeriesConditional tsc = (TimeSeriesConditional) conditionalValue.getValue();
                        String location = tsc.getLocation();
                        Map<String, String> row = resultsMap.get(location);
                        // A location missing from the shapefile leaves that conditional unchanged;
                        // the second conditional is still updated.
                        if(row != null)
                        {
                            // The location is set back to the same value. Only the three pathname
                            // parts change.
                            tsc.setLocation(location);
                            tsc.setAPart(row.get("APART"));
                            tsc.setBPart(row.get("BPART"));
                            tsc.setCPart(row.get("CPART"));
                        }
                    }
                    if(conditionalValue2 != null && conditionalValue2.getValue() instanceof TimeSeriesConditional)
                    {
                        TimeSeriesConditional tsc = (TimeSeriesConditional) conditionalValue2.getValue();
                        String location = tsc.getLocation();
                        Map<String, String> row = resultsMap.get(location);
                        // This continue is the last statement of the loop body, so a location
                        // missing from the shapefile skips only this second conditional, exactly
                        // as falling through would.
                        if(row == null)
                            continue;
                        
                        tsc.setAPart(row.get("APART"));
                        tsc.setBPart(row.get("BPART"));
                        tsc.setCPart(row.get("CPART"));
                    }
                }
            }
        }              
        // Saved even when no rule matched, so the manager is written on every call that gets past
        // the cross-section check.
        wim.saveData();
    }
    /**
     * startApp runs before bindApp, so the handler, the FIA browser and the trimmed menus exist
     * before the server is registered under NAME.
     */
    public FiaPluginServer(int port) throws RemoteException {
        startApp();
        bindApp(port, NAME);
        _structureLock = new ReentrantLock();
    }
    
    /**
     * Same steps as the int constructor, for a boxed Integer port argument.
     */
    public FiaPluginServer(Integer port) throws RemoteException {
        startApp();
        bindApp(port, NAME);
        _structureLock = new ReentrantLock();
    }

    /**
     * Creates the NF handler, registers the .dbf file names for Structure and BaseInventory, and
     * starts FIA in this JVM with no frame shown and JVM exit disabled. It then trims the File
     * menu so project lifecycle stays with WAT. Finally it registers the selection hub so FIA map
     * selections reach WAT listeners.
     */
    public void startApp()
    {
        _nfHandler = new HecNfServerHandler(this);
        // Set before FIA.main, so the setting is already in place while FIA starts.
        System.setProperty("Codebase.MonitorFile", "true");
        
        // The file-name mappings are registered before FIA.main, so they are in place when FIA
        // first loads structure or inventory data.
        DBFFileNameFactory.setFileNameForClass(Structure.class.getName(), "fda/structure.dbf");
        DBFFileNameFactory.setFileNameForClass(BaseInventory.class.getName(), "fda/inventory.dbf");

        Browser.setNoFrameDisplayed(true);
        Browser.setCanExitJVM(false);
        FIA.main(new String[] { });
        
        // Remove the Reopen menu (with the item just above it) and the open, new and close project items from the File menu.
        JMenuBar mbar = Browser.getBrowserFrame().getJMenuBar();
        // Menu 0 of the browser frame's bar is taken to be the File menu. Every removal below
        // works on it.
        final JMenu fileMenu = mbar.getMenu(0);        
        JMenu reopenMenu = Browser.getBrowserFrame().getReopenMenu();
        if (reopenMenu != null) {
              // The scan runs backward to find the Reopen submenu. remove(i-1) drops the component
              // just above it before the submenu itself is removed.
              for (int i = fileMenu.getMenuComponentCount() - 1; i >= 0; i--) 
              {
                  Component comp = fileMenu.getMenuComponent(i);
                  if (comp == reopenMenu) 
                  {
                    fileMenu.remove(i-1);
                    break;
                  }
              }
            // Since we're in this scope, it is a Jmenu, so we can unconditionally remove it.
            fileMenu.remove(reopenMenu);          
        }
        
        // Backward iteration keeps the indices still to be visited valid after a removal, because
        // removing item i shifts only the items after it.
        for(int i = fileMenu.getMenuComponentCount() -1; i >= 0; i--)
        {
            Component comp = fileMenu.getMenuComponent(i);
            // Separators and non-item components are skipped. Items are removed only when their
            // action is a BrowserAction with one of the three names.
            if(comp instanceof JMenuItem)
            {
               JMenuItem menuItem = (JMenuItem) comp;
               Action action = menuItem.getAction();
               if(action instanceof BrowserAction)
               {
                  BrowserAction ba = (BrowserAction) action;
                  if( "openProjectAction".equals(ba.getName()) ||
                      "newProjectAction".equals(ba.getName()) ||
                      "closeProjectAction".equals(ba.getName())
                          )
                  {
                      fileMenu.remove(menuItem);
                  }
               }
            }
        }
        GraphicElementSelector.getInstance().addListener(_geSupport);
    }

    public void closeProject()
    {
        _nfHandler.closeProject();
    }

    /**
     * Absolute path of the current FIA project file. importWatershed captures it before closing so
     * it can rewrite and reopen the same file.
     */
    public String getProjectFile()
    {
      return Project.getCurrentProject().getProjectFile().getAbsolutePath();
    }
    
    /**
     * The project file sits in <watershed>/fia/, so two parent steps give the watershed folder.
     * For example, /w/fia/p.prj gives /w.
     */
    private File getWatProjectDirectory() 
    {
        return Project.getCurrentProject().getProjectFile().getParentFile().getParentFile();
    }
    
    /**
     * Relativizes a linked file against the folder holding the project file. For example, project
     * /w/fia/p.prj and file /w/runs/d.tif give "../runs/d.tif". Path.relativize throws
     * IllegalArgumentException when the two paths have different roots, such as different drives.
     * makeLinkedRelativePathAbsolute reverses this.
     */
    private String makeAbsoluteLinkedPathRelative(String filePathFromLinking)
    {
        File f = new File(filePathFromLinking);
        Path projectPath = Project.getCurrentProject().getProjectFile().getParentFile().toPath();
        Path relativePath = projectPath.relativize(f.toPath());
        return relativePath.toString();
    }    

    /**
     * Resolves a stored link against resolvePath and canonicalizes it, collapsing "..". For
     * example, /w/fia with "../runs/d.tif" gives /w/runs/d.tif. An absolute input comes back as
     * itself, canonicalized. When canonicalization throws, the trace is printed and the input
     * string is returned unchanged.
     */
    public static String makeLinkedRelativePathAbsolute(Path resolvePath, String relativePathFromLinking)
    {
        Path inputFilePath = Paths.get(relativePathFromLinking);
        try 
        {
           return resolvePath.resolve(inputFilePath).toFile().getCanonicalPath();
        } 
        catch (IOException ex) 
        {
            Exceptions.printStackTrace(ex);
            return relativePathFromLinking;
        }
    }
    
    /**
     * Makes the link absolute first, then replaces every "%FPART%" with the F part sanitized by
     * userNameToFileName. For example, fPart "C:sim:" becomes "C_sim_", so ".../%FPART%/d.tif"
     * becomes ".../C_sim_/d.tif".
     */
    public static String resolveLinkedFilePath(String filePathFromLinking, Path resolvePath, String fPart)
    {
        String absolutePathFromLinking = makeLinkedRelativePathAbsolute(resolvePath, filePathFromLinking);
        return absolutePathFromLinking.replace("%FPART%", userNameToFileName(fPart, '_'));
    }   
    
    /**
    * Reads the linked file named by a model linking property and resolves it
    * against the run directory.
    * 
    * @param propertyName
    * @param properties
    * @param runDirectoryPath
    * @param fPart
    * @return the absolute path of the linked file
    * @throws IOException if the property is missing or the file does not exist
    */
    private String getLinkedFileProperty(String propertyName, Properties properties, Path runDirectoryPath, String fPart) throws IOException
    {
       String property = properties.getProperty(propertyName);
       if(property == null)
       {
           throw new ModelLinkingComputeException("File is undefined. Please check the model linking for " + NAME + ".");
       }
       
       // The file path is the fourth comma-separated field of the property.
       final String[] split = property.split(",");
       
       // The property is known to be non-null here. The linked file is field index 3, so
       // "a,b,c,out.dss" yields "out.dss". With fewer than four fields the name is empty, and the
       // file is undefined.
       String filename = property != null ? split.length > 3 ? split[3]: "" : "";
       if(filename.isEmpty())
       {
           throw new ModelLinkingComputeException("File is undefined. Please check the model linking for " + NAME + ".");
       }
       
       // Resolved against the run directory given by compute, not against the project folder that
       // getInputDataLocations uses for display.
       filename = resolveLinkedFilePath(filename, runDirectoryPath, fPart);
       // Existence is checked after resolution and substitution, so the error message shows the
       // path actually looked for.
       if(!new File(filename).exists())
       {
          throw new ModelLinkingComputeException("File does not exist: " + filename + ". Check to make sure that the linked model ran succussfully");
       }
       return filename;
    }   
    
    /**
     * Reloads a project's stream alignment when its file changes and repaints the map panel of
     * every map schematic so the reloaded alignment is drawn. openProject creates one per opened
     * project that has a stream alignment.
     */
    public class StreamAlignFileListener implements FileListener
    {
        private StreamAlignmentContainer _streamAlign;
        public StreamAlignFileListener(StreamAlignmentContainer sac)
        {
            _streamAlign = sac;
        }
        public StreamAlignmentContainer getAlignment()
        {
            return _streamAlign;
        }
        public void fileChanged(File file)
        {
           // Compared by reference, so only the exact File object that the container returns
           // triggers a reload. An equal path held in another File object does not.
           if(file == _streamAlign.getFile()) {

               _streamAlign.reload();

               BrowserFrame bf = Browser.getBrowserFrame();
               // The alignment is reloaded even when no browser frame exists. Only the repaint is
               // skipped.
               if( bf == null )
               {
                   return;
               }

               List<MapSchematic> msList = bf.getMapSchematicList();
               for(int i=0; msList != null && i<msList.size(); i++)
               {
                   MapSchematic ms = msList.get(i);
                   MapPanel mp = ms.getMapPanel();
                   if(mp != null)
                       mp.paintMap();
               }
           }
       }

    }

	/**
	 * Volatile because cancelCompute may set it from another thread while compute runs. compute
	 * clears it at the start and reads it only after the DSS output step.
	 */
	volatile boolean _canceled = false;	

	/**
	 * One undo step for something compute created or changed for a single run: a temporary
	 * manager, a grid event, or the DSS path on a configuration.
	 */
	private interface PostComputeCleanupAction {
		void cleanUp();
	}

	/**
	 * Runs one FIA compute for a WAT model alternative. In order it reuses or creates the time
	 * window and simulation, resolves the FIA alternative by name, reads the linking properties,
	 * builds an AlternativeRecord whose event name is "<base F part><input alternative>", wires
	 * the inundation configuration to this run's files, computes, writes DSS summaries and, for
	 * FRM computes, updates the .dbf totals. It returns false when the FIA alternative is missing,
	 * the properties file can't be read, a linked file is missing, the run was canceled, or FRM
	 * output fails.
	 */
	@Override
	public boolean compute(ModelAlternative modelAlt, ComputeProgressListener computeListener){
		// Undo steps are queued as things are created and run in queue order. Objects that already
		// existed in the project are not queued, so they are left in place.
		List<PostComputeCleanupAction> managersToRemoveAfterCompute = new ArrayList<>();
		_canceled = false;

		// Results go to <run directory>/<model alternative name>. For example, run directory /r
		// and alternative "Base" give /r/Base.
		String fiaRunDirectory = modelAlt.getComputeOptions().getRunDirectory();
		Path fiaRunDirectoryPath = Paths.get(fiaRunDirectory);

		String fiaAlternativeResultsDirectory = fiaRunDirectory + File.separator + modelAlt.getName();

		Project project = Project.getCurrentProject();

		//////////////////////////////////////
		// FIA Time Window 
		//////////////////////////////////////

		RunTimeWindow runTimeWindow = modelAlt.getComputeOptions().getRunTimeWindow();
		// The time window is named by the run's start date string. A window already stored under
		// that name is used as it is, even when its end or lookback time differs from this run's.
		String twName = runTimeWindow.getStartDateString();
		
		TimeWindow tw = (TimeWindow)project.getManager(twName, TimeWindow.class);
		if (tw == null) {
			// Time Window Doesn't Exist - Create it		
			tw = new TimeWindow();
			tw.setName(twName);
			tw.setStartTime(runTimeWindow.getStartTime());
			tw.setEndTIme(runTimeWindow.getEndTime());
			tw.setLookbackTime(runTimeWindow.getLookbackTime());

			// A new window is saved to <project dir>/time windows/<sanitized name>.<extension>
			// before it is added to the project, and it is queued for deletion after the compute.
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
		// The FIA alternative is the project Alternative whose name equals the model alternative's
		// name, through getFiaAlternative.
		if (fiaAlternative == null) {
			computeListener.addWarningMessage("No FIA Alternative found for CWMS Model Alternative: " + modelAlt.getName());
			managersToRemoveAfterCompute.forEach(PostComputeCleanupAction::cleanUp);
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
		// For example, configuration /w/fia/ic/Flood.ic gives
		// /w/fia/ic/Flood_model_linking.properties, the file setDataLocations writes. When the
		// file is missing, p stays empty.
		mlPropertiesPath += "/" + RMAIO.getFileNameNoExtension(inundationConfigurationPath.getName()) + "_model_linking.properties";
		File f = new File(mlPropertiesPath);
		Properties p = new Properties();
		if (f.exists()) {
			try(FileReader fr = new FileReader(f)) {
				p.load(fr);
			}
			catch (IOException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Unable to load model linking properties - {0}", f.getAbsolutePath());
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getMessage());
				// A read failure logs two warnings and ends the compute with false.
				return false;
			}
		}

		// Finds the input model alternative: field index 4 of the first non-grid property that has
		// at least five fields, keeping only the text after its last colon. For example,
		// "1,RAS,Gage 1,FLOW,sim:RAS-Base" gives "RAS-Base". Properties is a Hashtable, so which
		// entry comes first is not defined when several qualify.
		String inputModelAlterativeName = null;
			Enumeration keys = p.keys();
			while(keys.hasMoreElements()) {
				Object nextElement = keys.nextElement();
				// Grid entries are skipped because their field 4 holds a grid parameter such as
				// "DV", not an F part.
				if(nextElement.toString().contains("Grid From File")) continue;
				Object object = p.get(nextElement);
				String[] split = object.toString().split(",");
				if (split != null && split.length>4){
					inputModelAlterativeName = split[4];
					// A colon at index 0 is not treated as a separator. A trailing colon leaves
					// the whole string as it is, because idx+1 equals the length.
					if (inputModelAlterativeName != null && inputModelAlterativeName.lastIndexOf(":")>0){
						int idx = inputModelAlterativeName.lastIndexOf(":");
						if (idx+1<inputModelAlterativeName.length()) inputModelAlterativeName = inputModelAlterativeName.substring(idx+1);
					}
				}
				if (inputModelAlterativeName != null){
					break;
				}
			}
			// Without any qualifying property, the model alternative's own name is used.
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
			// Only the first dynamic linkage is checked. For example, input "RAS-Base" with an
			// existing model RAS, existing alternative Base and new alternative Base2 becomes
			// "RAS-Base2".
			if (inputModelAlterativeName.equals(dynamicLink.getExistingModelName() + "-" + dynamicLink.getExistingAltName()))
				inputModelAlterativeName = dynamicLink.getNewModelName() + "-" + dynamicLink.getNewAltName();
		}

		record.setDssRecord(computeOptions.getDssFilename());
		String fpart = computeOptions.getFpart();
		// The base keeps everything up to and including the last colon. For example,
		// "C00001:sim:alt:FIA-Base" with input "RAS-Base" gives base "C00001:sim:alt:" and event
		// "C00001:sim:alt:RAS-Base". An F part without a colon makes substring(0, -1) throw.
		int index = fpart.lastIndexOf(":");
		String baseFpart = fpart.substring(0, index) + ":";
		fpart = baseFpart  +inputModelAlterativeName;
		record.setEventName(fpart);

		// The record's DSS value ends up as the results directory, replacing the DSS file name set
		// above.
		record.setDssRecord(fiaAlternativeResultsDirectory);

		
		try {
			// The configuration is loaded from disk each run, so changes saved here persist until
			// the queued cleanups reverse them.
			InundationConfiguration inundationConfiguration = InundationConfigurationLoader.getDefault().loadInundationConfiguration(inundationConfigurationPath);

			// The DSS file path is set to this run's DSS file, and the queued cleanup restores it
			// to null afterward.
			if (inundationConfiguration instanceof DssInundationConfiguration) {

				((DssInundationConfiguration)inundationConfiguration).setDssFilePath(new RmaFile(computeOptions.getDssFilename()));

				managersToRemoveAfterCompute.add(new RemoveDssFileFromDssInundationConfiguration((DssInundationConfiguration)inundationConfiguration));	
			}

			if (inundationConfiguration instanceof GridsCrossSectionsInundationConfiguration) {
				
				GridsCrossSectionsInundationConfiguration gridsIc = (GridsCrossSectionsInundationConfiguration) inundationConfiguration;
				// Events are keyed by the event name built above. A missing event is created,
				// saved and queued for deletion, so repeat runs with the same name reuse it.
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
				// Same wiring as the grids-plus-cross-sections case above, for plain grid
				// configurations, with the same property keys and error wrapping.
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

			// Saved after every path is set, so the simulation works with the updated
			// configuration.
			inundationConfiguration.saveData();

		}
		catch (ModelLinkingComputeException mlce) {
			// Linking failures report the message, undo the queued steps and end with false.
			computeListener.addErrorMessage(mlce.getMessage());
			managersToRemoveAfterCompute.forEach(PostComputeCleanupAction::cleanUp);
			return false;
		}
		catch(IOException ex) {
			// Other I/O errors are only reported. The compute goes on with whatever configuration
			// state was reached.
			computeListener.addErrorMessage(ex.getMessage());
			Exceptions.printStackTrace(ex);
		}

		// Replaces any existing record list with just this run's record.
		simulation.setAlternativeList(Collections.singletonList(record));

		simulation.saveData();
		// The project is saved before computing, so created time windows and simulations are on
		// disk while the simulation runs.
		project.saveProject();
		
		// The listener and a root-logger handler forward progress and log output to WAT. Both are
		// removed right after simulation.compute returns.
		simulation.addComputeListener(computeListener);
		Logger logger = Logger.getLogger("");
		ComputeLoggerHandler clh = new ComputeLoggerHandler(computeListener);
		logger.addHandler(clh);
		
		final String rdir = fiaAlternativeResultsDirectory; 
		// Simulation output goes to this run's results directory instead of the simulation's
		// default location.
		simulation.setSimulationOutputDirectoryProvider(
				new Simulation.SimulationOutputDirectoryProvider() {
					 
					@Override
					public RmaFile getSimulationOutputDirectory() {
						return FileManagerImpl.getFileManager().getFile(rdir);
					}
					
		});
		// _compute is set for the length of the run, so cancelCompute can reach the simulation
		// through it. It is cleared right after compute returns.
		_compute = new FiaPluginCompute(this);
		_compute._simulation = simulation;
		simulation.compute();
		_compute = null;

		simulation.removeComputeProgressListener(computeListener);
		logger.removeHandler(clh);

		//////////////////////////////////////
		// Prepare FIA DSS Output 
		//////////////////////////////////////

		PreparedGeometryFactory pgf = new PreparedGeometryFactory();

		try {
			String dssFilename = computeOptions.getDssFilename();
			RmaFile impactAreaSetPath = fiaAlternative.getImpactAreaSetPath();
			
			// DSS summaries are written only when the alternative names an impact area set.
			// Without one, even the per-structure records are skipped.
			if(impactAreaSetPath != null){
				ImpactAreaSetManager imgr = (ImpactAreaSetManager)Project.getCurrentProject().getManagerByPath(impactAreaSetPath.getAbsolutePath(), ImpactAreaSetManager.class);

				List<PolygonBoundary> pbList = new ArrayList<PolygonBoundary>();
				// A path that matches no manager leaves the boundary list empty. Per-structure
				// records are still written, with no impact-area records.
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
				
				// Uses modelAlt.getFpart() and the compute options' DSS file, not the event name
				// built above. A false result becomes a warning only.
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
			// Cancellation is checked only here, after the simulation and the DSS step, so a
			// canceled run still produces DSS output before ending with false.
			managersToRemoveAfterCompute.forEach(PostComputeCleanupAction::cleanUp);
			return false;
		}
		// The cast requires WAT compute options. FRM output runs only when they flag an FRM
		// compute.
		if(((hec2.wat.model.ComputeOptions)modelAlt.getComputeOptions()).isFrmCompute()){
			try {
				computeFRMOutput(modelAlt, computeListener, fiaAlternativeResultsDirectory);
			}
			catch(IOException e1){
				computeListener.addWarningMessage(e1.getMessage());
				managersToRemoveAfterCompute.forEach(PostComputeCleanupAction::cleanUp);
				return false;
			}	
		}

		//////////////////////////////////////
		// Cleanup
		//////////////////////////////////////

		for (int i = 0; i < managersToRemoveAfterCompute.size(); i++) {
			// Normal completion runs every queued undo step in the order the steps were queued.
			managersToRemoveAfterCompute.get(i).cleanUp();
		}
		
		return true;
	}

	/**
	 * Resets the configuration's DSS path to null and saves it, so the stored configuration does
	 * not keep this run's DSS file.
	 */
	private class RemoveDssFileFromDssInundationConfiguration implements PostComputeCleanupAction {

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
	 * Removes the grids-plus-cross-sections event that compute created and saves the
	 * configuration.
	 */
	private class GridCSEventPostComputeCleanupAction implements PostComputeCleanupAction {

		private final GridsCrossSectionsEvent mEvent;
		private final GridsCrossSectionsInundationConfiguration mGridsIc;

		public GridCSEventPostComputeCleanupAction(GridsCrossSectionsInundationConfiguration gc, GridsCrossSectionsEvent event) {
			mGridsIc = gc;
			mEvent = event;
		}

		@Override
		public void cleanUp() {

			mGridsIc.deleteEvent(mEvent);
			mGridsIc.saveData();
		}
	}

	/**
	 * Removes the grid event that compute created and saves the configuration.
	 */
	private class GridEventPostComputeCleanupAction implements PostComputeCleanupAction {

		private final GridEvent mEvent;
		private final GridsInundationConfiguration mGridsIc;

		public GridEventPostComputeCleanupAction(GridsInundationConfiguration gc, GridEvent event) {
			mGridsIc = gc;
			mEvent = event;
		}

		@Override
		public void cleanUp() {
			mGridsIc.deleteEvent(mEvent);
			mGridsIc.saveData();
		}
	}
	
	
	/**
	 * Undoes a manager that compute added: it removes it from the project, deletes it through
	 * DeleteManagerFactory, and saves the project so the removal persists.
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
	 * Builds a hole-free JTS polygon from a region's points, with x as easting and y as northing.
	 * JTS requires a closed ring of at least four coordinates, with the first equal to the last.
	 * Otherwise createLinearRing throws IllegalArgumentException.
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
	 * Name is the key into boundaryDamage. The polygon is prepared because it is tested once for
	 * every structure whose point falls inside its envelope.
	 */
	private class PolygonBoundary {
		String name;
		PreparedGeometry polygon;
	}
	

    
    /**
     * Reads each structure record from the output directory and writes eight paired-data records
     * to DSS, one ordinate per structure with its 1-based read position as X. It also writes one
     * single-ordinate record per impact area and damage type. Each structure is credited to the
     * first containing impact area that the index returns. An exception gives false. Otherwise the
     * result is true only when the last DSS write returned 0; earlier nonzero codes are only
     * logged.
     */
    private boolean writeDssOutput(ModelAlternative modelAlt, String fpart, ComputeProgressListener computeListener, String outputDirectory, String outputDssFilePath,  List<PolygonBoundary> boundaries) throws IOException {
        RmaFile file = new RmaFile(outputDirectory);
        // A missing directory throws IOException, which compute turns into a warning.
        if (!file.exists()) {
            throw new IOException("Fia output diectory: " + outputDirectory + ".\nDoes not exist.  Can't summarize results into DSS output");
        }



        SimulationOutputReader reader = new SimulationOutputReader(file);
        // All boundaries are inserted before the first query, as a JTS STRtree accepts no inserts
        // once it has been queried.
        STRtree boundaryIndex = new STRtree();
        Map<String, Map<String, BoundaryDamage>> boundaryDamage = new HashMap<>();
            for (PolygonBoundary boundary : boundaries) {
                boundaryIndex.insert(boundary.polygon.getGeometry().getEnvelopeInternal(), boundary);
                // map of damage type -> accumulated boundary damage
                Map<String, BoundaryDamage> damageMap = new HashMap<>();
                // Eight accumulators per impact area, all starting at 0. The keys become the
                // C-part suffix of the impact-area records.
                damageMap.put("PopulationAtRiskDay", new BoundaryDamage("Population At Risk","Population At Risk","People"));
                damageMap.put("PopulationAtRiskNight", new BoundaryDamage("Population At Risk","Population At Risk","People"));
                damageMap.put("TotalLifeLoss", new BoundaryDamage("Total Life Loss","LifeLoss","People"));
                damageMap.put("TotalDamage", new BoundaryDamage("Total Damage","Currency","Dollars"));
                damageMap.put("LOLO65DAY", new BoundaryDamage("Life Loss","LifeLoss","People"));
                damageMap.put("LOLU65DAY", new BoundaryDamage("Life Loss","LifeLoss","People"));
                damageMap.put("LOLO65NIGHT", new BoundaryDamage("Life Loss","LifeLoss","People"));
                damageMap.put("LOLU65NIGHT", new BoundaryDamage("Life Loss","LifeLoss","People"));
                boundaryDamage.put(boundary.name, damageMap);
            }
        
        // Structures are visited once, in reader order. That order sets both the per-structure
        // lists and the X ordinates.
        Iterator<SimulationOutputRecord> iterator = reader.getIterator();

        int length = 0;
        GeometryFactory gf = new GeometryFactory();
            List<Geometry> damageLocation = new ArrayList<>();
            List<Double> totalDamage = new ArrayList<>();
            List<Double> populationAtRiskDay = new ArrayList<>();
            List<Double> populationAtRiskNight = new ArrayList<>();
            List<Double> populationOver65DayLifeLoss = new ArrayList<>();
            List<Double> populationUnder65DayLifeLoss = new ArrayList<>();
            List<Double> populationOver65NightLifeLoss = new ArrayList<>();
            List<Double> populationUnder65NightLifeLoss = new ArrayList<>();
            List<Double> populationTotalLifeLoss = new ArrayList<>();
            List<Double> id = new ArrayList<>();
        // Each record adds one entry to every list, so all lists stay index-aligned with id.
        while (iterator.hasNext()) {
            SimulationOutputRecord next = iterator.next();
                Point p = gf.createPoint(new Coordinate(next.getEasting(), next.getNorthing()));
                damageLocation.add(p);
                // sum drops invalid values instead of propagating them. For example, car 100,
                // content invalid, other 50 and structure 1000 give 1150.
                double td = sum(next.getCarDamage(), sum(next.getContentDamage(), sum(next.getOtherDamage(), next.getStructureDamage())));
                totalDamage.add(td);
                // Population at risk for the day adds the over-65 and under-65 counts at TWO_PM.
                // Night uses TWO_AM.
                double popAtRiskDay = sum(next.getPopulationOver65(TimeOfDay.TWO_PM), next.getPopulationUnder65(TimeOfDay.TWO_PM));
                double popAtRiskNight = sum(next.getPopulationOver65(TimeOfDay.TWO_AM), next.getPopulationUnder65(TimeOfDay.TWO_AM));
                double popOver65Day = sum(next.getLifeLossEvacuatingOver65(TimeOfDay.TWO_PM), next.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_PM));
                double popUnder65Day = sum(next.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_PM), next.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_PM));
                double popOver65Night = sum(next.getLifeLossEvacuatingOver65(TimeOfDay.TWO_AM), next.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_AM));
                double popUnder65Night = sum(next.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_AM), next.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_AM));
                // Total life loss adds day and night for both age groups, each group already
                // combining evacuating and not-mobilized losses.
                double totalLifeLoss = sum(popOver65Day, sum(popUnder65Day, sum(popOver65Night, popUnder65Night)));
                populationOver65DayLifeLoss.add(popOver65Day);
                populationUnder65DayLifeLoss.add(popUnder65Day);
                populationOver65NightLifeLoss.add(popOver65Night);
                populationUnder65NightLifeLoss.add(popUnder65Night);
                populationTotalLifeLoss.add(totalLifeLoss);
                // Recomputed with the same terms as popAtRiskDay and popAtRiskNight, so the list
                // values equal those locals.
                populationAtRiskDay.add(sum(next.getPopulationOver65(TimeOfDay.TWO_PM), next.getPopulationUnder65(TimeOfDay.TWO_PM)));
                populationAtRiskNight.add(sum(next.getPopulationOver65(TimeOfDay.TWO_AM), next.getPopulationUnder65(TimeOfDay.TWO_AM)));
                length++;
                // The id is the 1-based record count as a double. For example, the third record
                // gets 3.0.
                id.add((double)length);


                // The envelope query returns candidates only. The prepared contains test decides
                // membership.
                List query = boundaryIndex.query(p.getEnvelopeInternal());
                for (Object object : query) {
                    PolygonBoundary b=(PolygonBoundary)object;
                    if (b.polygon.contains(p)){
                        Map<String, BoundaryDamage> damageMap = boundaryDamage.get(b.name);
                        damageMap.get("PopulationAtRiskDay").damage=sum(damageMap.get("PopulationAtRiskDay").damage,popAtRiskDay);
                        damageMap.get("PopulationAtRiskNight").damage=sum(damageMap.get("PopulationAtRiskNight").damage,popAtRiskNight);
                        damageMap.get("TotalDamage").damage=sum(damageMap.get("TotalDamage").damage,td);
                        damageMap.get("TotalLifeLoss").damage=sum(damageMap.get("TotalLifeLoss").damage,totalLifeLoss);
                        damageMap.get("LOLO65DAY").damage=sum(damageMap.get("LOLO65DAY").damage,popOver65Day);
                        damageMap.get("LOLU65DAY").damage=sum(damageMap.get("LOLU65DAY").damage,popUnder65Day);
                        damageMap.get("LOLO65NIGHT").damage=sum(damageMap.get("LOLO65NIGHT").damage,popOver65Night);
                        damageMap.get("LOLU65NIGHT").damage=sum(damageMap.get("LOLU65NIGHT").damage,popUnder65Night);
                        // The break credits a structure to a single area even when impact areas
                        // overlap.
                        break;
                    }
                }
            }
            // no records: write a single placeholder ordinate
            if (length==0){                
                length=1;
                // With no records, one ordinate with NEGATIVE_INFINITY for X and every Y is
                // written, so each record still has a valid length of 1.
                totalDamage.add(Double.NEGATIVE_INFINITY);
                populationAtRiskDay.add(Double.NEGATIVE_INFINITY);
                populationAtRiskNight.add(Double.NEGATIVE_INFINITY);
                populationOver65DayLifeLoss.add(Double.NEGATIVE_INFINITY);
                populationUnder65DayLifeLoss.add(Double.NEGATIVE_INFINITY);
                populationOver65NightLifeLoss.add(Double.NEGATIVE_INFINITY);
                populationUnder65NightLifeLoss.add(Double.NEGATIVE_INFINITY);
                populationTotalLifeLoss.add(Double.NEGATIVE_INFINITY);
                id.add(Double.NEGATIVE_INFINITY);
            }

            int rv = 0;
            try {
                // One container is reused for every write. Each block resets names, counts, units
                // and both ordinate arrays before writing.
                PairedDataContainer pdc = new PairedDataContainer();
                pdc.fileName = outputDssFilePath;
                // Pathnames set B to the model alternative name, C to the series name, E to the
                // label and F to the F part passed in. A and D stay empty.
                DSSPathname pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-Damage");
                pathname.setEPart("Total Damage");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();          
                pdc.numberCurves = 1;
                // One curve, with an ordinate per structure, so X and Y arrays are sized by
                // length.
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
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = totalDamage.get(i);
                    pdc.xOrdinates[i] = id.get(i);    
                }
                // A nonzero return code is logged and printed, and the next record is still
                // written.
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure compute totals");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure compute totals");
                }
                
                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-Population At Risk Day");
                pathname.setEPart("Population At Risk");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "Population At Risk";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationAtRiskDay.get(i);
                    pdc.xOrdinates[i] = id.get(i);
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure Population At Risk Day");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure Population At Risk Day");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-Population At Risk Night");
                pathname.setEPart("Population At Risk");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "Population At Risk";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationAtRiskNight.get(i);
                    pdc.xOrdinates[i] = id.get(i);    
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure Population At Risk Night");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure Population At Risk Night");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOL");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationTotalLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure Total Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure Total Life Loss");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOLO65DAY");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationOver65DayLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure People Over65 Day Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure People Over65 Day Life Loss");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOLU65DAY");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationUnder65DayLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);    
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure People Under 65 Day Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure People Under 65 Day Life Loss");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOLO65NIGHT");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationOver65NightLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure People Over 65 Night Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure People Over 65 Night Life Loss");
                }

                 pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOLU65NIGHT");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationUnder65NightLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);    
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure People Under 65 Night Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure People Under 65 Night Life Loss");
                }
           
           
                // HashMap order, so impact areas and damage types are written in no fixed order.
                Set<String> keySet = boundaryDamage.keySet();
                Iterator<String> keySetIterator = keySet.iterator();
                while(keySetIterator.hasNext()){
                    String boundaryKey = keySetIterator.next();
                    Map<String, BoundaryDamage> bdMap = boundaryDamage.get(boundaryKey);
                    Set<String> bdKeys = bdMap.keySet();
                    Iterator<String> bdKeyIterator= bdKeys.iterator();
                    while(bdKeyIterator.hasNext()){
                        String dmgTypeKey = bdKeyIterator.next();
                        BoundaryDamage bd = bdMap.get(dmgTypeKey);
             
                        pathname = new DSSPathname();
                        pathname.setBPart(modelAlt.getName());
                        // For example, area "Downtown" and key "TotalDamage" give C part
                        // "Downtown-TotalDamage".
                        pathname.setCPart(boundaryKey+"-"+ dmgTypeKey);
                        pathname.setEPart(bd.epart);
                        pathname.setFPart(fpart);
                        pdc.fullName = pathname.getPathname();

                        pdc.numberCurves = 1;
                        pdc.numberOrdinates = 1;
                        pdc.labelsUsed = false;
                        pdc.xOrdinates = new double[1];
                        pdc.yOrdinates = new double[1][1];

                        pdc.xunits = "Boundary";
                        pdc.yunits = bd.units;
                        pdc.yparameter = bd.parameter;

                        pdc.fullName = pathname.pathname();
                        pdc.watershed = pathname.aPart();
                        pdc.location = pathname.bPart();
                        pdc.other = pathname.dPart();
                        pdc.version = pathname.fPart();
                        for (int i = 0; i < 1; i++) {
                            pdc.yOrdinates[0][i] = bd.damage;
                            // X is the first structure id: 1.0 when any record was read,
                            // NEGATIVE_INFINITY otherwise.
                            pdc.xOrdinates[i] = id.get(i);    
                        }
                        rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                        if (rv != 0) {
                            computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA " + pathname.cPart());
                            System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA " + pathname.cPart());
                        }
                    }
                }            
            } catch (Exception e) {
                // Any exception while writing reports an error and returns false. Records already
                // written stay in the file.
                System.out.println("writeDssOutput:Exception writing DSS output "+e);
                computeListener.addErrorMessage("Error writing Structure Compute Totals to DSS " + e);
                return false;
            }
        
        return rv == 0;
    }

    /**
     * Running total for one impact area and damage type, with the DSS E part, parameter and units
     * used when it is written.
     */
    private class BoundaryDamage {
        
        public BoundaryDamage(String epart, String parameter, String units) {
            this.epart = epart;
            this.units = units;
            this.parameter=parameter;
        }
        
        double damage=0;
        String epart="";
        String units;
        String parameter;
        
    }

    /**
     * Parallel arrays indexed like the input alternatives list. getAlternativeAndDirectory fills
     * one slot of each per alternative.
     */
    public class AlternativeInfo {
        public String[] simulationDir;
        public Alternative[] fiaAlternatives;
    }

    /**
     * Reads the simulation output files and producess the totals file;
     * @param outputDirectory directory to find simulation output files
     */
    private void computeFRMOutput(ModelAlternative modelAlt, ComputeProgressListener computeListener, String outputDirectory) throws IOException {
        Alternative fiaAlternative = getFiaAlternative(modelAlt);
        RmaFile structureInventoryPath = fiaAlternative.getStructureInventoryPath();
        // Structures are found by the alternative's inventory path. Without a manager, an error is
        // reported and no totals are written.
        StructureManager structureManager = (StructureManager)Project.getCurrentProject().getManagerByPath(structureInventoryPath.getAbsolutePath(), StructureManager.class);
        if(structureManager == null){
            //then alternative has no structures, no output
            computeListener.addErrorMessage("No structures for alternative: " + fiaAlternative.getName());
            return;
        }

        // Output files sit at fixed levels above the event directory. For an event directory
        // /p/q/r/s/t/u, the lifecycle folder is /p/q/r, the realization folder /p/q and the
        // simulation folder /p, each with its file under a "consequence" subfolder.
        String eventOuputDirectory = new File(outputDirectory).getAbsolutePath();
        String lifeCycleOutputDirectory = new File(eventOuputDirectory).getParentFile().getParentFile().getParent();
        String realizationOutputDirectory = new File(lifeCycleOutputDirectory).getParent();
        String simComputeOutputDirectory = new File(realizationOutputDirectory).getParent();
        String eventOuputFilePath = eventOuputDirectory + File.separator +  "eventOutput.dbf" ;
        String lifeCyleOutputFilePath = lifeCycleOutputDirectory + File.separator + "consequence" + File.separator + "lifecycleCompute.dbf" ;
        String realizationOutputPath = realizationOutputDirectory + File.separator + "consequence" + File.separator + "realizationCompute.dbf";
        String simulationOutputPath = simComputeOutputDirectory + File.separator + "consequence" + File.separator + "simulationCompute.dbf";
        // A compute options type other than the WAT one throws ClassCastException.
        hec2.wat.model.ComputeOptions co = (hec2.wat.model.ComputeOptions)modelAlt.getComputeOptions();
        SimulationOutputReader reader = new SimulationOutputReader(new RmaFile(eventOuputDirectory));
        Iterator<SimulationOutputRecord> iterator = reader.getIterator();

        RmaFile eventTotalsFile = FileManagerImpl.getFileManager().getFile(eventOuputFilePath);
        RmaFile lifeCycleTotalsFile = FileManagerImpl.getFileManager().getFile(lifeCyleOutputFilePath);
        RmaFile realizationTotalsFile = FileManagerImpl.getFileManager().getFile(realizationOutputPath);
        RmaFile totalsFile = FileManagerImpl.getFileManager().getFile(simulationOutputPath);


        FiaOutputResultsDataList totalsList = null;
        FiaOutputResultsDataList realizationTotalsList = null;
        FiaOutputResultsDataList lifeCycleTotalsList = null;
        // On the model's first time, each structure's stored lifecycle damage is subtracted from
        // the realization and simulation totals and then cleared. This keeps a rerun lifecycle
        // from adding its old damage a second time.
        if(co.isModelFirstTime()){
            try {

                totalsList = new FiaOutputResultsDataList();
                totalsList.setProject(Project.getCurrentProject());
                totalsList.setFile(totalsFile);
                totalsList.getDataStorage().init();

                realizationTotalsList = new FiaOutputResultsDataList();
                realizationTotalsList.setProject(Project.getCurrentProject());
                realizationTotalsList.setFile(realizationTotalsFile);
                realizationTotalsList.getDataStorage().init();

                lifeCycleTotalsList = new FiaOutputResultsDataList();
                lifeCycleTotalsList.setProject(Project.getCurrentProject());
                lifeCycleTotalsList.setFile(lifeCycleTotalsFile);
                lifeCycleTotalsList.getDataStorage().init();

                //the first time we are modeling keep nothing
                int numStructures = structureManager.getObjectCount();
                // Iterates by inventory position and looks each structure up by name. Names with
                // no lifecycle record are skipped.
                for(int ptr=0; ptr<numStructures; ptr++){
                    String name = structureManager.getStructNameAt(ptr);
                    FiaRealizationOutput lifeCycleStructureDamage = lifeCycleTotalsList.getStructureDamage(name);  //get without creating it
                    if(lifeCycleStructureDamage != null){
                        realizationTotalsList.decrementDamage(lifeCycleStructureDamage);
                        totalsList.decrementDamage(lifeCycleStructureDamage);
                        //now remove the lifecycle informaton
                        lifeCycleStructureDamage.clear();
                        lifeCycleTotalsList.getDataStorage().storeObject(lifeCycleStructureDamage);
                    }
                }
            } finally {
                // The reset lists are closed here without a save() call. The second phase below
                // reopens all of them.
                totalsList.getDataStorage().workspaceClosing();
                realizationTotalsList.getDataStorage().workspaceClosing();
                lifeCycleTotalsList.getDataStorage().workspaceClosing();
            }
        }

        // This returns after the first-time reset above, so the earlier lifecycle totals are taken
        // out even when this run has no records.
        if ( !iterator.hasNext() ) {
            System.out.println("computeFIAOutput:WARNING no Structure Damage Objects found in " + eventOuputDirectory + "/" + SimulationOutputFiles.ECON_RESULTS);
            computeListener.addMessage("No Structures got wet.");
            String msg = "No FIA Output Records";
            computeListener.addMessage(msg);
            System.out.println("computeFIAOutput:" + msg);
            return;
        }


        // Second phase: all four lists are reopened and each damaged structure record is added to
        // the event, simulation, lifecycle and realization totals.
        computeListener.addMessage("Computing FIA output...");
        FiaOutputResultsDataList eventTotalsList = null;
        try {
            eventTotalsList = new FiaOutputResultsDataList();
            eventTotalsList.setProject(Project.getCurrentProject());
            eventTotalsList.setFile(eventTotalsFile);
            eventTotalsList.getDataStorage().init();

            totalsList = new FiaOutputResultsDataList();
            totalsList.setProject(Project.getCurrentProject());
            totalsList.setFile(totalsFile);
            totalsList.getDataStorage().init();

            realizationTotalsList = new FiaOutputResultsDataList();
            realizationTotalsList.setProject(Project.getCurrentProject());
            realizationTotalsList.setFile(realizationTotalsFile);
            realizationTotalsList.getDataStorage().init();

            lifeCycleTotalsList = new FiaOutputResultsDataList();
            lifeCycleTotalsList.setProject(Project.getCurrentProject());
            lifeCycleTotalsList.setFile(lifeCycleTotalsFile);
            lifeCycleTotalsList.getDataStorage().init();

            int i=0;
            while (iterator.hasNext()) {
                i++;
                // Progress is reported every 100 records, counting skipped records too.
                if(i%100 == 0){
                    computeListener.addMessage("   Processing " + i + " structures");
                }
                SimulationOutputRecord next = iterator.next();
                // Records with zero or negative structure damage are skipped entirely, including
                // their content, car, other and life-loss values.
                if(next.getStructureDamage() <= 0.0){
                    //no damage done
                    continue;
                }

                String structureName = next.getStructureName();

                //get structure damage if its already there
               FiaRealizationOutput structDmg = eventTotalsList.getStructureDamage(structureName);
               FiaRealizationOutput totalDmg = null;
               FiaRealizationOutput realizationDmg = null;
               FiaRealizationOutput lifecycleDmg = null;
               totalDmg = totalsList.getStructureDamage(structureName);
               realizationDmg = realizationTotalsList.getStructureDamage(structureName);
               lifecycleDmg = lifeCycleTotalsList.getStructureDamage(structureName);
               int append = 1;
               int update = 2;
               int appendOrUpdate=append;
               // A structure already present in the event file is updated in place. A new one is
               // appended.
               if(structDmg != null){
                   appendOrUpdate = update;
               }else{
                   structDmg = new FiaRealizationOutput();
                   appendOrUpdate = append;
               }
               // Cleared so the event entry holds only this record's values, even when an earlier
               // entry existed.
               structDmg.clear();

               structDmg.setName(structureName);
               structDmg.addOtherDamage((float)next.getOtherDamage());
               structDmg.addContentDamage((float)next.getContentDamage());
               structDmg.addNumberTimesWet();
               structDmg.addStructureDamage((float)next.getStructureDamage());
               structDmg.addCarDamage((float)next.getCarDamage());
               // Each damaged record counts as one year and one wetting for the structure.
               structDmg.addNumberYears(1);

               double wse=next.getWatersurfaceElevation();
               structDmg.addWSE((float)wse);
                //now for loss of life
               double lolDay = sum(next.getLifeLossEvacuatingOver65(TimeOfDay.TWO_PM),
                                                sum(next.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_PM),
                                                sum(next.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_PM),
                                                next.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_PM))));
               // Day life loss adds the four evacuating and not-mobilized groups at TWO_PM, and
               // night does the same at TWO_AM.
               double lolNight = sum(next.getLifeLossEvacuatingOver65(TimeOfDay.TWO_AM),
                                                  sum(next.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_AM),
                                                  sum(next.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_AM),
                                                  next.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_AM))));
               structDmg.addLolDay((float)lolDay);
               structDmg.addLolNight((float)lolNight);

               //now update the eventTotals list
               if(appendOrUpdate == update){
                   // store rewrites an existing entry, while add appends a new one to the file.
                   eventTotalsList.storeStructureDamage(structDmg);
               }else{
                   //add because it will append to the file
                       eventTotalsList.addStructureDamage(structDmg);
               }


               //now update the total struct dmg
               if(totalDmg == null){
                   // The first damage seen for a structure adds the event object itself. Later
                   // records increment the stored total and rewrite it.
                   totalsList.addStructureDamage(structDmg);
               }else{
                   totalDmg.incrementDamage(structDmg);
                   totalsList.storeStructureDamage(totalDmg);
               }

               //now update the lifecycle struct dmg
               if(lifecycleDmg == null){
                   // Lifecycle totals follow the same add-or-increment rule as the simulation
                   // totals.
                   lifeCycleTotalsList.addStructureDamage(structDmg);
               }else{
                   lifecycleDmg.incrementDamage(structDmg);
                   lifeCycleTotalsList.storeStructureDamage(lifecycleDmg);
               }

               //now update  realization struct dmg
               if(realizationDmg == null){
                   // Realization totals follow the same add-or-increment rule.
                   realizationTotalsList.addStructureDamage(structDmg);
               }else{
                   realizationDmg.incrementDamage(structDmg);
                   realizationTotalsList.storeStructureDamage(realizationDmg);
               }
            }


            // Save failures are printed and the remaining lists are still saved; the compute then
            // fails.
            boolean saved = true;
            // Each save is attempted even after an earlier one fails.
            if( !eventTotalsList.getDataStorage().save() ){
                System.out.println("computeFIAOutput:failed to save FIA Structure output ");
                saved = false;
            }
            if( !totalsList.getDataStorage().save() ){
                System.out.println("computeFIAOutput:failed to save FIA Structure totals ");
                saved = false;
            }
            if( !realizationTotalsList.getDataStorage().save() ){
                System.out.println("computeFIAOutput:failed to save FIA Structure realization totals ");
                saved = false;
            }
            if( !lifeCycleTotalsList.getDataStorage().save() ){
                System.out.println("computeFIAOutput:failed to save FIA Structure lifecycle totals ");
                saved = false;
            }
            if( !saved ){
                throw new IOException("Failed to save the FIA Structure output");
            }

        } catch (Exception e){
            // Every failure, including the save failure thrown just above, leaves as one
            // IOException carrying the cause, which compute reports before returning false.
            System.out.println("computeFIAOutput:ERROR filling variables " + e);
            e.printStackTrace();
            throw new IOException("Error computing FIA output " + e, e);
        } finally{
            // Only lists that were created get closed, so a failure partway through setup still
            // releases the opened ones.
            if(eventTotalsList != null){
                eventTotalsList.getDataStorage().workspaceClosing();
            }
            if(totalsList != null){
                totalsList.getDataStorage().workspaceClosing();
            }
            if(realizationTotalsList != null){
                realizationTotalsList.getDataStorage().workspaceClosing();
            }
            if(lifeCycleTotalsList != null){
                lifeCycleTotalsList.getDataStorage().workspaceClosing();
            }
        }
    }

    /**
     * Set while a compute runs, by compute and by computeProjectCopy, and cleared when it ends.
     * Volatile so cancelCompute on another thread sees the current value.
     */
    volatile FiaPluginCompute _compute = null;
    /**
     * With a running compute, it sets _canceled and passes the request to that compute. With none,
     * it clears the flag and returns false.
     */
    public boolean cancelCompute() {
        if(_compute != null){
            _canceled =true;
            return _compute.cancelCompute();
        }else{
            _canceled = false;
            return false;
        }
    }

    /**
     * Runs a FiaPluginCompute for the alternative on the project copy in its run directory;
     * cancelCompute reaches it while it runs.
     */
    public boolean computeProjectCopy(ModelAlternative modelAlt, ComputeProgressListener computeListener) {
        _compute = new FiaPluginCompute(this);
        try {
            return _compute.compute(modelAlt, computeListener);
        } finally {
            _compute = null;
        }
    }

    /**
     * given a modelAlternative, get GraphicElements from plugin for the given alternative
     * @param modelAlt
     * @return
     */
    public List<GraphicElement> getGraphicElements(ModelAlternative modelAlt){


        if(modelAlt == null){
            return new ArrayList<GraphicElement>(0);
        }

        System.out.println("getGraphicElements: for " + modelAlt);
        // A relative filename is searched for from the workspace path. The lookup fails only when
        // the workspace path itself is missing.
        String path = modelAlt.getFilename();
        //convert the relative path to absolute
        Project prj = Project.getCurrentProject();
        if(!(prj instanceof FiaProject)){
            System.out.println("getGraphicElements:no Project opened for FIA");
            return new ArrayList<GraphicElement>(0);
        }

        FiaProject proj = (FiaProject)prj;
        path = findPathToFile(proj.getWorkspacePath(), path);
        if(path == null){
            return new ArrayList<GraphicElement>(0);
        }


        Alternative alternative = getFiaAlternative(modelAlt);
        if(alternative == null){
            return new ArrayList<GraphicElement>(0);
        }

        // Structures are added first, as one element, followed by one element per impact area.
        List<GraphicElement> graphicElementList = new ArrayList<GraphicElement>();

        getStructureElements(proj, modelAlt, alternative, graphicElementList);

        RmaFile impactAreaSetPath = alternative.getImpactAreaSetPath();
        if(impactAreaSetPath != null){
            ImpactAreaSetManager imgr = (ImpactAreaSetManager)proj.getManagerByPath(impactAreaSetPath.getAbsolutePath(), ImpactAreaSetManager.class);
            if(imgr != null){
                List impactAreas = imgr.getImpactRegionVector();
                for (int i = 0; i < impactAreas.size(); i++) {
                    ImpactArea ia = (ImpactArea) impactAreas.get(i);
                    ImpactAreaElement iaElem = new ImpactAreaElement();
                    iaElem.setRegion(ia.getRegion());
                    iaElem.setName(ia.getName());
                    // Impact areas get priority 5 and program name "FIA".
                    iaElem.setPriority(5);
                    iaElem.setProgramName("FIA");
                    graphicElementList.add(iaElem);
                }
            }
        }

        return graphicElementList;
    }
    /**
     * Builds a single StructureElements from the inventory's parallel id, easting and northing
     * arrays. It adds nothing when the inventory named by the alternative is not in the project.
     */
    private void getStructureElements(FiaProject proj, ModelAlternative modelAlt, Alternative alternative, List<GraphicElement> graphicElementList) {
        String name = alternative.getStructureInventoryName();
        StructureManager structureDL = (StructureManager)proj.getManager(name, StructureManager.class);
        if (structureDL == null) {
            Logger.getLogger(this.getClass().getName()).log(Level.FINE, "No structure data found at: " + name);
            return;
        }
        double[] northings = structureDL.getNorthings();
        double[] eastings = structureDL.getEastings();
        long[] ids = structureDL.getIds();
        StructureElements structElem = new StructureElements(ids, eastings, northings);

        structElem.setAllowsEditing(true);
        structElem.setModelAlternative(modelAlt);
        structElem.setProgramName("FIA");
        structElem.setCoordinateReferenceSystem(proj.getCoordinateReferenceSystem());
        graphicElementList.add(structElem);
    }

    /**
     * Offers five reports. Each entry's command is what displayOutput later dispatches on.
     */
    @Override
    public List<OutputElement> getOutputReports(ModelAlternative modelAlt) {
        List<OutputElement> actions = new ArrayList<OutputElement>();
        String pluginName = WatI18n.getI18n("Plugin.FIA").getText();
        actions.add(new OutputElementImpl( "Individual Structure Damage Report", pluginName, INDIVIDUAL_STRUCTURE_DAMAGE_REPORT ));
        actions.add(new OutputElementImpl( "Aggregated Consequence Report", pluginName, AGGREGATED_DAMAGE ));
        actions.add(new OutputElementImpl( "Detailed Life Loss Report", pluginName, LOSS_OF_LIFE_REPORT ));
        actions.add(new OutputElementImpl( "Critical Infrastructure Report", pluginName, CRITICAL_INFRASTRUCTURE_REPORT ));
        actions.add(new OutputElementImpl( "ECAM Report", pluginName, ECAM_REPORT ));
        return actions;
    }
    /**
     * For a structure element it opens the form editor on the named structure of its alternative's
     * inventory. For an impact area element it opens the impact area manager. It returns false for
     * other element types or a missing model alternative, and true otherwise, even when no impact
     * area set is found.
     */
    public boolean displayEditor(GraphicElement element){
        if(element instanceof  StructureElements){
            StructureElements se = (StructureElements)element;
            String name = se.getName();
            System.out.println("displayEditor: editing structure " + name);
            //get project
            FiaProject proj = (FiaProject)Project.getCurrentProject();
            //get the inventory manager of the element's alternative, as getStructureElements does
            Alternative alternative = getFiaAlternative( se.getModelAlternative() );
            StructureManager inv = alternative == null ? null : (StructureManager)proj.getManager( alternative.getStructureInventoryName(), StructureManager.class );
            // With none, control falls through to the impact area checks.
            if ( inv != null ) {

                StructureFormEditor editor = new StructureFormEditor(Browser.getBrowserFrame(), false, inv);
                editor.setStructureView(0);

                editor.fillSingleStrucureEditor();
                // The structure is looked up by the element's name in the inventory.
                IStructure structure = (IStructure)inv.getObject(name);
                editor.fillForm(structure);
                editor.setVisible(true);
                return true;
            }
        }

        if(!(element instanceof ImpactAreaElement)){
            System.out.println("FiaPluginServer.displayEditor: The element is null");
            return false;
        }

        if(element.getModelAlternative() == null){
            System.out.println("FiaPluginServer.displayEditor: The ModelAlternative is missing");
            return false;
        }

        // The impact area set comes from the element's alternative, and the area is found by the
        // element's name.
        IImpactAreaSet impactAreaSet = getImpactAreaSet(element.getModelAlternative());
        if (impactAreaSet != null){
            impactAreaSet.getImpactRegionVector();
            ImpactArea ia=impactAreaSet.findImpactRegion(element.getName());
            if(!(element instanceof ImpactAreaElement)){
                //its some other Element
                return false;
            }
            //now call EditorManager
            EditorManager.showImpactAreaManager(impactAreaSet, ia, false);

        }
        return true;
    }

    /**
     * For each WAT alternative, reads a fresh copy of its FIA .falt file from the run output. The
     * first alternative that can't be found or read shows a warning dialog and makes the whole
     * call return null.
     */
    private AlternativeInfo getAlternativeAndDirectory(List<ModelAlternative> alternatives) {
        AlternativeInfo ai = new AlternativeInfo();
        ai.simulationDir = new String[alternatives.size()];
        ai.fiaAlternatives = new Alternative[alternatives.size()];
        for (int i=0;i<alternatives.size(); i++) {
            ModelAlternative alt = alternatives.get(i);
            //find the simulation output directory
            String runDir = alt.getRunDirectory();
            // The program name is appended directly to the run directory, so the run directory
            // must end with a separator. For example, "/r/", "FIA" and "Base" give "/r/FIA/Base".
            String alternativeDirectory = runDir;
            alternativeDirectory+= (alt.getProgram());
            alternativeDirectory+= ("/"+alt.getName());
            String modelAltFileName = alt.getFilename();
            // A full filename is made relative to the project so findPathToFile can search for it
            // under the output folder.
            if(RMAIO.isFullPath(modelAltFileName)){
                modelAltFileName = Project.getCurrentProject().getRelativePath(modelAltFileName);
            }
            String alternativeOutput = findPathToFile(alternativeDirectory, modelAltFileName);
            if(alternativeOutput == null){
                //then alternative output does not exist warn the user we need to do compute
                System.out.println("getAlternativeAndDirectory:Alterntive " + alt + " does not exist.");
                RMAIO.postWarning(null, "Alterntive does not exist.  Please run compute again");
                return null;
            }
            //replace the extension with .falt
            int idx = alternativeOutput.lastIndexOf('.');
            // The text after the last dot is replaced. For example, ".../Base/alt.xml" becomes
            // ".../Base/alt.falt". A name without a dot is used as it is.
            if(idx > -1){
                alternativeOutput = alternativeOutput.substring(0, idx);
                alternativeOutput = alternativeOutput.concat(".falt");
            }

            RmaFile file = FileManagerImpl.getFileManager().getFile(alternativeOutput);
            System.out.println("Alternative Output  = " + alternativeOutput);
            // A new Alternative is read from the output file, not taken from the project, so it
            // reflects the computed copy.
            Alternative alternative = new Alternative();
            alternative.setFile(file);
            alternative.setProject(Project.getCurrentProject());
            // A failed read leaves no alternative, so the warning below is posted.
            if (!alternative.readData()) {
                System.out.println("getAlternativeAndDirectory:failed to read alternative file " + file.getAbsolutePath());
                alternative = null;
            }
            if(alternative == null){
                //Then alternative output is missing need to run compute;
                System.out.println("getAlternativeAndDirectory:failed to find alternative for " + alt);
                RMAIO.postWarning(null, "Failed to find Alterntive for " + alt + ".  Please run compute again");
                return null;
            }
            ai.simulationDir[i] = alternativeDirectory;

            ai.fiaAlternatives[i] = alternative;
        }
        return ai;
    }

	/**
	 * Dispatches a report command. Unknown commands return false. Any exception from a report is
	 * wrapped in a RemoteException that keeps the cause.
	 */
	public boolean displayOutput( OutputElement element, List<ModelAlternative> otherAlts) throws RemoteException {
		String command = element.getCommand();
		
		try {
			
			if ( AGGREGATED_DAMAGE.equals(command)) {
				return displayAggregatedDamageReport(element, otherAlts);
			} else if ( INDIVIDUAL_STRUCTURE_DAMAGE_REPORT.equals(command)) {
				return displayIndividualStructureDamageReport(element, otherAlts);
			} else if ( ECAM_REPORT.equals(command)) {
				return displayEcamReport ( element, otherAlts);
			} else if ( CRITICAL_INFRASTRUCTURE_REPORT.contains(command)) {
				// Matched with contains instead of equals, so any command that is part of
				// "CriticalInfrastructure", such as "Critical", also opens this report.
				return displayCriticalInfrastructureReport ( element, otherAlts);
			} else if ( LOSS_OF_LIFE_REPORT.equals(command)) {
				return displayDetailedLifeLossReport (element, otherAlts);
			} else if ( EAD_REPORT.equals(command)) {
				GraphicElement ge = element.getGraphicElement();
				// EAD uses the structures selected on the element and the alternative's run time
				// window. A non-structure element returns false.
				if( ge instanceof StructureElements) {
					StructureElements se = (StructureElements) ge;
					IntArray indexs = se.getSelectedIndexes();
					System.out.println ( "displayOutput:have " + indexs.size() + " structures");
					ModelAlternative modelAlt = ge.getModelAlternative();
					return eadReport (indexs, modelAlt.getComputeOptions().getRunTimeWindow(), modelAlt);
				}
				return false;
			} else if ( WATER_SURFACE_ELEVATION.equals(command)) {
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
	 * Sums day and night life loss for the selected structures over every lifecycle folder under
	 * the compute directory. It reads <event>/FIA/<alternative>/LifeSimResults_old.dbf in each
	 * "event " subfolder, then shows a type 3 StructureReport with the year span and the number of
	 * lifecycles.
	 */
	private boolean lolReport( IntArray indexs, RunTimeWindow rtw, ModelAlternative modelAlt) {
		String computeDir = modelAlt.getRunDirectory();
		
		File[] dirs = getReportStartingDir(computeDir);
		if( dirs == null)
			return false;
		
		int startYear = rtw.getStartTime().year();
		int endYear = rtw.getEndTime().year();
		
		// The year span has a floor of 1. For example, start and end in the same year give 1, and
		// a 50-year window gives 50.
		int numYears = endYear - startYear;
		if( numYears < 1)
			numYears = 1;

		FiaProject proj = (FiaProject) Project.getCurrentProject();
		// Structures come from the project's common data list registered under the Structure class
		// name.
		StructureManager structureDL = (StructureManager) proj.getCommonDataList(Structure.class.getName());
		
		Map<String, doubleArrayContainer> dmgMap = new HashMap<String, doubleArrayContainer>();
		for ( int i = 0; i < indexs.size(); i++) {
			String id = structureDL.getStructName(indexs.get( i ));
			// Each selected structure starts with a two-slot container. The reader below adds into
			// slot 0 only.
			dmgMap.put( id, new doubleArrayContainer(2) );
		}
		
		modelAlt.getName();
		
		int cnt = 0;
		// Lifecycle folders are recognized by a name prefix taken from the i18n text
		// "FRM.LifeCycleTxt".
		String realizationTxt = WatI18n.getI18n( "FRM.LifeCycleTxt" ).getText();
		for ( int i = 0; i < dirs.length; i++) {
			File dir = dirs[i];
			if( dir.isDirectory() && dir.getName().startsWith(realizationTxt)) {
				cnt++;
				System.out.println ( "lolReport:processing lifecycle " + dir.getAbsolutePath());
				File[] eventDirs = dir.listFiles();
				for ( int e = 0; e < eventDirs.length; e++) {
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
	 * Adds each listed structure's day and night fatalities, over and under 65, from one
	 * LifeSimResults_old.dbf into slot 0 of its container. A missing file adds nothing, and the
	 * manager is closed even when reading fails.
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
					String id = keyIter.next();
					LifeSimModelResults lolInfo = lolMgr.getLifeSimResults(id);
					if( lolInfo != null) {
						double dayTotal = lolInfo.getPopulationFatalityDayOver65();
						dayTotal += lolInfo.getPopulationFatalityDayUnder65();
						double niteTotal = lolInfo.getPopulationFatalityNightOver65();
						niteTotal += lolInfo.getPopulationFatalityNightUnder65();
						
						doubleArrayContainer totalLol = lolMap.get( id );
						totalLol.array[0] += dayTotal;
						totalLol.array[0] += niteTotal;
					}
				}
				
			} finally {
				lolMgr.close();
			}
		}
		
	}
	
	/**
	 * Shows a type 1 StructureReport of total water surface elevation per selected structure, read
	 * from the simulation-level totals file. The lifecycle and realization paths built here go
	 * unread.
	 */
	private boolean wseReport( IntArray indexs, RunTimeWindow rtw, ModelAlternative modelAlt) {
		String computeDir = modelAlt.getRunDirectory();
		File eventDirectory = new File(computeDir);					
		String eventOuputDirectory = eventDirectory.getAbsolutePath();
				
		// Two parent steps up give the lifecycle folder. For /p/q/r/s, that is lifecycle /p/q,
		// realization /p and simulation /, with the file /consequence/simulationCompute.dbf.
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
	 * Adds each listed structure's total WSE from simulationCompute.dbf in the given folder.
	 * Structures with no entry keep 0.0.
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
				String id = keyIter.next();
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
	 * Sums damage per selected structure from the lifecycleCompute.dbf three levels above <run
	 * directory>/fia and shows a type 0 StructureReport for one lifecycle. For run directory
	 * /p/q/r/s, the file is /p/q/consequence/lifecycleCompute.dbf.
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
	 * Removes one trailing slash. When the last folder name starts with "event ", it climbs two
	 * levels. For example, "/p/q/event 3" becomes "/p". It returns the entries of the resulting
	 * folder.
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
		return f.listFiles();
	}
	
	/**
	 * For each listed structure it adds structure, content and car damage, with each invalid value
	 * counted as 0. Other damage is not included. For example, 1000, invalid and 200 add 1200.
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
				String id = keyIter.next();
				FiaRealizationOutput structDmg = structDl.getStructureDamage(id);
				if( structDmg != null) {
					// The first term is assigned, not added, so each structure's value starts
					// fresh.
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
	 * Resolves the FIA alternative for the element and for each compared alternative, checks the
	 * main output folder, and opens the aggregated damage report over all of them. Each failure
	 * shows an error dialog and returns true.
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
		
		Alternative[] alts = new Alternative[ 1 + otherAlts.size()];
		alts[ 0 ] = alt;
		for ( int i = 0; i < otherAlts.size(); i++ ) {
			alts[ i + 1 ] = getFiaAlternative ( otherAlts.get( i ));
			if ( alts[ i + 1 ] == null ) {
				String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
						"\"" + otherAlts.get( i ).getName() + "\".";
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
		
		// Results live in <run directory>/fia/<model alternative name>. Only the main
		// alternative's folder is checked for existence.
		String outputDirectory = new File( modelAlt.getRunDirectory() ).getAbsolutePath() + File.separator + "fia" + File.separator + modelAlt.getName();
		
		if ( ! new File( outputDirectory ).exists() ) {
			String msg = "The following directory does not exists and Aggregated Structure Results are not available:\n" + outputDirectory;
			System.out.println(msg);
			RMAIO.postError( WindowManager.getDefault().getMainWindow(), msg );
			return true;
		}
		
		// Each other alternative's results are in its own folder, <run dir>/fia/<alternative name>.
		String[] outputPaths = new String[ alts.length ];
		for ( int i = 0; i < alts.length; i++ )
			outputPaths[ i ] = i == 0 ? outputDirectory : new File( otherAlts.get( i - 1 ).getRunDirectory() ).getAbsolutePath() + File.separator + "fia" + File.separator + otherAlts.get( i - 1 ).getName();
		
		// The report gets one output path per alternative, in the same order as alts, with the
		// element's alternative first.
		StructureDamageReportAction action = new StructureDamageReportAction( outputPaths, alts );
		action.actionPerformed( null );
		
		return true;
	} // end of displayAggregatedDamageReport method() 
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private boolean displayIndividualStructureDamageReport ( OutputElement element,  List<ModelAlternative> otherAlts) {		
		// Same checks and paths as the aggregated report. Here a missing output folder returns
		// false instead of true.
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
		
		Alternative[] alts = new Alternative[ 1 + otherAlts.size()];
		alts[ 0 ] = alt;
		for ( int i = 0; i < otherAlts.size(); i++ ) {
			alts[ i + 1 ] = getFiaAlternative ( otherAlts.get( i ));
			if ( alts[ i + 1 ] == null ) {
				String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
						"\"" + otherAlts.get( i ).getName() + "\".";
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
			outputPaths[ i ] = i == 0 ? outputDirectory : new File( otherAlts.get( i - 1 ).getRunDirectory() ).getAbsolutePath() + File.separator + "fia" + File.separator + otherAlts.get( i - 1 ).getName();
		
		IndividualStructureReportAction action = new IndividualStructureReportAction( outputPaths, alts );
		action.actionPerformed( null );
		
		return true;
	} // end of displayIndividualStructureDamageReport method() 
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	

	// display detailed life loss report
	private boolean displayDetailedLifeLossReport ( OutputElement element,  List<ModelAlternative> otherAlts) {		
		// Same checks as the other reports. A missing output folder is only printed, with no
		// dialog, and returns false.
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
		
		Alternative[] alts = new Alternative[ 1 + otherAlts.size()];
		alts[ 0 ] = alt;
		for ( int i = 0; i < otherAlts.size(); i++ ) {
			alts[ i + 1 ] = getFiaAlternative ( otherAlts.get( i ));
			if ( alts[ i + 1 ] == null ) {
				String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is " +
						"\"" + otherAlts.get( i ).getName() + "\".";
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
			outputPaths[ i ] = i == 0 ? outputDirectory : new File( otherAlts.get( i - 1 ).getRunDirectory() ).getAbsolutePath() + File.separator + "fia" + File.separator + otherAlts.get( i - 1 ).getName();
		
		LifeSimReportAction action = new LifeSimReportAction( outputPaths, alts );
		action.actionPerformed( null );
		
		return true;
	} // end of displayDetailedLifeLossReport method()

    
    
    
    
    /**
     * Compared alternatives are resolved only to check that they exist. The ECAM report is built
     * for the element's alternative alone.
     */
    private boolean displayEcamReport(OutputElement element, List<ModelAlternative> otherAlts){
        ModelAlternative modelAlt = element.getModelAlternative();
        if (modelAlt == null){
            String msg = "Invalid or undefined model alternative defined in output element.";
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
            return true;
        }
        Alternative alt = getFiaAlternative(modelAlt);
        if (alt == null){
            String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is \"" + modelAlt.getName() + "\".";
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
            return true;
        }
            
        Alternative[] alts = new Alternative[1 + otherAlts.size()];
        alts[0] = alt;
        for (int i = 0; i < otherAlts.size(); i++){
            alts[i + 1] = getFiaAlternative(otherAlts.get(i));
            if (alts[i + 1] == null){
                String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is \"" + otherAlts.get(i).getName() + "\".";
                RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
                return true;
            }            
        }
        
        
        
        //--- Check the Model Alternative for the run directory
        if (modelAlt.getRunDirectory() == null){
            String msg = "Model Alternative run directory passed from WAT is undefined. \nUnable locate where the ECAM Results are located";
            System.out.println(msg);
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg); 
            // A missing run directory returns false here, while the alternative lookup failures
            // above return true.
            return false;
        }
        
        
        String outputDirectory = new File(modelAlt.getRunDirectory()).getAbsolutePath() + File.separator + "fia" + File.separator + modelAlt.getName();
        if (!new File(outputDirectory).exists()){
            System.out.println("The following directory does not exists and ECAM Results are not available: " + outputDirectory);
            return false;            
        }
                
        
        EcamReportAction action = new EcamReportAction(alts[0].getName(), new RmaFile(outputDirectory));        
        action.actionPerformed(null);
        return true;
    }
    
    private boolean displayCriticalInfrastructureReport(OutputElement element, List<ModelAlternative> otherAlts){
        ModelAlternative modelAlt = element.getModelAlternative();
        if (modelAlt == null){
            String msg = "Invalid or undefined model alternative defined in output element.";
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
            return true;
        }
        Alternative alt = getFiaAlternative(modelAlt);
        if(alt == null){
            String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is \"" + modelAlt.getName() + "\".";
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
            return true;
        }
        
        Alternative[] alts = new Alternative[1 + otherAlts.size()];
        alts[0] = alt;
        for (int i = 0; i < otherAlts.size(); i++){
            alts[i + 1] = getFiaAlternative(otherAlts.get(i));
            if (alts[i + 1] == null){
                String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is \"" + otherAlts.get(i).getName() + "\".";
                RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
                return true;
            }            
        }
            
        //--- Check the Model Alternative for the run directory
        if (modelAlt.getRunDirectory() == null){
            String msg = "Model Alternative run directory passed from WAT is undefined. \nUnable locate where the Critical Infrastructure Results are located";
            System.out.println(msg);
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg); 
            return false;
        }
        
        
        String outputDirectory = new File(modelAlt.getRunDirectory()).getAbsolutePath() + File.separator + "fia" + File.separator + modelAlt.getName();
        // A missing folder posts an error, but the report action below still runs with that
        // folder.
        if (!new File(outputDirectory).exists()){
            String msg = "The following directory does not exists and Critical Infrastructure Results are not available:\n" + outputDirectory;
            System.out.println(msg);
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg); 
        }
        
        CriticalInfrastructureReportAction action = new CriticalInfrastructureReportAction(alts[0].getName(), new RmaFile(outputDirectory));
        action.actionPerformed(null);
        return true;
    }
    
    /**
     * Creates <dir>/fia/, builds a new FIA project there with study directory "../", and registers
     * the .fsys impact area sets and .falt alternatives already present in that folder. A
     * directory without a trailing "/" gets one, so "C:/w" gives "C:/w/fia/". It returns true once
     * the project is saved.
     */
    public boolean createProject(String name, String projectDirectory, int units, int gmtOffset){
        NewFiaProjectFactory factory = new NewFiaProjectFactory();
        
        /*
         * Create FIA paths below supplied directory.
         */
        if(!projectDirectory.endsWith("/"))
            projectDirectory += "/";
        String fiaDirectory = projectDirectory + "fia/";
                
        RmaFile file = FileManagerImpl.getFileManager().getFile(fiaDirectory);
        file.mkdirs();
        
        
        RmaFile dir = FileManagerImpl.getFileManager().getFile(fiaDirectory);
        
        // "../" places the study directory one level above the fia folder.
        factory.setStudyDirectory("../");
        Project proj = factory.createProject(name, "", units, null, dir);
        

        /*
         * The .fsys and .falt files are expected to have been created by FIA.
         */  
        _nfHandler.setProjectDir(fiaDirectory);
        WildCardFileFilter filter = new WildCardFileFilter("*.fsys");        
        filter.setAcceptDirectories(false);
        List<String> paths = FileManagerImpl.getFileManager().list(fiaDirectory, filter); 
        for(int i = 0; i < paths.size(); i++){
            ImpactAreaSetManager impactAreaSet = new ImpactAreaSetManager("","");
            file = FileManagerImpl.getFileManager().getFile(paths.get(i));

            impactAreaSet.setFile(file);
            impactAreaSet.setProject(proj);
            impactAreaSet.readData();
            // Each impact area set read from disk is reset to no project configuration, no
            // structure inventory, no nonstructural measure and "Time Series" hydrology. It is
            // added only when no set of that name is present.
            impactAreaSet.setProjectConfiguration(null);
            impactAreaSet.setUseStructureInventory(false);
            impactAreaSet.setNonStructuralMeasure(null);
            impactAreaSet.setHydrologyComputationType("Time Series");

            if(proj.getManager(impactAreaSet.getName(), ImpactAreaSetManager.class) == null)            
                proj.addManager(impactAreaSet);
        }
        
        filter = new WildCardFileFilter("*.falt");      
        filter.setAcceptDirectories(false);
        paths = FileManagerImpl.getFileManager().list(fiaDirectory, filter);
        // Each .falt file is read, and the alternative is added to the project again only if a
        // lookup by its name then finds none.
        for(String path : paths){
            Alternative alternative = new Alternative();
            file = FileManagerImpl.getFileManager().getFile(path);
            alternative.setFile(file);
            alternative.setProject(proj);
            alternative.readData();          
            proj.addManager(alternative);
            if(proj.getManager(alternative.getName(), Alternative.class) == null)            
                proj.addManager(alternative);
        }
        proj.saveProject();
        return true;
    }
    
   
    public boolean openProject(String name, String projectDirectory) throws PluginException{
        // The handler opens the first "*.prj" in the project's "fia/" subfolder. A project with a
        // stream alignment gets a file listener so edits to that file redraw the maps.
        Project prj = _nfHandler.openProject(name, projectDirectory, "fia/", "*.prj");
        _firstStructureRetrieve = true;
        if(prj != null && prj.getStreamAlignment() != null) {
            _streamAlignFileListener = new StreamAlignFileListener(prj.getStreamAlignment());
            FileManagerImpl.getFileManager().addFileListener(prj.getStreamAlignment().getFile(), _streamAlignFileListener);
        }
        return prj != null;
    }
    
    public boolean saveProject(){
        return _nfHandler.saveProject();
    }
               
   
    /**
     * Lists one WAT ModelAlternative per FIA Alternative in the current project, with name,
     * description, absolute file and program "FIA". It gives an empty list when FIA isn't running
     * or no project is open.
     */
    public List<ModelAlternative> getModelAlternatives(String conditiodName){
        if(!_nfHandler.checkApp())
            return new ArrayList<ModelAlternative>(0);
        Project p = Browser.getBrowserFrame().getCurrentProject();
        if(p == null || p == Project.getNoProject())
            return new ArrayList<ModelAlternative>(0);
        List<ManagerProxy> fiaAlts = p.getManagerProxyListForType(Alternative.class);
        List<ModelAlternative> modelAlts = new ArrayList<ModelAlternative>(fiaAlts.size());
        for(int i = 0; i < fiaAlts.size(); i++){
            ManagerProxy proxy = fiaAlts.get(i);
            ModelAlternative malt = new ModelAlternative();
            malt.setName(proxy.getName());
            malt.setDescription(proxy.getDescription());
            if(proxy.getFile() != null)
                malt.setFilename(proxy.getFile().getAbsolutePath());
            else
                System.out.println("getModelAlternatives:no file for " + proxy.getName());
            malt.setProgram("FIA");
            modelAlts.add(malt);
        }
        return modelAlts;   

    }
    
    
    /**
     * Returns null when projectPath doesn't exist, and a full srcFilePath as it is. Otherwise it
     * tries srcFilePath under projectPath and each of its ancestors, then under projectPath with
     * leading folders stripped from srcFilePath, and falls back to srcFilePath unchanged. Only "/"
     * counts as a separator.
     */
    private String findPathToFile(String projectPath, String srcFilePath){
        if(!new File(projectPath).exists()){
            return null;
        }
        if(RMAIO.isFullPath(srcFilePath)){
            return srcFilePath;
        }
        int index;
        StringBuffer path = new StringBuffer(projectPath);
        File f = null;
        index = 0;
        // Walk up the project path looking for the source file
        while(index >= 0){            
            // First pass, walking upward. For "/a/b" and "c/d.falt" it tries /a/b/c/d.falt, then
            // /a/c/d.falt, and stops before the empty root.
            if(path.lastIndexOf("/") == path.length()-1){               
                path.setLength(path.length()-1);
            }
            f = new File(path.toString() + "/" +srcFilePath);            
            if(f.exists()){
                return f.getPath();
            }
            else{
                index = path.lastIndexOf("/");               
                path.setLength(index);
            }
            path.setLength(index);            
            index = path.lastIndexOf("/");
        }
        index = 0;
        StringBuffer projectPathBuffer = new StringBuffer(projectPath);
        path = new StringBuffer(srcFilePath);
        if(projectPathBuffer.lastIndexOf("/") == projectPathBuffer.length()-1){
            projectPathBuffer.setLength(projectPathBuffer.length()-1);
        }        
        // Strip leading directories from the source path and look below the project path
        while(index >= 0){
            // Second pass, stripping folders. For the same inputs it tries /a/b/c/d.falt, then
            // /a/b/d.falt, and stops once no "/" remains.
            f = new File(projectPathBuffer.toString() + "/" + path.toString());                        
            if(f.exists()){
                return f.getPath();
            }
            else{
                index = path.indexOf("/");                
                if(index >= 0)
                    path = new StringBuffer(path.substring(index + 1));
            }            
        }
        return srcFilePath;
    }
    
    
    
    public String getProjectName(){
        return _nfHandler.getProjectName();
    }

    /**
     * Created on the first edit and reused afterward, with setAlternative pointing it at each new
     * target.
     */
    EditAlternativeAction editAlternativeAction = null;
    

    public void editAlternative(ModelAlternative modelAlt){
        if(!_nfHandler.checkApp()){
            return;
        }
        if(modelAlt == null){
            return;
        }
        FiaBrowserFrame frame = (FiaBrowserFrame)Browser.getBrowserFrame();
        // The FIA alternative is found by the model alternative's name. When none matches, the
        // available alternatives are printed and nothing opens.
        Alternative mgr = (Alternative)frame.getCurrentProject().getManager(modelAlt.getName(), Alternative.class);        
        if(mgr == null){
            System.out.println("editAlternative:available alternatives:");
            List<ManagerProxy> list = frame.getCurrentProject().getManagerProxyListForType(Alternative.class);
            for(int i = 0; i < list.size(); i++){
                System.out.println("\t" + list.get(i));
            }
            return;
        }
        if(editAlternativeAction == null){
            editAlternativeAction = new EditAlternativeAction(mgr);
        }
        else{
            editAlternativeAction.setAlternative(mgr);
        }
        editAlternativeAction.actionPerformed(null);        
    }
    
    /**
     * invokeLater runs the import wizard on the Swing event thread and lets this remote call
     * return without waiting for it.
     */
    public void importData(){
        final ImportAlternativeAction action = new ImportAlternativeAction();
        Runnable r = new Runnable(){
            public void run(){                            
                action.actionPerformed(null);
            }
        };
        SwingUtilities.invokeLater(r);
    }
    
    
    /**
     * Shows the FIA frame and brings the first map to the front. When the alternative has an
     * impact area set, it brings forward a map that already shows the set, or opens the set's
     * project-tree node if none does. After checkApp passes it returns true.
     */
    public boolean displayApplication(ModelAlternative modelAlt){
        if (!_nfHandler.checkApp()){
            return false;
        }
        
        //--- Bring the first map schematic to the front
        List<MapSchematic> msList = Browser.getBrowserFrame().getMapSchematicList();
        if(msList != null && msList.size() > 0 && msList.get(0) != null){            
            (msList.get(0)).toFront();
        }
        Browser.getBrowserFrame().setVisible(true);
        if (modelAlt != null){
            Alternative alt = getFiaAlternative(modelAlt);
            if (alt != null){
                IImpactAreaSet ias = getImpactAreaSet(modelAlt);
                if (ias != null){
                    List<MapSchematic> maps = Browser.getBrowserFrame().getMapSchematicsContainingManager((Manager)ias);
                    if (maps.isEmpty()){
                        ManagerNode mnode = (ManagerNode)Browser.getBrowserFrame().getProjectTree().getNodeForManager((Manager)ias);
                        if (mnode != null){
                            System.out.println("displayApplication:displaying manager " + ias);
                            mnode.openManager();
                        }
                    }else{
                        MapSchematic map = maps.get(0);
                        map.toFront();
                    }
                }
            }            
        }
        System.out.println("displayApplication:telling frame to be visible");    
        FiaUtilities.toFront(Browser.getBrowserFrame());
        return true;
    }
    
    
    /**
     * Every lookup in this class goes through this: the project Alternative whose name equals the
     * WAT model alternative's name, or null.
     */
    public Alternative getFiaAlternative(ModelAlternative modelAlt){
        if (modelAlt == null){
            return null;
        }else{
            String name = modelAlt.getName();
            return (Alternative)Project.getCurrentProject().getManager(name, Alternative.class);
        }        
    }
    
    
    /**
     * Returns the impact area set that the FIA Alternative of the given
     * WAT ModelAlternative is bound to, or null if there is none.
     * 
     * @param modelAlt
     * @return 
     */
    public IImpactAreaSet getImpactAreaSet(ModelAlternative modelAlt){        
        Alternative alternative = getFiaAlternative(modelAlt);
        if(alternative == null)
            return null;
        RmaFile file = alternative.getImpactAreaSetPath();
        if(file == null)
            return null; //The Alternative has not been bound to a particular Impact Area Set
        return (ImpactAreaSetManager)Project.getCurrentProject().getManagerByPath(file.getAbsolutePath(), ImpactAreaSetManager.class);
    }

    
    /**
     * A single "GlobalData" command that needs no model alternative. editAction handles it by
     * name.
     */
    public List<EditAction> getGlobalEditActions(){
        List<EditAction> actions = new ArrayList<EditAction>();
        String pluginName = WatI18n.getI18n("Plugin.FIA").getText();
        EditActionImpl action;
        
        action = new EditActionImpl("Global Data", pluginName, "GlobalData");
        action.setNeedsModelAlt(false);
        actions.add(action);

        return actions;
    }

    
    
    /**
     * Maps edit commands to action classes. It is filled only by createEditActions, so until
     * getEditActions has run, editAction falls back to its named branches.
     */
    Map<String, Class> mActionMap = new HashMap<String, Class>();
    
    public List<EditAction> getEditActions(ModelAlternative modelAlt){
        return createEditActions();
    }
    
    /**
     * Builds ten edit actions, all needing a model alternative. Each one registers its command
     * with an action class that editAction constructs by reflection, so each class needs a public
     * constructor taking a ModelAlternative.
     */
    private List<EditAction> createEditActions(){
        String pluginName = WatI18n.getI18n("Plugin.FIA").getText();
        List<EditAction> actions = new ArrayList<EditAction>();
        EditAction action;
        
        action = new EditActionImpl("Impact Areas", pluginName, "ImpactAreaEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);
        mActionMap.put(action.getCommand(), EditImpactAreasAction.class);
        
        action = new EditActionImpl("Cross Sections", pluginName, "CrossSectionEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);
        mActionMap.put(action.getCommand(), EditCrossSectionsAction.class);
        
        action = new EditActionImpl("Storage Areas", pluginName, "StorageAreasEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);
        mActionMap.put(action.getCommand(), EditStorageAreasAction.class);
        
        action = new EditActionImpl("Structure Form Editor", pluginName, "StructureEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);        
        mActionMap.put(action.getCommand(), EditStructureInventoryAction.class);
        
        action = new EditActionImpl("Computation Points", pluginName, "ComputationPointEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);        
        mActionMap.put(action.getCommand(), EditComputationPointsAction.class);
        
        action = new EditActionImpl("Watershed Configuration", pluginName, "WatershedConfigurationEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);        
        mActionMap.put(action.getCommand(), EditWatershedConfigurationAction.class);
        
        action = new EditActionImpl("Critical Infrastructure", pluginName, "CriticalInfrastructureEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);        
        mActionMap.put(action.getCommand(), EditCriticalInfrastructureAction.class);
        
        action = new EditActionImpl("Impact Response", pluginName, "ImpactResponseEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);        
        mActionMap.put(action.getCommand(), EditImpactResponseAction.class);
        
        action = new EditActionImpl("Warning Issuance Scenarios", pluginName, "WarningIssuanceEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);        
        mActionMap.put(action.getCommand(), EditWarningIssuanceAction.class);
        
        action = new EditActionImpl("Alternative", pluginName, "AlternativeEditor");
        action.setNeedsModelAlt(true);
        actions.add(action);        
        mActionMap.put(action.getCommand(), hec2.fia.plugins.wat.actions.EditAlternativeAction.class);
        
        return actions;
    }    
    
    /**
     * Commands in mActionMap build and run their action. Otherwise "GlobalData" opens the global
     * data editor, "AlternativeEditor" in any letter case opens the alternative editor, and
     * anything else shows the application.
     */
    public void editAction(String action, ModelAlternative modelAlt){
        if (!_nfHandler.checkApp()){
            return;
        }
        
        if (action == null){
            return;
        }
        Class actionClass = mActionMap.get(action);
        if (actionClass != null){
            try{
                // Reflection failures are printed and nothing opens.
                Constructor constructor = actionClass.getConstructor(ModelAlternative.class);
                Object newInstance = constructor.newInstance(modelAlt);
                ((Action)newInstance).actionPerformed(null);                
            }catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex){
                Exceptions.printStackTrace(ex);                
            }            
        }
        else if("GlobalData".equals(action)){
            // The editor opens only when the project holds at least one GlobalData manager.
            FiaProject proj = (FiaProject)Browser.getBrowserFrame().getCurrentProject();
            List<GlobalData> globalDataList = proj.getManagerListForType(GlobalData.class);
            if(globalDataList.isEmpty()){
                System.out.println("editAction:no GlobalData found");
                return;
            }
            new GlobalDataEdtitorAction().actionPerformed(null);

                
        }
        else if ("AlternativeEditor".equalsIgnoreCase(action)){
            editAlternative(modelAlt);
        }
        else{
            displayApplication(modelAlt);
        }
    }    
        
    /**
     * Returns true when FIA isn't running, an argument is null, the run directory is missing, or
     * no FIA alternative matches. Otherwise it is true only when the alternative's file changed
     * after the last compute.
     */
    public boolean needToCompute(ModelAlternative modelAlt, HecTime lastComputeTime){
        if (!_nfHandler.checkApp()){
            return true;
        }
        if (modelAlt == null || lastComputeTime == null){
            return true;
        }

        String dir = modelAlt.getRunDirectory();
        if(dir != null){
            if(!FileManagerImpl.getFileManager().fileExists(dir))
                return true;
        }
        
        Alternative alternative = getFiaAlternative(modelAlt);
        if (alternative == null){
            return true;
        }

        alternative.getLastModifiedTime();
        long lastModTime = alternative.getLastModifiedTime();
        
        Date dt = new Date(lastModTime);
        // The format drops milliseconds, so the comparison is made at whole seconds in the default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy k:m:s");
        String date = sdf.format(dt);
        System.out.println("needToCompute:date=" + date);
        HecTime modDate = new HecTime(date);

        System.out.println("needToCompute:alt=" + modelAlt + " lastMod=" + modDate + " lastCompute=" + lastComputeTime);
        
        return modDate.greaterThan(lastComputeTime);
    }    
    
    
    /**
     * Adds a map to the current project only when a frame and a real project exist and the map
     * file is present.
     */
    public void addMap(String mapPath){
        if(!_nfHandler.checkApp()){
            return;
        }
        _nfHandler.checkForFrame();
        Project proj = Browser.getBrowserFrame().getCurrentProject();
        if(proj == null || proj.isNoProject())
            return;
        RmaFile file = FileManagerImpl.getFileManager().getFile(mapPath);
        if(!file.exists())
            return;
        // The map is identified by both its path and its file. removeMap builds the same
        // identifier to match it.
        MapIdentifier mapId = new MapIdentifier(mapPath, file);
        proj.addMap(mapId);        
    }
    
    public void removeMap(String mapPath){
        if(!_nfHandler.checkApp()){
            return;
        }
        _nfHandler.checkForFrame();
        Project proj = Browser.getBrowserFrame().getCurrentProject();
        if(proj == null || proj.isNoProject())
            return;
        RmaFile file = FileManagerImpl.getFileManager().getFile(mapPath);
        if(!file.exists())
            return;
        MapIdentifier mapId = new MapIdentifier(mapPath, file);
        proj.removeMap(mapId);        
    }

    
	@Override
	public boolean setDataLocations(ModelAlternative modelAlt, List<DataLocation> locations) 
		throws ModelLinkingException 
	{
		if(modelAlt == null)
		{
			System.out.println("setDataLocations:no ModelAlternative specified");
			return false;
		}
		Alternative alt = getFiaAlternative(modelAlt);
		if(alt == null)
		{
			System.out.println("setDataLocations:failed to find FiaAlt for " + modelAlt);
			return false;
		}

		RmaFile inundationConfigurationPath = alt.getInundationConfigurationPath();
		InundationConfiguration inundationConfiguration = null;
		try
		{
			// A load failure is printed. The configuration stays null and the properties file
			// below is still rewritten, empty.
			inundationConfiguration = 
				InundationConfigurationLoader.getDefault().loadInundationConfiguration(
					inundationConfigurationPath);
		}
		catch (IOException ex)
		{
			Exceptions.printStackTrace(ex);
		}

		String mlPropertiesPath;
		modelAlt.getFpart();
		Properties properties = new Properties();
		if (inundationConfiguration != null)
		{
			// The concrete configuration type is found through its lookup, and each branch below
			// handles one type.
			InundationConfiguration iconfig =
				inundationConfiguration.getLookup().
				lookup(InundationConfiguration.class);
			if (iconfig instanceof GridsInundationConfiguration)
			{
				for (int i = 0; i < locations.size(); ++i)
				{
					DataLocation dataLocation = locations.get(i);
					if (dataLocation != null)
					{
						// Grid configurations accept only file links. Any other downstream type
						// stops the call with ModelLinkingException.
						if (!(dataLocation.getDownStreamLocation() instanceof FileDataLocation))
						{
							throw new ModelLinkingException("Unable to link \"" + dataLocation.getName() + "\" to \""
									+ dataLocation.getModelToLinkTo() + "\"");
						}
						FileDataLocation downstreamLocation = (FileDataLocation) dataLocation.getDownStreamLocation();
						String fileName = downstreamLocation.getFilename();
						// Stored relative to the project folder so the link survives copying.
						// compute resolves it against the run directory, and getInputDataLocations
						// against the project folder.
						fileName = this.makeAbsoluteLinkedPathRelative(fileName);
						String prevModelIndex = Integer.toString(dataLocation.getPrevModelIndex());
						String modelToLinkTo = dataLocation.getModelToLinkTo();
						fileName = fileName == null ? "" : fileName;
						String propertyKey = dataLocation.getName() + "-" + dataLocation.getParameter();
						String downstreamName = downstreamLocation.getName();
						properties.setProperty(propertyKey, 
									prevModelIndex + "," + modelToLinkTo + "," + downstreamName + "," + fileName + "," + downstreamLocation.getParameter());
					}
				}
	        }
			else if (iconfig instanceof GridsCrossSectionsInundationConfiguration)
			{
				GridsCrossSectionsInundationConfiguration gridsXsIc = (GridsCrossSectionsInundationConfiguration)iconfig;
				int numGrids = 0;
				List<DataLocation> dssLocations = new ArrayList<>();
				Map<String, DataLocation> dssLocationMap = new HashMap<>();
				// File links become properties directly. All other locations are kept by name for
				// the shapefile pass, and a duplicate name keeps the last one.
				for (int i = 0; i < locations.size(); ++i)
				{
					DataLocation dl = locations.get(i);
					DataLocation downstreamLocation = dl.getDownStreamLocation();
					if (downstreamLocation instanceof FileDataLocation)
					{
						FileDataLocation downStreamFileLoc = (FileDataLocation)downstreamLocation;
						String fileName = downStreamFileLoc.getFilename();
						fileName = this.makeAbsoluteLinkedPathRelative(fileName);
						String prevModelIndex = Integer.toString(dl.getPrevModelIndex());
						String modelToLinkTo = dl.getModelToLinkTo();
						fileName = fileName == null ? "" : fileName;
						String propertyKey = dl.getName() + "-" + dl.getParameter();
						String downstreamName = downStreamFileLoc.getName();
						properties.setProperty(propertyKey,
								prevModelIndex + "," + modelToLinkTo + "," + downstreamName + "," + fileName + "," + downStreamFileLoc.getParameter());
					}
					else
					{
						dssLocations.add(dl);
						dssLocationMap.put(dl.getName(), dl);
					}
				}
				// The shapefile is found through watershed configuration, then cross-sections
				// file, then its shape file name.
				RmaFile watershedConfigurationPath = gridsXsIc.getWatershedConfigurationPath();
				WatershedConfiguration wc = new WatershedConfiguration();
				wc.setFile(watershedConfigurationPath);
				wc.readData();
				RmaFile crossSectionsFile = wc.getCrossSectionsFile();
				XSectionManager xs = new XSectionManager();
				xs.setFile(crossSectionsFile);
				xs.readData();
				String shapefileName = xs.getShapeFileName();
				// storageAreaFile stays null, so only the cross-section shapefile URL is added.
				String storageAreaFile = null;
				URL shapefileUrl = null;
				URL storageAreaUrl = null;
				List<URL> urlList = new ArrayList<>();
				try
				{
					if (shapefileName != null && !shapefileName.isEmpty())
					{
						shapefileUrl = new File(shapefileName).toURI().toURL();
						urlList.add(shapefileUrl);
					}
					if (storageAreaFile != null && !storageAreaFile.isEmpty())
					{
						storageAreaUrl = new File(storageAreaFile).toURI().toURL();
						urlList.add(storageAreaUrl);
					}
				}
				catch (MalformedURLException e)
				{
					Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
				}
				for (URL url : urlList)
				{
					DataStore dataStore = null;
					FeatureWriter< SimpleFeatureType, SimpleFeature > featureWriter = null;
					try
					{
						dataStore = DataStoreRepository.getDefault().getDataStore(url);
						SimpleFeatureType schema = dataStore.getSchema(dataStore.getTypeNames()[0]);
						// The widths start at the current field lengths and grow to the longest A,
						// B or C part among the non-file links. For example, an APART width of 16
						// and a 20-character A part give 20.
						int origMaxApartSize = FeatureTypes.getFieldLength(schema.getDescriptor("APART"));
						int origMaxBpartSize = FeatureTypes.getFieldLength(schema.getDescriptor("BPART"));
						int origMaxCpartSize = FeatureTypes.getFieldLength(schema.getDescriptor("CPART"));
						int maxApartSize = origMaxApartSize;
						int maxBpartSize = origMaxBpartSize;
						int maxCpartSize = origMaxCpartSize;
						// update APART, BPART and CPART to have fix lengths
						for (int i = 0; i < locations.size(); ++i)
						{
							DataLocation dl = locations.get(i);
							DataLocation downStreamLocation = dl.getDownStreamLocation();
							if (downStreamLocation != null && !(downStreamLocation instanceof FileDataLocation))
							{
								String dssPath = downStreamLocation.getDssPath();
								DSSPathname dssPathname = new DSSPathname(dssPath);
								maxApartSize = Math.max(dssPathname.aPart() != null ? dssPathname.aPart().length() : 0, maxApartSize);
								maxBpartSize = Math.max(dssPathname.bPart() != null ? dssPathname.bPart().length() : 0, maxBpartSize);
								maxCpartSize = Math.max(dssPathname.cPart() != null ? dssPathname.cPart().length() : 0, maxCpartSize);
							}
						}
						if (maxApartSize > origMaxApartSize || maxBpartSize > origMaxBpartSize || maxCpartSize > origMaxCpartSize)
						{
							// The store is closed before resizing because the resize replaces the
							// shapefile on disk. The store is then reopened on the new file.
							DataStoreRepository.getDefault().closeDataStore(dataStore);
							resizeShapeFile(url, maxApartSize, maxBpartSize, maxCpartSize);
							dataStore = DataStoreRepository.getDefault().getDataStore(url);
						}
						// AUTO_COMMIT makes each feature write take effect immediately. Features
						// without a matching link are passed over unchanged.
						featureWriter = dataStore.getFeatureWriter(dataStore.getTypeNames()[0], Transaction.AUTO_COMMIT);
						while (featureWriter.hasNext())
						{
							SimpleFeature next = featureWriter.next();
							Object attribute = next.getAttribute("LOCATION");
							String locationName = attribute != null ? attribute.toString() : "";
							DataLocation dl = dssLocationMap.get(locationName);
							DataLocation downStreamLocation = dl != null ? dl.getDownStreamLocation() : null;
							if (downStreamLocation != null)
							{
								String dssPath = downStreamLocation.getDssPath();
								DSSPathname dssPathname = new DSSPathname(dssPath);
								String value = dssPathname.aPart();
								// A null or empty part is written as a single space instead of an
								// empty value.
								next.setAttribute("APART", value != null && !value.isEmpty() ? value : " ");
								value = dssPathname.bPart();
								next.setAttribute("BPART", value != null && !value.isEmpty() ? value : " ");
								value = dssPathname.cPart();
								next.setAttribute("CPART", value != null && !value.isEmpty() ? value : " ");
								featureWriter.write();
								// Each written link sets the configuration's E part, so the last
								// link written decides it.
								gridsXsIc.setEPart(dssPathname.ePart());
								String fpart = dssPathname.fPart();
								// Field 4 is the downstream parameter and field 5 the F part, the
								// order getInputDataLocations reads back.
								properties.setProperty(locationName,
										Integer.toString(dl.getPrevModelIndex()) + "," + dl.getModelToLinkTo() + "," + downStreamLocation.getName() + ","
										+ downStreamLocation.getParameter() + "," + (fpart != null ? fpart : "")
								);
							}
						}
					}
					catch (IOException ex)
					{
						Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
					}
					finally
					{
						if (featureWriter != null)
						{
							try
							{
								featureWriter.close();
							}
							catch (IOException e)
							{
								Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
							}
						}
						if (dataStore != null)
						{
							DataStoreRepository.getDefault().closeDataStore(dataStore);
						}
					}
				}
				// Runs after the shapefile rewrite, so the warning rules receive the parts just
				// written.
				String warningIssuanceName = alt.getWarningIssuanceName();
				if( warningIssuanceName != null )
				{
					updateWarningRules( inundationConfiguration, warningIssuanceName );
				}
			}
			else if (iconfig instanceof CrossSectionsInundationConfiguration)
			{
				// Same shapefile stamping as the previous branch, but every location goes into the
				// map and any non-null downstream, file links included, affects the field widths.
				CrossSectionsInundationConfiguration xsectionIc = (CrossSectionsInundationConfiguration)iconfig;
				RmaFile watershedConfigurationPath = xsectionIc.getWatershedConfigurationPath();
				WatershedConfiguration wc = new WatershedConfiguration();
				wc.setFile(watershedConfigurationPath);
				wc.readData();
				RmaFile crossSectionsFile = wc.getCrossSectionsFile();
				XSectionManager xs = new XSectionManager();
				xs.setFile(crossSectionsFile);
				xs.readData();
				String shapefileName = xs.getShapeFileName();
				String storageAreaFile = null;
				URL shapefileUrl = null;
				List<URL> urlList = new ArrayList<>();
				try
				{
					if (shapefileName != null && !shapefileName.isEmpty())
					{
						shapefileUrl = new File(shapefileName).toURI().toURL();
						urlList.add(shapefileUrl);
					}
					if (storageAreaFile != null && !storageAreaFile.isEmpty())
					{
						URL storageAreaUrl = new File(storageAreaFile).toURI().toURL();
						urlList.add(storageAreaUrl);
					}
				}
				catch (MalformedURLException e)
				{
					Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
				}
				Map<String, DataLocation> dssLocationMap = new HashMap<>();
				for (int i = 0; i < locations.size(); ++i)
				{
					DataLocation dl = locations.get(i);
					dssLocationMap.put(dl.getName(), dl);
				}
				for (URL url : urlList)
				{
					DataStore dataStore = null;
					FeatureWriter< SimpleFeatureType, SimpleFeature > featureWriter = null;
					try
					{
						dataStore = DataStoreRepository.getDefault().getDataStore(url);
						SimpleFeatureType schema = dataStore.getSchema(dataStore.getTypeNames()[0]);
						int origMaxApartSize = FeatureTypes.getFieldLength(schema.getDescriptor("APART"));
						int origMaxBpartSize = FeatureTypes.getFieldLength(schema.getDescriptor("BPART"));
						int origMaxCpartSize = FeatureTypes.getFieldLength(schema.getDescriptor("CPART"));
						int maxApartSize = origMaxApartSize;
						int maxBpartSize = origMaxBpartSize;
						int maxCpartSize = origMaxCpartSize;
						// update APART, BPART and CPART to have fix lengths
						for (int i = 0; i < locations.size(); ++i)
						{
							DataLocation dl = locations.get(i);
							DataLocation downStreamLocation = dl.getDownStreamLocation();
							if (downStreamLocation != null)
							{
								String dssPath = downStreamLocation.getDssPath();
								DSSPathname dssPathname = new DSSPathname(dssPath);
								maxApartSize = Math.max(dssPathname.aPart() != null ? dssPathname.aPart().length() : 0, maxApartSize);
								maxBpartSize = Math.max(dssPathname.bPart() != null ? dssPathname.bPart().length() : 0, maxBpartSize);
								maxCpartSize = Math.max(dssPathname.cPart() != null ? dssPathname.cPart().length() : 0, maxCpartSize);
							}
						}
						if(maxApartSize > origMaxApartSize || maxBpartSize > origMaxBpartSize || maxCpartSize > origMaxCpartSize)
						{
							DataStoreRepository.getDefault().closeDataStore(dataStore);
							resizeShapeFile(url, maxApartSize, maxBpartSize, maxCpartSize);
							dataStore = DataStoreRepository.getDefault().getDataStore(url);
						}
						featureWriter = dataStore.getFeatureWriter(dataStore.getTypeNames()[0], Transaction.AUTO_COMMIT);
						while(featureWriter.hasNext())
						{
							SimpleFeature next = featureWriter.next();
							Object attribute = next.getAttribute("LOCATION");
							String locationName = attribute != null ? attribute.toString() : "";
							DataLocation dl = dssLocationMap.get(locationName);
							DataLocation downStreamLocation = dl != null ? dl.getDownStreamLocation() : null;
							if(downStreamLocation != null)
							{
								String dssPath = downStreamLocation.getDssPath();
								DSSPathname dssPathname = new DSSPathname(dssPath);
								String value = dssPathname.aPart();
								next.setAttribute("APART", value != null && !value.isEmpty() ? value : " ");
								value = dssPathname.bPart();
								next.setAttribute("BPART", value != null && !value.isEmpty() ? value : " ");
								value = dssPathname.cPart();
								next.setAttribute("CPART", value != null && !value.isEmpty() ? value : " ");
								featureWriter.write();
								String fpart = dssPathname.fPart();
								properties.setProperty(locationName,
										Integer.toString(dl.getPrevModelIndex()) + "," + dl.getModelToLinkTo() + "," + downStreamLocation.getName() + ","
										+ downStreamLocation.getParameter() + ","+ (fpart != null ? fpart : "")
								);
								xsectionIc.setEPart(dssPathname.ePart());
							}
						}
					}
					catch (IOException ex)
					{
						Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
					}
					finally
					{
						if(featureWriter != null)
						{
							try
							{
								featureWriter.close();
							}
							catch (IOException e)
							{
								Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
							}
						}
						if(dataStore != null)
						{
							DataStoreRepository.getDefault().closeDataStore(dataStore);
						}
					}
				}
				String warningIssuanceName = alt.getWarningIssuanceName();
				if( warningIssuanceName != null )
				{
					updateWarningRules( xsectionIc, warningIssuanceName );
				}
			}
			else if (iconfig instanceof CCPInundationConfiguration)
			{
				// Computation points are paired with locations by position, feature i with
				// location i, stopping at the shorter list. The property key is the feature's
				// LOCATION, so the locations must be in the same order as the features.
				CCPInundationConfiguration ccpIc = (CCPInundationConfiguration)iconfig;
				RmaFile watershedConfigurationPath = ccpIc.getWatershedConfigurationPath();
				WatershedConfiguration wc = new WatershedConfiguration();
				wc.setFile(watershedConfigurationPath);
				wc.readData();
				RmaFile computationPointsFile = wc.getComputationPointsFile();	
				URL computationPointsUrl = null;
				try
				{
					computationPointsUrl = computationPointsFile.toURI().toURL();
				}
				catch (MalformedURLException e)
				{
					Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
				}
				DataStore dataStore = null;
				FeatureWriter<SimpleFeatureType, SimpleFeature> featureWriter = null;
				try
				{
					dataStore = DataStoreRepository.getDefault().getDataStore(computationPointsUrl);
					featureWriter = dataStore.getFeatureWriter(dataStore.getTypeNames()[0], Transaction.AUTO_COMMIT);
					for (int idx = 0; featureWriter.hasNext() && idx < locations.size(); ++idx)
					{
						DataLocation dl = locations.get(idx);
						SimpleFeature next = featureWriter.next();
						DataLocation downStreamLocation = dl.getDownStreamLocation();
						Object attribute = next.getAttribute("LOCATION");
						String locationName = attribute != null ? attribute.toString() : "";
						if(downStreamLocation != null)
						{
							String dssPath = downStreamLocation.getDssPath();
							DSSPathname dssPathname = new DSSPathname(dssPath);
							String value = dssPathname.aPart();
							next.setAttribute("APART", value != null && !value.isEmpty() ? value : " ");
							value = dssPathname.bPart();
							next.setAttribute("BPART", value != null && !value.isEmpty() ? value : " ");
							value = dssPathname.cPart();
							next.setAttribute("CPART", value != null && !value.isEmpty() ? value : " ");
							featureWriter.write();
							ccpIc.setEPart(dssPathname.ePart());
							String fpart = dssPathname.fPart();
							properties.setProperty(locationName,
									Integer.toString(dl.getPrevModelIndex()) + "," + dl.getModelToLinkTo() + "," + downStreamLocation.getName() 
									+ "," + downStreamLocation.getParameter() + "," + (fpart != null ? fpart : "")
							);
						}
					}
				}
				catch (IOException ex)
				{
					Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
				}
				finally
				{
					if(featureWriter != null)
					{
						try
						{
							featureWriter.close();
						}
						catch (IOException e)
						{
							Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
						}
					}
					if(dataStore != null)
					{
						DataStoreRepository.getDefault().closeDataStore(dataStore);
					}
				}
			}
			// Saves the type-specific configuration found through the lookup, including any E part
			// set above.
			iconfig.saveData();
		}
		// Same path rule as compute: <configuration name without
		// extension>_model_linking.properties beside the configuration.
		mlPropertiesPath = inundationConfigurationPath.getParentFile().getAbsolutePath();
		mlPropertiesPath = mlPropertiesPath + "/" + RMAIO.getFileNameNoExtension(inundationConfigurationPath.getName()) + "_model_linking.properties";
		File mlPropertiesFile = new File(mlPropertiesPath);
		try (FileWriter writer = new FileWriter(mlPropertiesFile))
		{
			properties.store(writer, "");
		}
		catch (IOException ex)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, 
								"Unable to write model linking properties - {0}", mlPropertiesFile.getAbsolutePath());
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getMessage());
		}
		// Returns true even when writing the properties file failed. That failure is only logged.
		return true;
	}



    
  /*
   * Looks up the Simulation named after the Alternative with a "~sim" suffix.
   */
  Simulation getSimulation(Manager alt) {
    Project p = Browser.getBrowserFrame().getCurrentProject();
    String name = alt.getName() + "~sim";
    Simulation sim = (Simulation) p.getManager(name, Simulation.class);
    if(sim == null) {
      System.out.println("getSimulation:failed to find FIA Simulation " + name);
    }
    return sim;
  }
  
  /**
   * Direction 0 gives input locations and 1 gives output locations. Any other value, or a missing
   * alternative, gives an empty list.
   */
  public List<DataLocation> getDataLocations(ModelAlternative modelAlt, int direction) {
    List<DataLocation> list = new ArrayList<>();
    if(modelAlt == null) {
      System.out.println("getDataLocations:no ModelAlternative specified");
      return list;
    }
    Alternative alt = getFiaAlternative(modelAlt);
    if(alt == null) {
      System.out.println("getDataLocations:failed to find FiaAlt for " + modelAlt);
      return list;
    }
    if(direction == 0) {
      System.out.println("getDataLocations:retrieving input DataLocations for " + modelAlt);
      return getInputDataLocations(modelAlt, alt, list);
    } else if(direction == 1) {
      System.out.println("getDataLocations:retrieving output DataLocations for " + modelAlt);
      return getOutputDataLocations(modelAlt, alt, list);
    }
    return list;
  }

  /**
   * Builds the FIA inputs WAT can link, and restores saved links from the properties file. Grid
   * configurations give one "Grid From File" location per enabled grid. Cross-section
   * configurations give one DSS location per cross-section feature and CCP configurations one per
   * computation point. A URL or read error returns the immutable empty list, discarding entries
   * already gathered.
   */
  private List<DataLocation> getInputDataLocations(ModelAlternative modelAlt, Alternative alt, List<DataLocation> list) {
    if(alt == null) {
      System.out.println("getDataLocations:failed to find Fia Alternative for " + modelAlt);
      return Collections.EMPTY_LIST;
    }
    RmaFile inundationConfigurationPath = alt.getInundationConfigurationPath();
    InundationConfiguration inundationConfiguration = null;
    try {
      inundationConfiguration = InundationConfigurationLoader.getDefault().loadInundationConfiguration(inundationConfigurationPath);
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
    }
    // Model linking properties are stored next to the inundation configuration file
    Properties properties = new Properties();
    // Same path rule as compute and setDataLocations. A missing or unreadable file leaves no saved
    // links.
    String mlPropertiesPath = inundationConfigurationPath.getParentFile().getAbsolutePath();
    mlPropertiesPath = mlPropertiesPath + "/" + RMAIO.getFileNameNoExtension(inundationConfigurationPath.getName()) + "_model_linking.properties";
    File f = new File(mlPropertiesPath);
    if (f.exists()) {
      try (FileReader fr = new FileReader(f)) {
        properties.load(fr);
      } catch (IOException ex) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Unable to load model linking properties - {0}", f.getAbsolutePath());
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getMessage());
      }
    }
    if (inundationConfiguration != null) {
      GridsInundationConfiguration gridsIc;
      // Found through the lookup, so only configurations exposing the grids type add grid
      // locations here.
      gridsIc = inundationConfiguration.getLookup().lookup(GridsInundationConfiguration.class);
      modelAlt.getFpart();
      if (gridsIc != null) {
        if (gridsIc.useAgricultureArrival()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Arrival Time (0ft hrs)"));
        }
        if (gridsIc.useAgricultureDuration()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Duration"));
        }
        if (gridsIc.useDepthVelocityGrid()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "DV"));
        }
        if (gridsIc.useInundationGrid()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Depth (Max)"));
        }
        if (gridsIc.useLifeLossArrival()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Arrival Time (2ft hrs)"));
        }
        if (gridsIc.useLifeLossDuration()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Life Loss Duration"));
        }
        for (DataLocation dataLocation : list) {
          String property = properties.getProperty(dataLocation.getName()+ "-" + dataLocation.getParameter());
          if (property != null) {
            // For example, "1,RAS,Depth,../runs/d.tif,Depth (Max)" gives index 1, model "RAS",
            // downstream "Depth" with parameter "Depth (Max)", and file "../runs/d.tif" made
            // absolute.
            String[] split = property.split(",");
            // First field: index of model alternatives to link to
            int pInx = split.length > 0 ? RMAIO.parseInt(split[0], 0) : 0;
            // Second field: name of model alternative to link to
            String modelToLinkTo = split.length > 1 ? split[1] : "";
            // Third field: name of location in the model alternative above
            String downstreamName = split.length > 2 ? split[2] : "";
            // Fourth field: name of file in model alternative above
            String fileName = split.length > 3 ? split[3] : "";
            // Fifth field: parameter
            String parameter = split.length > 4 ? split[4] : "";

            dataLocation.setPrevModelIndex(pInx);
            dataLocation.setModelToLinkTo(modelToLinkTo);
            FileDataLocation downstreamLocation = new FileDataLocation(modelAlt, downstreamName, parameter);
            // Linked file paths are resolved against the project directory
            Path resolvePath = Project.getCurrentProject().getProjectFile().getParentFile().toPath();
            // Resolved against the project folder, the folder setDataLocations made the path
            // relative to.
            fileName = makeLinkedRelativePathAbsolute(resolvePath, fileName);
            downstreamLocation.setFilename(fileName != null ? fileName : "");
            dataLocation.setDownstreamLocation(downstreamLocation);
          }
        }
      }
      GridsCrossSectionsInundationConfiguration gridsXsIc;
      gridsXsIc = inundationConfiguration.getLookup().lookup(GridsCrossSectionsInundationConfiguration.class);
      CrossSectionsInundationConfiguration xsectionIc;
      xsectionIc = inundationConfiguration.getLookup().lookup(CrossSectionsInundationConfiguration.class);
      InundationConfiguration icWithCrossSections;
      // A grids-plus-cross-sections configuration takes precedence over a plain cross-section one,
      // for both the shapefile source and the E part.
      icWithCrossSections = gridsXsIc != null ? gridsXsIc : xsectionIc;
      // The E part comes from the configuration, not the shapefile, and is applied to every DSS
      // pathname built below.
      String epart = gridsXsIc != null ? gridsXsIc.getEPart() : xsectionIc != null ? xsectionIc.getEPart() : "";
      if (gridsXsIc != null) {
        if (gridsXsIc.useAgricultureArrival()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Arrival Time (0ft hrs)"));
        }
        if (gridsXsIc.useAgricultureDuration()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Duration"));
        }
        if (gridsXsIc.useDepthVelocityGrid()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "DV"));
        }
        if (gridsXsIc.useInundationGrid()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Depth (Max)"));
        }
        if (gridsXsIc.useLifeLossArrival()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Arrival Time (2ft hrs)"));
        }
        if (gridsXsIc.useLifeLossDuration()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Life Loss Duration"));
        }
        // Goes over the whole list gathered so far and restores each entry whose key has a saved
        // link.
        for (DataLocation dataLocation : list) {
          String property = properties.getProperty(dataLocation.getName()+ "-" + dataLocation.getParameter());
          if (property != null) {
            String[] split = property.split(",");
            // First field: index of model alternatives to link to
            int pInx = split.length > 0 ? RMAIO.parseInt(split[0], 0) : 0;
            // Second field: name of model alternative to link to
            String modelToLinkTo = split.length > 1 ? split[1] : "";
            // Third field: name of location in the model alternative above
            String downstreamName = split.length > 2 ? split[2] : "";
            // Fourth field: name of file in model alternative above
            String fileName = split.length > 3 ? split[3] : "";
            // Fifth field: parameter
            String parameter = split.length > 4 ? split[4] : "";

            dataLocation.setPrevModelIndex(pInx);
            dataLocation.setModelToLinkTo(modelToLinkTo);
            FileDataLocation downstreamLocation = new FileDataLocation(modelAlt, downstreamName, parameter);
            // Linked file paths are resolved against the project directory
            Path resolvePath = Project.getCurrentProject().getProjectFile().getParentFile().toPath();
            fileName = makeLinkedRelativePathAbsolute(resolvePath, fileName);
            downstreamLocation.setFilename(fileName != null ? fileName : "");
            dataLocation.setDownstreamLocation(downstreamLocation);
          }
        }
      }
      
      /*
      * Recorded .dss timeseries data
      */
      if (icWithCrossSections != null) {
        RmaFile watershedConfigurationPath = icWithCrossSections.getWatershedConfigurationPath();
        WatershedConfiguration wc = new WatershedConfiguration();
        wc.setFile(watershedConfigurationPath);
        wc.readData();
        RmaFile crossSectionsFile = wc.getCrossSectionsFile();
        XSectionManager xs = new XSectionManager();
        xs.setFile(crossSectionsFile);
        xs.readData();
        String shapefileName = xs.getShapeFileName();
        
        // Get locations for .dss timeseries from GIS database
        String storageAreaFile = null;
        URL shapefileUrl = null;
        List<URL> urls = new ArrayList<>();
        try {
          // A missing shapefile is logged as a warning and adds no DSS locations. It does not fail
          // the call.
          if (shapefileName != null && !shapefileName.isEmpty()) {
            File xsShapefileFile = new File(shapefileName);
            if (xsShapefileFile.exists()) {
              shapefileUrl = xsShapefileFile.toURI().toURL();
              urls.add(shapefileUrl);
            }
            else {
              String wcName = wc.getName();
              String errorMsg = "The Cross Section shapefile: \"{0}\" defined in Watershed Configuration: \"{1}\" does not exist.";
              MessageFormat mf = new MessageFormat(errorMsg);
              String msg = mf.format(new String[] {shapefileName, wcName});
              Logger.getLogger(FiaPluginServer.class.getName()).log(Level.WARNING, msg);
            }
          }
          if (storageAreaFile != null && !storageAreaFile.isEmpty()) {
            File storageAreaFileFile = new File(storageAreaFile);
            if (storageAreaFileFile.exists()) {
              URL storageAreaUrl = storageAreaFileFile.toURI().toURL();
              urls.add(storageAreaUrl);
            }
            else {
              String wcName = wc.getName();
              String errorMsg = "The Storage Area shapefile: \"{0}\" defined in Watershed Configuration: \"{1}\"does not exist.";
              MessageFormat mf = new MessageFormat(errorMsg);
              String msg = mf.format(new String[] {storageAreaFile, wcName});
              Logger.getLogger(FiaPluginServer.class.getName()).log(Level.WARNING, msg);
            }
          }
        }
        catch(MalformedURLException e) {
          Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
          return Collections.EMPTY_LIST;
        }
        
        for (URL url : urls) {
          DataStore dataStore = null;
          try {
            dataStore = DataStoreRepository.getDefault().getDataStore(url);
            String[] typeNames = dataStore.getTypeNames();
            SimpleFeatureSource featureSource = dataStore.getFeatureSource(typeNames[0]);
            SimpleFeatureCollection features = featureSource.getFeatures();
            SimpleFeatureIterator featuresIter = features.features();
            // Each feature gives one location, named by LOCATION with its PARAMETER column. The
            // DSS A, B and C parts come from the stamped columns and E from the configuration.
            while(featuresIter.hasNext()) {
              DSSPathname pathname = new DSSPathname();
              SimpleFeature next = featuresIter.next();
              Object attribute = next.getAttribute("LOCATION");
              String location = attribute != null ? attribute.toString() : "";
              attribute = next.getAttribute("APART");
              pathname.setAPart(attribute != null ? attribute.toString() : "");
              attribute = next.getAttribute("BPART");
              pathname.setBPart(attribute != null ? attribute.toString() : "");
              attribute = next.getAttribute("CPART");
              pathname.setCPart(attribute != null ? attribute.toString() : "");
              attribute = next.getAttribute("PARAMETER");
              String parameter = attribute != null ? attribute.toString() : "";
              pathname.setEPart(epart != null ? epart : "");
              DataLocation dssFileLocation = new DataLocation(modelAlt, location, parameter);
              String property = properties.getProperty(location);
              // For example, "0,RAS,Gage 1,Flow,RUN:Base" gives index 0, model "RAS", downstream
              // "Gage 1" with parameter "Flow", and F part "RUN:Base".
              if (property != null) {
                String[] split = property.split(",");
                // First field: index of model alternatives to link to
                if (split != null && split.length > 0) {
                  dssFileLocation.setPrevModelIndex(RMAIO.parseInt(split[0], 0));
                }
                // Second field: name of model alternative to link to
                if (split != null && split.length > 1) {
                  dssFileLocation.setModelToLinkTo(split[1]);
                }
                String locName = "";
                String param = "";
                // Third field: name of location in the model alternative above
                if (split != null && split.length > 2) {
                  locName = split[2];
                }
                // Fourth field: parameter in the model alternative above
                if (split != null && split.length > 3) {
                  param = split[3];
                }
                // Fifth field: DSS F part
                if (split != null && split.length > 4) {
                  pathname.setFPart(split[4]);
                }

                // A feature without a saved link gets no downstream location.
                DataLocation downstreamLocation = new DataLocation(modelAlt, locName, param);
                downstreamLocation.setDssPath(pathname.toString());
                dssFileLocation.setDownstreamLocation(downstreamLocation);
              }
              list.add(dssFileLocation);
            }
            featuresIter.close();
          } catch (IOException ex) {
            Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
            return Collections.EMPTY_LIST;
          } finally {
            if (dataStore != null) {
              DataStoreRepository.getDefault().closeDataStore(dataStore);
            }
          }
        }
      }
      CCPInundationConfiguration ccpIc;
      // Computation points are read the same way as cross sections, from the watershed
      // configuration's computation points file, with the E part from the CCP configuration.
      ccpIc = inundationConfiguration.getLookup().lookup(CCPInundationConfiguration.class);
      if (ccpIc != null) {
        RmaFile watershedConfigurationPath = ccpIc.getWatershedConfigurationPath();
        WatershedConfiguration wc = new WatershedConfiguration();
        wc.setFile(watershedConfigurationPath);
        wc.readData();
        RmaFile computationPointsFile = wc.getComputationPointsFile();
        URL computationPointsUrl = null;
        try {
          computationPointsUrl = computationPointsFile.toURI().toURL();
        }
        catch(MalformedURLException e) {
          Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
          return Collections.EMPTY_LIST;
        }
        DataStore dataStore = null;
        try {
          dataStore = DataStoreRepository.getDefault().getDataStore(computationPointsUrl);
          String[] typeNames = dataStore.getTypeNames();
          SimpleFeatureSource featureSource = dataStore.getFeatureSource(typeNames[0]);
          SimpleFeatureCollection features = featureSource.getFeatures();
          SimpleFeatureIterator featuresIter = features.features();
          while (featuresIter.hasNext()) {
            DSSPathname pathname = new DSSPathname();
            SimpleFeature next = featuresIter.next();
            Object attribute = next.getAttribute("LOCATION");
            String name = attribute != null ? attribute.toString() : "";
            attribute = next.getAttribute("PARAMETER");
            String parameter = attribute != null ? attribute.toString() : "";
            attribute = next.getAttribute("APART");
            String apart = attribute != null ? attribute.toString() : "";
            pathname.setAPart(apart);
            attribute = next.getAttribute("BPART");
            String bpart = attribute != null ? attribute.toString() : "";
            pathname.setBPart(bpart);
            attribute = next.getAttribute("CPART");
            pathname.setCPart(attribute != null ? attribute.toString() : "");
            pathname.setEPart(ccpIc.getEPart());
            DataLocation fiaDataLocation = new DataLocation(modelAlt, name, parameter);
            String property = properties.getProperty(name);
            if (property != null) {
              String[] split;
              String dlLocationName = "";
              String dlParameter = "";
              split = property.split(",");
              // First field: index of model alternatives to link to
              if (split != null && split.length > 0) {
                fiaDataLocation.setPrevModelIndex(RMAIO.parseInt(split[0], 0));
              }
              // Second field: name of model alternative to link to
              if (split != null && split.length > 1) {
                fiaDataLocation.setModelToLinkTo(split[1]);
              }
              // Third field: name of location in the model alternative above
              if (split != null && split.length > 2) {
                dlLocationName = split[2];
              }
              // Fourth field: parameter in the model alternative above
              if (split != null && split.length > 3) {
                dlParameter = split[3];
              }
              // Fifth field: DSS F part
              if (split != null && split.length > 4) {
                pathname.setFPart(split[4]);
              }

              DataLocation downstreamLocation = new DataLocation(modelAlt, dlLocationName, dlParameter);
              downstreamLocation.setDssPath(pathname.toString());
              // Here the downstream parameter becomes the pathname's C part, replacing the fourth
              // field just read.
              downstreamLocation.setParameter(pathname.cPart());
              fiaDataLocation.setDownstreamLocation(downstreamLocation);
            }
            list.add(fiaDataLocation);
          }
          featuresIter.close();
        } catch (IOException ex) {
          Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
          return Collections.EMPTY_LIST;
        } finally {
          if (dataStore != null) {
            DataStoreRepository.getDefault().closeDataStore(dataStore);
          }
        }
      }
    }
    // Set ModelAlternative for each
    for(DataLocation dataLocation : list) {
      // Runs over every entry, grid and DSS alike, before the list is returned.
      dataLocation.setModelAlternative(modelAlt);
    }
    return list;
  }

  /**
   * Offers one output, the total damage series. Its DSS path matches the record writeDssOutput
   * writes (B the alternative name, C "StructureId-Damage", E "Total Damage") with the F part
   * fixed as "C00000:sim:alt:FIA-<name>". For example, "Base" gives
   * "//Base/StructureId-Damage//Total Damage/C00000:sim:alt:FIA-Base/".
   */
  private List<DataLocation> getOutputDataLocations(ModelAlternative modelAlt, Alternative alt, List<DataLocation> list) {
    if(alt == null) {
      System.out.println("getDataLocations:failed to find Fia Alternative for " + modelAlt);
      return Collections.EMPTY_LIST;
    }
    DataLocation datalocation = new DataLocation(modelAlt, "Total Damage", "Currency");
    datalocation.setDssPath("//" + modelAlt.getName() + "/StructureId-Damage//Total Damage/C00000:sim:alt:FIA-" + modelAlt.getName() + "/");
    list.add(datalocation);
    RmaFile inundationConfigurationPath = alt.getInundationConfigurationPath();
    InundationConfiguration inundationConfiguration = null;
    try {
      inundationConfiguration = InundationConfigurationLoader.getDefault().loadInundationConfiguration(inundationConfigurationPath);
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
    }    
    return list;
  }

  /**
   * Reads "shortVersion" from the FIA application properties. The unknown-version text is returned
   * only when FIA isn't running or no properties exist, since a missing key yields "" and not
   * null.
   */
  public String getVersion() {
    if(!_nfHandler.checkApp()) {
      return WatI18n.getI18n("Plugin.Server.UnknownVersion").getText();
    }
    Properties properties = RMAIO.getAppVersionProperties(FIA.class);
    String version = null;
    if(properties != null) {
        version = properties.getProperty("shortVersion","");
    }
    if(version == null) {
      return WatI18n.getI18n("Plugin.Server.UnknownVersion").getText();
    }
    return version;
  }




    public String getDirectory() throws RemoteException
    {  
        return _nfHandler.getDirectory();
    }

    @Override
    public List<ConvergenceVariable> getAvailConvVariables(ModelAlternative modelAlt)
    {
        return FiaAlternativeVariableFactory.getConvergenceVariables("FIA");
    }
    /**
     * Variables are filled from <run directory>/<alternative name>, the folder compute writes to,
     * and the list passed in is returned. An IOException gives an empty list.
     */
    @Override
    public List<ConvergenceVariable> computeConvVariables(List<ConvergenceVariable> cVars, ModelAlternative modelAlt) 
    {
        String simDir = modelAlt.getRunDirectory();
        simDir += File.separator + modelAlt.getName();
        if(simDir != null)
        {
            try 
            {
                FiaAlternativeVariableFactory.fillConvergenceVariables(cVars, simDir);
            } 
            catch (IOException ex) 
            {
                Exceptions.printStackTrace(ex);
                return Collections.emptyList();
            }
        }
        return cVars;
    }

    /**
     * Same folder rule and error handling as computeConvVariables, for save-flag variables.
     */
    @Override
    public List<SaveFlagVariable> computeSaveFlagVariables(List<SaveFlagVariable> sVars, ModelAlternative modelAlt) throws RemoteException 
    {
        String simDir = modelAlt.getRunDirectory();
        simDir += File.separator + modelAlt.getName();
        if(simDir != null)
        {
            try 
            {
                FiaAlternativeVariableFactory.fillSaveFlagVariables(sVars, simDir);
            } 
            catch (IOException ex) 
            {
                Exceptions.printStackTrace(ex);
                return Collections.emptyList();
            }
        }
        return sVars;
    }

    @Override
    public List<SaveFlagVariable> getAvailSaveFlagVariables(ModelAlternative modelAlt) throws RemoteException
    {
        return FiaAlternativeVariableFactory.getSaveFlagVariables("FIA");
    }

    /**
     * Registers the server on the port given in args, or 1901 when none is given.
     */
    public static void main(String args[]) 
    {
        try 
        {
            AbstractJavaPluginServer.init(getRmiPort(args, 1901), FiaPluginServer.class.getName());
            System.out.println("main:FIA server up and running");
            
        } 
        catch (Exception ex) 
        {
            Exceptions.printStackTrace(ex);
        }
    }
    @Override
    public List<GraphicElementSaveFlagVariable> getAvailSaveFlagVariables(ModelAlternative mAlt, GraphicElement ge) throws RemoteException 
    {
        return FiaAlternativeVariableFactory.getSaveFlagVariables("FIA",ge);
    }

    /**
     * The alternative may be null here when no FIA alternative matches. It is passed to the
     * factory as it is.
     */
    @Override
    public List<OutputVariable> getAvailOutputVariables(ModelAlternative modelAlt) throws RemoteException 
    {
        Alternative fiaAlternative = getFiaAlternative(modelAlt);
        return FiaAlternativeVariableFactory.getOutputVariables(fiaAlternative, "FIA");
    }

    /**
     * Fills a copy of the incoming list from <run directory>/<alternative name> and returns the
     * original list. An IOException gives an empty list.
     */
    @Override
    public List<OutputVariable> computeOutputVariables(List<OutputVariable> oVars, ModelAlternative modelAlt) throws RemoteException 
    {
        
        String simDir = modelAlt.getRunDirectory();
        simDir += File.separator + modelAlt.getName();          

        List<OutputVariable> ovvList = new ArrayList<>();
        for(OutputVariable outputVariable : oVars)
        {
            ovvList.add(outputVariable);
        }
        
        if(simDir != null)
        {
            try
            {
                FiaAlternativeVariableFactory.fillTrackableVariables(ovvList, simDir);
            }
            catch (IOException ex)
            {
                Exceptions.printStackTrace(ex);
                return Collections.emptyList();
            }
        }
        return oVars;
    }

    // Writes a copy of the shapefile with resized APART/BPART/CPART fields, then replaces the original files with it.
    private void resizeShapeFile(URL shapefileURL, int maxApartSize, int maxBpartSize, int maxCpartSize){
        // The resized copy is written beside the original as "Updated_<name>". If reading or
        // writing fails, it returns before any renaming and the original files stay as they were.
        String UPDATED_PREFIX = "Updated_"; 
        URL fromUrl = null;
        URL resizedURL = null;      
        File fromShapeFile=null;        
        try {
            fromShapeFile = new File(shapefileURL.toURI());
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            return;
        } 
        File parentDirectory = fromShapeFile.getParentFile();        
        try {
            fromUrl = shapefileURL;
            // Built from the shapefile's folder, so "rivers.shp" gets the sibling
            // "Updated_rivers.shp".
            resizedURL =  new File(fromShapeFile.getParentFile().getAbsolutePath()+ "/"+ UPDATED_PREFIX + fromShapeFile.getName()).toURI().toURL();            
        } catch (MalformedURLException e) {
            Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
        }             
        DataStore fromDataStore = null;
        DataStore resizedDataStore = null;         
        DefaultTransaction transaction = new DefaultTransaction("create");
        
        try{
            fromDataStore = FileDataStoreFinder.getDataStore(fromUrl);            
            Map<String, Serializable> params = new HashMap<String, Serializable>();
            params.put("url", resizedURL);
            // The new store is asked to build a spatial index alongside the copied shapefile.
            params.put("create spatial index", Boolean.TRUE);
            ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
            resizedDataStore = dataStoreFactory.createNewDataStore(params);           
            
            // The schema keeps the original field order, so attributes copied by position land in
            // the right columns.
            SimpleFeatureType resizeSchema =  createFeatureType(fromDataStore.getSchema( fromDataStore.getTypeNames()[0] ), maxApartSize, maxBpartSize, maxCpartSize);
            resizedDataStore.createSchema(resizeSchema);
            SimpleFeatureBuilder resizeBuilder = new SimpleFeatureBuilder(resizeSchema);
            SimpleFeatureSource  featureSource = fromDataStore.getFeatureSource(fromDataStore.getTypeNames()[0]);
            SimpleFeatureIterator features = featureSource.getFeatures().features();
            List<SimpleFeature> resizeFeatures = new ArrayList<>();
            SimpleFeature next = null;
            while(features.hasNext()){
                next = features.next();
                // All attributes are copied in order, geometry included, and one feature is built
                // per source feature.
                List<Object> attributes = next.getAttributes();
                for (Object object : attributes) {
                    resizeBuilder.add(object);
                }
                SimpleFeature resizeFeature = resizeBuilder.buildFeature(null);
                resizeFeatures.add(resizeFeature);
            }
            features.close();
            SimpleFeatureSource resizedFeatureSource = resizedDataStore.getFeatureSource(resizedDataStore.getTypeNames()[0]);
                      
            ((SimpleFeatureStore)resizedFeatureSource).setTransaction(transaction);
            ((SimpleFeatureStore)resizedFeatureSource).addFeatures(new ListFeatureCollection(resizeSchema,resizeFeatures));
            // The features are added within one transaction and committed together.
            transaction.commit();      
        } catch (IOException | NoSuchElementException e) {
            System.out.println(e.getMessage());
            Logger.getLogger(FiaPluginServer.class.getName()).log(Level.INFO, e.getMessage(), e);
            return;           
        } finally {
            try {
                transaction.close();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (fromDataStore != null ) fromDataStore.dispose();
            if (resizedDataStore != null ) resizedDataStore.dispose();
        }  
                             
        // Every file starting with "Updated_" in that folder replaces its unprefixed name. For
        // example, Updated_rivers.dbf replaces rivers.dbf, and so does any other prefixed file
        // found there.
        File [] files = parentDirectory.listFiles( new FileFilter() {                       
                        @Override
                        public boolean accept(File pathname) {
                            return (pathname.getName().startsWith(UPDATED_PREFIX));
                        }
                    } );
        for(File file : files){
            File parent = file.getParentFile();
            String name = file.getName();
            String newName = name.substring(UPDATED_PREFIX.length(), name.length());
            File f = new File(parent.getAbsolutePath()+ File.separator + newName);
            f.delete();
            file.renameTo(f);
        }                                       
                
    }

    
    /**
     * Builds a type named "Location" with the source CRS. A "the_geom" attribute, in any letter
     * case, is kept as it is. Every other attribute becomes a String of its original length,
     * except APART, BPART and CPART, which take the new widths, so non-text columns are rewritten
     * as text.
     */
    private static SimpleFeatureType createFeatureType(SimpleFeatureType schema, int maxApartSize, int maxBpartSize, int maxCpartSize) {
    
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName( "Location" );
        
        // add attributes in order
        CoordinateReferenceSystem crs = schema.getCoordinateReferenceSystem();
        builder.setCRS(crs); // <- Coordinate reference system

        List<AttributeDescriptor> fieldDescriptors = schema.getAttributeDescriptors();
        for(int i=0; i < fieldDescriptors.size(); i++){
            AttributeDescriptor ad = fieldDescriptors.get(i);
            if( ad.getName().toString().toLowerCase().equals("the_geom")  ){
                builder.add(ad);
            } else {
                int length = FeatureTypes.getFieldLength(ad);
                if( ad.getName().toString().toUpperCase().equals("APART")) length = maxApartSize;
                else if( ad.getName().toString().toUpperCase().equals("BPART")) length = maxBpartSize;
                else if( ad.getName().toString().toUpperCase().equals("CPART")) length = maxCpartSize;                
                 builder.length(length).add(ad.getLocalName(), String.class);
            }
        }           
        return builder.buildFeatureType();
    }    
    
    /**
     * Three vectors sized for the inclusive index range. For example, start 10 and end 19 give
     * length 10.
     */
    public class StructuresInfo
    {
        LongVector idVect;
        DoubleVector eVect;
        DoubleVector nVect;
        
        public StructuresInfo(int start, int end)
        {
            int len = end - start + 1;
            
            idVect = new LongVector(len);
            eVect = new DoubleVector(len);
            nVect = new DoubleVector(len);
        }
    }


    /**
     * These listener and selection calls forward to the shared hub with this server as the source,
     * linking WAT selections with FIA's map.
     */
    @Override
    public void addListener(GraphicElementSelectionEventListener listener) throws RemoteException
    {
        _geSupport.addListener(listener);
    }
    public void removeListener(GraphicElementSelectionEventListener listener) throws RemoteException
    {
        _geSupport.removeListener(listener);
    }
    public void selectionChange(GraphicElementSelectionEvent event) throws RemoteException
    {
        _geSupport.selectionChange(this, event);
    }
    public void addToSelection(GraphicElementSelectionEvent event) throws RemoteException
    {
        _geSupport.addToSelection(this, event);
    }
    public void clearSelection(GraphicElementSelectionEvent event) throws RemoteException
    {
        _geSupport.clearSelection(this, event);
    }

    /**
     * Adds two values, treating an invalid one as absent. For example, 3 and invalid give 3, and
     * invalid and 4 give 4. When both are invalid the second is returned, so the result stays
     * invalid.
     */
    private double sum(double val1, double val2)
    {
        if(RMAConst.isValidValue(val2) && RMAConst.isValidValue(val1))
        {
            return (val1 + val2);
        }
        else if(RMAConst.isValidValue(val1))
        {
            return val1;
        }
        else
        {
            return val2;
        }
    }

  /**
   * Replaces the destination watershed with a copy of the source. It records the current project's
   * name and file, closes the project, deletes the destination tree, copies the source, renames
   * the copied ".prj", "log" and "projection" files to the current project name, renames the
   * project inside its file, and reopens it. Any copy, delete or reopen failure becomes a
   * RemoteException.
   */
  @Override
  public boolean importWatershed(File srcWatershedDirectory, File destinationWatershedDirectory) throws RemoteException {
    //first close any open project  
    String currentProjectName = "";
    String currentProjectFile = null;
    currentProjectName = this.getProjectName();
    currentProjectFile = this.getProjectFile();
    
    this.closeProject();    
    
    Path destinationPath = destinationWatershedDirectory.toPath();
    
    //delete destination watershed files    
    try {        
        // The delete visitor removes the destination folder itself after its contents. The copy
        // visitor recreates folders as files are copied.
        Files.walkFileTree(destinationPath, new DeleteFileVisitor());
    } catch (IOException ex) {
        throw new RemoteException(ex.getMessage());
    }
    
    //copy src to destination    
    Path sourcePath = srcWatershedDirectory.toPath();   
    
    try {
        Files.walkFileTree(sourcePath, new CopyFileVisitor(sourcePath,destinationPath));
    } catch (IOException ex) {
        Exceptions.printStackTrace(ex);
        throw new RemoteException(ex.getMessage());
    }  
    
    //rename restored watershed files    
    File[] restoredFiles = destinationPath.toFile().listFiles(new FilenameFilter() {
        
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith("projection") || name.endsWith("log") || name.endsWith("prj");
        }
    });
    
    for(File file : restoredFiles){
        String parentDirectory = file.getParent();
        String fileName = file.getName();
        int firstDotIndex = fileName.indexOf(".");
        // The base name is the text before the first dot. For example, current project "Main"
        // turns "Copy.prj" into "Main.prj".
        String fileNameNoExtension = firstDotIndex>=0 ? fileName.substring(0, firstDotIndex): fileName;
        String newName = parentDirectory + File.separator + fileName.replace(fileNameNoExtension, currentProjectName );
        file.renameTo(new File(newName));
    }
    
    //rename restored watershed project
    FiaProject project = new FiaProject(null, new RmaFile(currentProjectFile));
    project.loadProjectFile();
    project.setName(currentProjectName);
    project.saveProject();
    project.close();
    
    //re-open the watershed
    try {
        // The destination's parent is passed as the project folder, and openProject adds the
        // "fia/" subfolder itself.
        this.openProject(currentProjectName, destinationWatershedDirectory.getParent());
        return true;
    } catch (PluginException ex) {
        Exceptions.printStackTrace(ex);
        throw new RemoteException(ex.getMessage());
    }
  }
    
    /**
     * Copies each file to the same relative path under the destination, creating parent folders as
     * needed. Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException when the
     * target exists, and that ends the walk. Files that can't be visited are skipped.
     */
    private  class CopyFileVisitor implements FileVisitor<Path>
    {

        private final Path mSourcePath;
        private final Path mDestinationPath;

        public CopyFileVisitor(Path sourcePath, Path destinationPath)
        {
            mSourcePath = sourcePath;
            mDestinationPath = destinationPath;
        }

        @Override
        public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException
        {
            Path relativePath = mSourcePath.relativize(file);
            Path destination = mDestinationPath.resolve(relativePath);
            File parentDirectory = destination.toFile().getParentFile();
            if (!parentDirectory.exists())
            {
                parentDirectory.mkdirs();
            }
            Files.copy(file, destination);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

    }    

    /**
     * Deletes each file, then each folder once its contents are gone. Files that can't be visited
     * are skipped, and a failed folder listing rethrows to stop the walk.
     */
    private class DeleteFileVisitor implements FileVisitor<Path>
    {

        @Override
        public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException
        {
            Files.delete(file);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(final Path dir, final IOException e) throws IOException
        {
            if (e == null) {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            } else {
                // directory iteration failed
                System.out.println("Exception while iterating directory.");
                throw e;
            }
        }

    }    

      
  /**
   * Characters that userNameToFileName replaces when turning an F part into a file-name fragment.
   */
  public static char invalidFileNameChars [] = {'?','\\','/','*','"','<','>','|', '/', '&',';', '\'',  '`', '[', ']','(', ')',':','%', '!','~' };
  /**
   * Replaces each listed character with replacementChar and keeps the rest. For example,
   * "C:sim/Base" with '_' gives "C_sim_Base". A null or empty input is returned as it is.
   */
  private static String userNameToFileName(String userName, char replacementChar)
  {
    if (userName == null || userName.length() < 1) {
      return userName;
    }
    StringBuffer temp = new StringBuffer(userName);
    int len = invalidFileNameChars.length;
    for (int i = 0; i < temp.length(); i++) {
      char c = temp.charAt(i);
      for (int j = 0; j < len; j++) {
        if (c == invalidFileNameChars[j]) {
          temp.setCharAt(i, replacementChar);
          break;
        }
      }
    }
    return temp.toString();
  }

}
