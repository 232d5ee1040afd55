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

public class FiaPluginServer extends AbstractJavaPluginServer implements HecNfPlugin, IFiaPluginServer, FiaConvergenceVariablePluginServer, 
    RmiGraphicElementSelection, RmiGraphicElementSelectionNotifier
{
    public static final String NAME = "FIA";
    public static final String COMPARISON_REPORT = "ComparisonReport";
    public static final String IMPACT_RESPONSE = "ImpactResponse";
    public static final String AGGREGATED_DAMAGE = "AggregatedDamage";
    public static final String CRITICAL_INFRASTRUCTURE_REPORT = "CriticalInfrastructure";
    public static final String ECAM_REPORT = "ECAM";
    public static final String EAD_REPORT = "EADReport";
    public static final String AEP_REPORT = "AEP Report";
    public static final String LOSS_OF_LIFE_REPORT = "LossOfLifeReport";
    public static final String WATER_SURFACE_ELEVATION = "WaterSurfaceElevReport";

    private static final String INDIVIDUAL_STRUCTURE_DAMAGE_REPORT = "IndividualStructureDamageReport";
    private StreamAlignFileListener _streamAlignFileListener;
    
    ImportAlternativeWizardDialog _alternativeWizard;

    private GraphicElementSelectionEventSupport _geSupport = new GraphicElementSelectionEventSupport();

    private HecNfServerHandler _nfHandler;

     private boolean _firstStructureRetrieve;

    private final Lock _structureLock;

    public class AlternativeInfo {
        public String[] simulationDir;
        public Alternative[] fiaAlternatives;
    }
    
    /**
     * This extends IOException, so it travels through the IOException signatures of the linking
     * methods.
     */
    public class ModelLinkingComputeException extends IOException
    {
        public ModelLinkingComputeException(String msg)
        {
            super(msg);
        }
    }

    /**
     * Returns one map per feature, keyed by the requested column names, with null attributes
     * stored as "". A missing file gives a new empty list. An IOException gives the immutable
     * empty list.
     */
    private List<Map<String, String>> getValues(RmaFile shapefile, List<String> columnNames)
    {
        try
        {
            List<Map<String, String>> resultsMap = new ArrayList<>();
            if(shapefile == null || !shapefile.exists())
                return resultsMap;
          
            Map map = new HashMap();
            map.put("url", shapefile.toURI().toURL());
            DataStore ds = DataStoreFinder.getDataStore(map);
            // Only the first feature type in the store is read.
            SimpleFeatureSource featureSource = ds.getFeatureSource(ds.getTypeNames()[0]);     
            
            Query q = new Query(ds.getTypeNames()[0], Filter.INCLUDE , columnNames.toArray(new String[0]));   
            SimpleFeatureCollection features = featureSource.getFeatures(q);

            SimpleFeatureIterator features1 = features.features();
            while (features1.hasNext()) 
            {
                SimpleFeature next = features1.next();
                Map<String, String> values = new HashMap<>();
                for(String columnName : columnNames)
                {
                    Object attribute = next.getAttribute(columnName);
                    values.put(columnName, attribute != null ? attribute.toString() : "");
                }
                resultsMap.add(values);
            }
            features1.close();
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
     * Copies the A, B and C parts from the cross-section shapefile into the time series
     * conditionals of the warning rules that belong to this inundation configuration, matched by
     * location.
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
        // A missing cross-sections name is looked up as an empty name, and an unknown manager ends
        // the update without saving.
        String crossSectionName = obj != null ? obj.toString() : "";
        XSectionManager manager = (XSectionManager) prj.getManager(crossSectionName, XSectionManager.class);
        if(manager == null)
            return;
        String shapeFileName = manager.getShapeFileName();
        List<String> columnNames = Arrays.asList("LOCATION", "APART", "BPART", "CPART");
        
        List<Map<String, String>> values = getValues(new RmaFile(shapeFileName), columnNames);
        Map<String, Map<String, String>>resultsMap = new HashMap<>();
        for(Map<String, String> value : values)
        {
           // Rows are keyed by LOCATION. If two rows share a location, the later one replaces the
           // earlier.
           resultsMap.put(value.get("LOCATION"), value);
        }
        values = null;
        
        for(WarningRule warningRule : warningRules)
        {
            String inundationConfigurationName = warningRule.getInundationConfigurationName();
            if(inundationConfiguration.getName().equals(inundationConfigurationName))
            {
                Conditional conditional = warningRule.getConditional();
                if(conditional == null)
                    continue;
                List conditionalItems = conditional.getConditionalItems();
                for(Object object : conditionalItems)
                {
                    ConditionalItem ci = (ConditionalItem) object;
                    // Only the first two conditional values of each item are examined.
                    ConditionalValue conditionalValue = ci.getConditionalValue(0);
                    ConditionalValue conditionalValue2 = ci.getConditionalValue(1);
                    
                    if(conditionalValue != null && conditionalValue.getValue() instanceof TimeSeriesConditional)
                    {
                        TimeSeriesConditional tsc = (TimeSeriesConditional) conditionalValue.getValue();
                        String location = ((TimeSeriesConditional) conditionalValue.getValue()).getLocation();
                        Map<String, String> get = resultsMap.get(location);
                        // A location missing from the shapefile leaves that conditional unchanged
                        // and moves on to the next item.
                        if(get == null)
                            continue;
                        
                        tsc.setLocation(location);
                        tsc.setAPart(get.get("APART"));
                        tsc.setBPart(get.get("BPART"));
                        tsc.setCPart(get.get("CPART"));
                    }
                    if(conditionalValue2 != null && conditionalValue2.getValue() instanceof TimeSeriesConditional)
                    {
                        TimeSeriesConditional tsc = (TimeSeriesConditional) conditionalValue2.getValue();
                        String location = ((TimeSeriesConditional) conditionalValue2.getValue()).getLocation();
                        Map<String, String> get = resultsMap.get(location);
                        if(get == null)
                            continue;
                        
                        tsc.setAPart(get.get("APART"));
                        tsc.setBPart(get.get("BPART"));
                        tsc.setCPart(get.get("CPART"));
                    }
                }
            }
        }              
        // This saves even when no rule was changed. It is not reached when there is no
        // cross-section manager.
        wim.saveData();
    }
    /**
     * The application is started before it is bound under NAME on the port.
     */
    public FiaPluginServer(int port) throws RemoteException {
        startApp();
        bindApp(port, NAME);
        _structureLock = new ReentrantLock();
    }
    
    /**
     * This matches the int constructor for callers that pass a boxed port.
     */
    public FiaPluginServer(Integer port) throws RemoteException {
        startApp();
        bindApp(port, NAME);
        _structureLock = new ReentrantLock();
    }

    public void startApp()
    {
        _nfHandler = new HecNfServerHandler(this);
        System.setProperty("Codebase.MonitorFile", "true");
        
        // The DBF names are registered before the application starts so that they are in place
        // when it runs.
        DBFFileNameFactory.setFileNameForClass(Structure.class.getName(), "fda/structure.dbf");
        DBFFileNameFactory.setFileNameForClass(BaseInventory.class.getName(), "fda/inventory.dbf");

        String[] args = new String[] { };
        // These settings are made before FIA.main starts the application, so they apply to that
        // start.
        Browser.setNoFrameDisplayed(true);
        Browser.setCanExitJVM(false);
        FIA.main((String[]) args);
        
        // Remove the Reopen menu (with the item just above it) and the open, new and close project items from the File menu.
        JMenuBar mbar = Browser.getBrowserFrame().getJMenuBar();
        final JMenu fileMenu = mbar.getMenu(0);        
        JMenu reopenMenu = Browser.getBrowserFrame().getReopenMenu();
        if (reopenMenu != null) {
              // The loop stops at the first match. The item above the reopen menu is removed by
              // index, and the menu itself is then removed by reference.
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
        
        // The loop walks backwards so that removing an item does not shift the ones still to be
        // visited.
        for(int i = fileMenu.getMenuComponentCount() -1; i >= 0; i--)
        {
            Component comp = fileMenu.getMenuComponent(i);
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
        // The selection listener is registered only once the application and its menus are set up.
        GraphicElementSelector.getInstance().addListener(_geSupport);
    }

    public void closeProject()
    {
        _nfHandler.closeProject();
    }

    public String getProjectFile()
    {
      return Project.getCurrentProject().getProjectFile().getAbsolutePath();
    }
    
    private File getWatProjectDirectory() 
    {
        // This goes two levels above the project file. For example, "/w/fia/p.prj" gives "/w".
        return Project.getCurrentProject().getProjectFile().getParentFile().getParentFile();
    }
    
    private String makeAbsoluteLinkedPathRelative(String filePathFromLinking)
    {
        File f = new File(filePathFromLinking);
        Path projectPath = Project.getCurrentProject().getProjectFile().getParentFile().toPath();
        // Project directory "/w/fia" and file "/w/fia/runs/x.dss" give "runs/x.dss". A file
        // outside that directory gives a path with ".." segments, such as "../other/y.dss". Both
        // paths must be of the same kind, absolute or relative, for relativize to accept them.
        Path relativePath = projectPath.relativize(f.toPath());
        return relativePath.toString();
    }    

    public static String makeLinkedRelativePathAbsolute(Path resolvePath, String relativePathFromLinking)
    {
        Path inputFilePath = Paths.get(relativePathFromLinking);
        try 
        {
           // A relative input is resolved against resolvePath, and "." and ".." segments are
           // folded. If canonicalization fails, the caller gets the input back unchanged, which
           // may still be relative.
           return resolvePath.resolve(inputFilePath).toFile().getCanonicalPath();
        } 
        catch (IOException ex) 
        {
            Exceptions.printStackTrace(ex);
            return relativePathFromLinking;
        }
    }
    
    public static String resolveLinkedFilePath(String filePathFromLinking, Path resolvePath, String fPart)
    {
        String absolutePathFromLinking = makeLinkedRelativePathAbsolute(resolvePath, filePathFromLinking);
        // The token is replaced only after the path has been made absolute and canonical, so
        // "%FPART%" passes through canonicalization as literal text. For example,
        // "runs/%FPART%/out.dss" resolved against "/w/run" becomes "/w/run/runs/%FPART%/out.dss",
        // and then the token takes the converted fPart.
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
       // "a,b,c,out.dss" yields "out.dss". With fewer than four fields the name is empty before it
       // is resolved against the run directory.
       String filename = property != null ? split.length > 3 ? split[3]: "" : "";
       
       filename = resolveLinkedFilePath(filename, runDirectoryPath, fPart);
       if(!new File(filename).exists())
       {
          throw new ModelLinkingComputeException("File does not exist: " + filename + ". Check to make sure that the linked model ran succussfully");
       }
       return filename;
    }   
    
    /**
     * When the watched stream alignment file changes, this reloads the alignment and repaints
     * every map panel.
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
           // This compares by identity, so only the very File instance held by the container
           // triggers a reload.
           if(file == _streamAlign.getFile()) {

               _streamAlign.reload();

               // The reload has already happened by this point. Only the map repaint is skipped
               // when there is no browser frame.
               BrowserFrame bf = Browser.getBrowserFrame();
               if( bf == null )
               {
                   return;
               }

               List<MapSchematic> msList = bf.getMapSchematicList();
               for(int i=0; msList != null && i<msList.size(); i++)
               {
                   MapSchematic ms = (MapSchematic)msList.get(i);
                   MapPanel mp = ms.getMapPanel();
                   if(mp != null)
                       mp.paintMap();
               }
           }
       }

    }
}
