package hec2.fia.plugins.wat.server;

import com.rma.client.Browser;
import com.rma.client.MapSchematic;
import com.rma.io.FileManagerImpl;
import com.rma.io.RmaFile;
import com.rma.model.Manager;
import com.rma.model.ManagerProxy;
import com.rma.model.Project;
import com.rma.ui.ManagerNode;
import hec.fia.model.IImpactAreaSet;
import hec.heclib.util.HecTime;
import hec.map.MapIdentifier;
import hec2.fia.action.GlobalDataEdtitorAction;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.alternative.ui.EditAlternativeAction;
import hec2.fia.client.FiaBrowserFrame;
import hec2.fia.factories.NewFiaProjectFactory;
import hec2.fia.model.FiaProject;
import hec2.fia.model.GlobalData;
import hec2.fia.model.ImpactAreaSetManager;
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
import hec2.plugin.action.OutputElement;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import hec2.wat.plugin.java.impl.HecNfServerHandler;
import hec2.wat.ui.EditActionImpl;
import hec2.wat.util.WatI18n;
import hec2.windows.WindowManager;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import org.openide.util.Exceptions;
import rma.util.RMAIO;
import rma.util.WildCardFileFilter;

public class FiaPluginServer extends AbstractJavaPluginServer implements HecNfPlugin,
        IFiaPluginServer, FiaConvergenceVariablePluginServer, RmiGraphicElementSelection,
        RmiGraphicElementSelectionNotifier{
    
    private HecNfServerHandler _nfHandler;
    private boolean _firstStructureRetrieve;
    
    
    
    /**
     * Opens the ECAM report for an alternative. Returns true if the alternative is missing, since
     * the error has already been posted. Returns false if the results folder cannot be found.
     */
    private boolean displayEcamReport(OutputElement element, List<ModelAlternative> otherAlts){
        ModelAlternative modelAlt = element.getModelAlternative();
        Alternative alt = getFiaAlternative(modelAlt);
        if (alt == null){
            String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is \"" + modelAlt.getName() + "\".";
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
            return true;
        }
            
        Alternative[] alts = new Alternative[1 + otherAlts.size()];
        alts[0] = alt;
        for (int i = 0; i < otherAlts.size(); i++){
            alts[i + 1] = getFiaAlternative(modelAlt);
            if (alts[i + 1] == null){
                String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is \"" + modelAlt.getName() + "\".";
                RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
                return true;
            }            
        }
        
        
        
        //--- Check the Model Alternative for the run directory
        if (modelAlt.getRunDirectory() == null){
            String msg = "Model Alternative run directory passed from WAT is undefined. \nUnable locate where the ECAM Results are located";
            System.out.println(msg);
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg); 
            return false;
        }
        
        
        // Results are read from <run directory>/fia/<model alternative name>. A run directory
        // "/runs/r1" and alternative "Base" give "/runs/r1/fia/Base".
        String outputDirectory = new File(modelAlt.getRunDirectory()).getAbsolutePath() + File.separator + "fia" + File.separator + modelAlt.getName();
        if (!new File(outputDirectory).exists()){
            System.out.println("The following directory does not exists and ECAM Results are not available: " + outputDirectory);
            return false;            
        }
                
        
        // Only the first alternative's name goes to the report.
        EcamReportAction action = new EcamReportAction(alts[0].getName(), new RmaFile(outputDirectory));        
        action.actionPerformed(null);
        return true;
    }
    
    /**
     * Same lookups as the ECAM report. The difference is that a missing results folder is
     * reported, and the report is still opened.
     */
    private boolean displayCriticalInfrastructureReport(OutputElement element, List<ModelAlternative> otherAlts){
        ModelAlternative modelAlt = element.getModelAlternative();
        Alternative alt = getFiaAlternative(modelAlt);
        if(alt == null){
            String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is \"" + modelAlt.getName() + "\".";
            RMAIO.postError(WindowManager.getDefault().getMainWindow(), msg);
            return true;
        }
        
        Alternative[] alts = new Alternative[1 + otherAlts.size()];
        alts[0] = alt;
        for (int i = 0; i < otherAlts.size(); i++){
            alts[i + 1] = getFiaAlternative(modelAlt);
            if (alts[i + 1] == null){
                String msg = "FIA Alternative could not be found for model alternative. Model Alternative name is \"" + modelAlt.getName() + "\".";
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
     * Lays out the FIA project in a "fia/" folder under the supplied directory, builds the project
     * there, then registers every .fsys and .falt file found in that folder. Always returns true.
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
        
        // Relative to the fia folder, "../" is the directory that was passed in.
        factory.setStudyDirectory("../");
        Project proj = factory.createProject(name, "", units, null, dir);
        

        /*
         * The .fsys and .falt files are expected to have been created by FIA.
         */  
        _nfHandler.setProjectDir(fiaDirectory);
        WildCardFileFilter filter = new WildCardFileFilter("*.fsys");        
        filter.setAcceptDirectories(false);
        List<String> l = FileManagerImpl.getFileManager().list(fiaDirectory, filter); 
        for(int i = 0; i < l.size(); i++){
            // Each .fsys file becomes an impact area set that reads time series hydrology, with no
            // structure inventory, project configuration or nonstructural measure.
            ImpactAreaSetManager impactAreaSet = new ImpactAreaSetManager("","");
            file = FileManagerImpl.getFileManager().getFile(l.get(i));

            impactAreaSet.setFile(file);
            impactAreaSet.setProject(proj);
            impactAreaSet.readData();
            impactAreaSet.setProjectConfiguration(null);
            impactAreaSet.setUseStructureInventory(false);
            impactAreaSet.setNonStructuralMeasure(null);
            impactAreaSet.setHydrologyComputationType("Time Series");

            // Names already present in the project are not added again.
            if(proj.getManager(impactAreaSet.getName(), ImpactAreaSetManager.class) == null)            
                proj.addManager(impactAreaSet);
        }
        
        // Each .falt file is read as an FIA Alternative.
        filter = new WildCardFileFilter("*.falt");      
        filter.setAcceptDirectories(false);
        l = FileManagerImpl.getFileManager().list(fiaDirectory, filter);
        for(String l1 : l){
            Alternative alternative = new Alternative();
            file = FileManagerImpl.getFileManager().getFile(l1);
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
    
   
    /**
     * Opens the "*.prj" project inside the "fia/" subfolder, the same layout createProject writes,
     * and resets the first structure retrieval flag on every open.
     */
    public boolean openProject(String name, String projectDirectory) throws PluginException{
        Project prj = _nfHandler.openProject(name, projectDirectory, "fia/", "*.prj");
        _firstStructureRetrieve = true;
        return prj != null;
    }
    
    public boolean saveProject(){
        return _nfHandler.saveProject();
    }
               
   
    /**
     * Returns an empty list when the application check fails or no real project is open. Otherwise
     * there is one ModelAlternative per FIA Alternative, with the same name and program "FIA".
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
            // Proxies without a file are still listed, with no filename set.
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
     * Resolves a relative source path against the project path. Returns null if the project path
     * does not exist, a full path unchanged, and the source path unchanged if nothing is found.
     * Only "/" is treated as a separator.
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

    EditAlternativeAction editAlternativeAction = null;
    

    /**
     * Does nothing if the application check fails or modelAlt is null. When no FIA Alternative has
     * that name, the available alternative names are printed instead.
     */
    public void editAlternative(ModelAlternative modelAlt){
        if(!_nfHandler.checkApp()){
            return;
        }
        if(modelAlt == null){
            return;
        }
        FiaBrowserFrame frame = (FiaBrowserFrame)(Object)Browser.getBrowserFrame();
        Alternative mgr = (Alternative)frame.getCurrentProject().getManager(modelAlt.getName(), Alternative.class);        
        if(mgr == null){
            System.out.println("editAlternative:available alternatives:");
            List<ManagerProxy> list = frame.getCurrentProject().getManagerProxyListForType(Alternative.class);
            for(int i = 0; i < list.size(); i++){
                System.out.println("\t" + list.get(i));
            }
            return;
        }
        // A single editor action is reused and pointed at each newly requested alternative.
        if(editAlternativeAction == null){
            editAlternativeAction = new EditAlternativeAction(mgr);
        }
        else{
            editAlternativeAction.setAlternative(mgr);
        }
        editAlternativeAction.actionPerformed(null);        
    }
    
    /**
     * The import is queued on the Swing event thread, so this method returns before the import
     * runs.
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
     * Returns false only when the application check fails. Otherwise the frame is shown, and it is
     * brought to the front even if no alternative or impact area set is found.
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
                    // If no map schematic shows the alternative's impact area set, its project
                    // tree node is opened. Otherwise the first map that shows it is brought
                    // forward.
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
     * A WAT model alternative is linked to an FIA Alternative only by its name in the current
     * project.
     */
    public Alternative getFiaAlternative(ModelAlternative modelAlt){
        if (modelAlt == null){
            return null;
        }else{
            String name = modelAlt.getName();
            Alternative alternative = (Alternative)Project.getCurrentProject().getManager(name, Alternative.class);
            return alternative;    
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
        ImpactAreaSetManager iasm = (ImpactAreaSetManager)Project.getCurrentProject().getManagerByPath(file.getAbsolutePath(), ImpactAreaSetManager.class);
        return iasm;        
    }

    
    /**
     * The "GlobalData" command does not need a model alternative. editAction handles it directly,
     * not through mActionMap.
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
     * Maps an edit command to its action class. Only createEditActions fills it, so editAction can
     * resolve these commands only after getEditActions has run. Each class needs a public
     * constructor that takes a ModelAlternative.
     */
    Map<String, Class> mActionMap = new HashMap<String, Class>();
    
    public List<EditAction> getEditActions(ModelAlternative modelAlt){
        return createEditActions();
    }
    
    /**
     * Every call rebuilds the list and puts the same keys into mActionMap again.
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
     * Commands are looked up in mActionMap first, then "GlobalData", then "AlternativeEditor" in
     * any case. Anything else, including null lookups that miss, opens the application view for
     * modelAlt.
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
                Constructor constructor = actionClass.getConstructor(ModelAlternative.class);
                Object newInstance = constructor.newInstance((Object)modelAlt);
                ((Action)newInstance).actionPerformed(null);                
            }catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex){
                Exceptions.printStackTrace(ex);                
            }            
        }
        else if("GlobalData".equals(action)){
            FiaProject proj = (FiaProject)Browser.getBrowserFrame().getCurrentProject();
            List<GlobalData> globalDataList = (List<GlobalData>)proj.getManagerListForType(GlobalData.class);
            // The global data editor is opened only when the project holds at least one
            // GlobalData.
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
     * Chooses to recompute whenever the answer is uncertain: application check failed, null
     * arguments, a run directory that does not exist, or no matching FIA Alternative. A null run
     * directory does not force a recompute by itself.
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
        
        // The last-modified milliseconds are formatted into text that HecTime can parse. The
        // pattern drops milliseconds, so the comparison works to the second. "k" prints hours 1 to
        // 24, and minutes and seconds are not zero-padded.
        Date dt = new Date(lastModTime);
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy k:m:s");
        String date = sdf.format(dt);
        System.out.println("needToCompute:date=" + date);
        HecTime modDate = new HecTime(date);

        System.out.println("needToCompute:alt=" + modelAlt + " lastMod=" + modDate + " lastCompute=" + lastComputeTime);
        
        // A recompute is needed only when the alternative was modified strictly after the last
        // compute.
        return modDate.greaterThan(lastComputeTime);
    }    
    
    
    /**
     * Ignored when the application check fails, no real project is open, or the file does not
     * exist. The path serves as both the map's name and its file.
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
        MapIdentifier mapId = new MapIdentifier(mapPath, file);
        proj.addMap(mapId);        
    }
    
    /**
     * Same checks as addMap. The map is identified by the same path-and-file pair that addMap
     * used.
     */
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

    
}
