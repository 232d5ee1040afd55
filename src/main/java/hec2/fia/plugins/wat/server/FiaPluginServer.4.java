package hec2.fia.plugins.wat.server;

import com.rma.client.Browser;
import com.rma.io.FileManagerImpl;
import com.rma.io.RmaFile;
import com.rma.model.ComputeProgressListener;
import com.rma.model.Project;
import hec.fia.model.IImpactAreaSet;
import hec.fia.model.ImpactArea;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.model.FiaProject;
import hec2.fia.model.IStructure;
import hec2.fia.model.ImpactAreaSetManager;
import hec2.fia.model.StructureManager;
import hec2.fia.model.TimeOfDay;
import hec2.fia.plugins.wat.graphicElements.StructureElements;
import hec2.fia.simulation.computation.output.SimulationOutputFiles;
import hec2.fia.simulation.computation.output.SimulationOutputReader;
import hec2.fia.simulation.computation.output.SimulationOutputRecord;
import hec2.fia.ui.EditorManager;
import hec2.fia.ui.inventory.StructureFormEditor;
import hec2.map.GraphicElement;
import hec2.map.graphicElements.ImpactAreaElement;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.OutputElementImpl;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import hec2.wat.plugin.java.impl.fia.FiaOutputResultsDataList;
import hec2.wat.plugin.java.impl.fia.FiaRealizationOutput;
import hec2.wat.util.WatI18n;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import rma.util.RMAIO;

public class FiaPluginServer extends AbstractJavaPluginServer
                    implements HecNfPlugin,
                               IFiaPluginServer,
                               FiaConvergenceVariablePluginServer,
                               RmiGraphicElementSelection,
                               RmiGraphicElementSelectionNotifier {

    /**
     * Parallel arrays: entry i of each array belongs to the same model alternative.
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
        StructureManager structureManager = (StructureManager)Project.getCurrentProject().getManagerByPath(structureInventoryPath.getAbsolutePath(), StructureManager.class);
        if(structureManager == null){
            //then alternative has no structures, no output
            computeListener.addErrorMessage("No structures for alternative: " + fiaAlternative.getName());
            return;
        }

        // Output goes to four files: the event file in the output directory, and lifecycle,
        // realization and simulation totals under a "consequence" folder of each ancestor
        // directory.
        String eventOuputDirectory = new File(outputDirectory).getAbsolutePath();
        // The lifecycle directory is three levels above the event output directory, the
        // realization directory one above that and the simulation directory one above that; e.g.
        // /r/s/l/x/y/z gives lifecycle /r/s/l, realization /r/s and simulation /r. A path with too
        // few levels makes getParentFile() return null here.
        String lifeCycleOutputDirectory = new File(eventOuputDirectory).getParentFile().getParentFile().getParent();
        String realizationOutputDirectory = new File(lifeCycleOutputDirectory).getParent();
        String simComputeOutputDirectory = new File(realizationOutputDirectory).getParent();
        String eventOuputFilePath = eventOuputDirectory + File.separator +  "eventOutput.dbf" ;
        String lifeCyleOutputFilePath = lifeCycleOutputDirectory + File.separator + "consequence" + File.separator + "lifecycleCompute.dbf" ;
        String realizationOutputPath = realizationOutputDirectory + File.separator + "consequence" + File.separator + "realizationCompute.dbf";
        String simulationOutputPath = simComputeOutputDirectory + File.separator + "consequence" + File.separator + "simulationCompute.dbf";
        // The cast through Object lets the compiler accept a cast between otherwise unrelated
        // static types. A different runtime type still throws ClassCastException.
        hec2.wat.model.ComputeOptions co = (hec2.wat.model.ComputeOptions)(Object)modelAlt.getComputeOptions();
        SimulationOutputReader reader = new SimulationOutputReader(new RmaFile(eventOuputDirectory));
        Iterator<SimulationOutputRecord> iterator = reader.getIterator();

        RmaFile eventTotalsFile = FileManagerImpl.getFileManager().getFile(eventOuputFilePath);
        RmaFile lifeCycleTotalsFile = FileManagerImpl.getFileManager().getFile(lifeCyleOutputFilePath);
        RmaFile realizationTotalsFile = FileManagerImpl.getFileManager().getFile(realizationOutputPath);
        RmaFile totalsFile = FileManagerImpl.getFileManager().getFile(simulationOutputPath);


        // This returns before the first-time reset below, so with no records the earlier lifecycle
        // totals stay in the totals files.
        if ( !iterator.hasNext() ) {
            System.out.println("computeFIAOutput:WARNING no Structure Damage Objects found in " + eventOuputDirectory + "/" + SimulationOutputFiles.ECON_RESULTS);
            computeListener.addMessage("No Structures got wet.");
            String msg = "No FIA Output Records";
            computeListener.addMessage(msg);
            System.out.println("computeFIAOutput:" + msg);
            return;
        }


        FiaOutputResultsDataList totalsList = null;
        FiaOutputResultsDataList realizationTotalsList = null;
        FiaOutputResultsDataList lifeCycleTotalsList = null;
        // Only on the first model run, each structure's lifecycle damage is taken out of the
        // realization and simulation totals before the lifecycle record is cleared. The decrement
        // must come first, because after clear() the record would subtract nothing.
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
                totalsList.getDataStorage().workspaceClosing();
                realizationTotalsList.getDataStorage().workspaceClosing();
                lifeCycleTotalsList.getDataStorage().workspaceClosing();
            }
        }


        computeListener.addMessage("Computing FIA output...");
        FiaOutputResultsDataList eventTotalsList = null;
        try {
            eventTotalsList = new FiaOutputResultsDataList();
            eventTotalsList.setProject(Project.getCurrentProject());
            eventTotalsList.setFile(eventTotalsFile);
            eventTotalsList.getDataStorage().init();

            // These lists are reopened on the same files as the first-time reset, so they start
            // from the values it stored.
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
                // The count includes records skipped for having no damage, so progress is reported
                // every 100 records read.
                if(i%100 == 0){
                    computeListener.addMessage("   Processing " + i + " structures");
                }
                SimulationOutputRecord next = iterator.next();
                // Records with zero or negative structure damage are skipped entirely, even if
                // content, car or life loss values are nonzero.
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
               if(structDmg != null){
                   appendOrUpdate = update;
               }else{
                   structDmg = new FiaRealizationOutput();
                   appendOrUpdate = append;
               }
               // The add* calls accumulate, so an existing event record is cleared first. The
               // event file keeps only the latest record per structure, while the three totals
               // below add every record.
               structDmg.clear();

               structDmg.setName(structureName);
               structDmg.addOtherDamage((float)next.getOtherDamage());
               structDmg.addContentDamage((float)next.getContentDamage());
               structDmg.addNumberTimesWet();
               structDmg.addStructureDamage((float)next.getStructureDamage());
               structDmg.addCarDamage((float)next.getCarDamage());
               // Each processed record adds one wet occurrence and one year.
               structDmg.addNumberYears(1);

               double wse=next.getWatersurfaceElevation();
               structDmg.addWSE((float)wse);
                //now for loss of life
               double lolDay = sum(next.getLifeLossEvacuatingOver65(TimeOfDay.TWO_PM),
                                                sum(next.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_PM),
                                                sum(next.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_PM),
                                                next.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_PM))));
               double lolNight = sum(next.getLifeLossEvacuatingOver65(TimeOfDay.TWO_AM),
                                                  sum(next.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_AM),
                                                  sum(next.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_AM),
                                                  next.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_AM))));
               structDmg.addLolDay((float)lolDay);
               structDmg.addLolNight((float)lolNight);

               //now update the eventTotals list
               if(appendOrUpdate == update){
                   eventTotalsList.storeStructureDamage(structDmg);
               }else{
                   //add because it will append to the file
                       eventTotalsList.addStructureDamage(structDmg);
               }


               //now update the total struct dmg
               if(totalDmg == null){
                   totalsList.addStructureDamage(structDmg);
               }else{
                   totalDmg.incrementDamage(structDmg);
                   totalsList.storeStructureDamage(totalDmg);
               }

               //now update the lifecycle struct dmg
               if(lifecycleDmg == null){
                   lifeCycleTotalsList.addStructureDamage(structDmg);
               }else{
                   lifecycleDmg.incrementDamage(structDmg);
                   lifeCycleTotalsList.storeStructureDamage(lifecycleDmg);
               }

               //now update  realization struct dmg
               if(realizationDmg == null){
                   realizationTotalsList.addStructureDamage(structDmg);
               }else{
                   realizationDmg.incrementDamage(structDmg);
                   realizationTotalsList.storeStructureDamage(realizationDmg);
               }
            }


            // Save failures are only printed. Processing of the remaining lists goes on and the
            // listener is not told.
            if( !eventTotalsList.getDataStorage().save() ){
                System.out.println("computeFIAOutput:failed to save FIA Structure output ");
            }
            if( !totalsList.getDataStorage().save() ){
                System.out.println("computeFIAOutput:failed to save FIA Structure totals ");
            }
            if( !realizationTotalsList.getDataStorage().save() ){
                System.out.println("computeFIAOutput:failed to save FIA Structure realization totals ");
            }
            if( !lifeCycleTotalsList.getDataStorage().save() ){
                System.out.println("computeFIAOutput:failed to save FIA Structure lifecycle totals ");
            }

        } catch (Exception e){
            System.out.println("computeFIAOutput:ERROR filling variables " + e);
            e.printStackTrace();
            return;
        } finally{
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

    boolean _canceled = false;
    FiaPluginCompute _compute = null;
    /**
     * _canceled is set only when a compute is running. Otherwise it is reset to false and nothing
     * is cancelled.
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
     * given a modelAlternative, get GraphicElements from plugin for the given alternative
     * @param modelAlt
     * @return
     */
    public List<GraphicElement> getGraphicElements(ModelAlternative modelAlt){


        // Every early exit returns an empty list, never null.
        if(modelAlt == null){
            return new ArrayList<GraphicElement>(0);
        }

        System.out.println("getGraphicElements: for " + modelAlt);
        String path = modelAlt.getFilename();
        //convert the relative path to absolute
        Project prj = Project.getCurrentProject();
        if(!(prj instanceof FiaProject)){
            System.out.println("getGraphicElements:no Project opened for FIA");
            return new ArrayList<GraphicElement>(0);
        }

        FiaProject proj = (FiaProject)prj;
        // The resolved path is only checked for existence here and is not used afterward.
        path = findPathToFile(proj.getWorkspacePath(), path);
        if(path == null){
            return new ArrayList<GraphicElement>(0);
        }


        Alternative alternative = getFiaAlternative(modelAlt);
        if(alternative == null){
            return new ArrayList<GraphicElement>(0);
        }

        List<GraphicElement> graphicElementList = new ArrayList<GraphicElement>();

        // Structure elements are added to the list before impact area elements.
        getStructureElements(proj, modelAlt, alternative, graphicElementList);

        RmaFile impactAreaSetPath = alternative.getImpactAreaSetPath();
        if(impactAreaSetPath != null){
            ImpactAreaSetManager imgr = (ImpactAreaSetManager)proj.getManagerByPath(impactAreaSetPath.getAbsolutePath(), ImpactAreaSetManager.class);
            if(imgr != null){
                // The raw list is cast element by element, so a non-ImpactArea entry throws
                // ClassCastException.
                List impactAreas = imgr.getImpactRegionVector();
                for (int i = 0; i < impactAreas.size(); i++) {
                    ImpactArea ia = (ImpactArea) impactAreas.get(i);
                    GraphicElement iaElem = new ImpactAreaElement();
                    ((ImpactAreaElement)iaElem).setRegion(ia.getRegion());
                    iaElem.setName(ia.getName());
                    iaElem.setPriority(5);
                    iaElem.setProgramName("FIA");
                    graphicElementList.add(iaElem);
                }
            }
        }

        return graphicElementList;
    }
    private void getStructureElements(FiaProject proj, ModelAlternative modelAlt, Alternative alternative, List<GraphicElement> graphicElementList) {
        String name = alternative.getStructureInventoryName();
        // The inventory is looked up by name here, whereas computeFRMOutput looks it up by
        // absolute path. A missing inventory is logged only at FINE.
        StructureManager structureDL = (StructureManager)proj.getManager(name, StructureManager.class);
        if (structureDL == null) {
            Logger.getLogger(this.getClass().getName()).log(Level.FINE, "No structure data found at: " + name);
            return;
        }
        double[] northings = structureDL.getNorthings();
        double[] eastings = structureDL.getEastings();
        long[] ids = structureDL.getIds();
        // The constructor takes ids, eastings, northings, in that order.
        StructureElements structElem = new StructureElements(ids, eastings, northings);

        structElem.setAllowsEditing(true);
        structElem.setModelAlternative(modelAlt);
        structElem.setProgramName("FIA");
        structElem.setCoordinateReferenceSystem(proj.getCoordinateReferenceSystem());
        graphicElementList.add(structElem);
    }

    @Override
    public List<hec2.plugin.action.OutputElement> getOutputReports(ModelAlternative modelAlt) {
        List<hec2.plugin.action.OutputElement> actions = new ArrayList<hec2.plugin.action.OutputElement>();
        String pluginName = WatI18n.getI18n("Plugin.FIA").getText();
        actions.add(new OutputElementImpl( "Individual Structure Damage Report", pluginName, "IndividualStructureDamageReport" ));
        actions.add(new OutputElementImpl( "Aggregated Consequence Report", pluginName, "AggregatedDamage" ));
        actions.add(new OutputElementImpl( "Detailed Life Loss Report", pluginName, "LossOfLifeReport" ));
        actions.add(new OutputElementImpl( "Critical Infrastructure Report", pluginName, "CriticalInfrastructure" ));
        actions.add(new OutputElementImpl( "ECAM Report", pluginName, "ECAM" ));
        return actions;
    }
    public boolean displayEditor(GraphicElement element){
        if(element instanceof  StructureElements){
            StructureElements se = (StructureElements)element;
            String name = se.getName();
            System.out.println("displayEditor: editing structure " + name);
            //get project
            FiaProject proj = (FiaProject)Project.getCurrentProject();
            //get inventory manager(s)
            List<StructureManager> inventoryList = proj.getManagerListForType( StructureManager.class );
            // The editor always uses the first structure manager in the project. With none,
            // control falls through to the impact area checks.
            if ( !inventoryList.isEmpty() ) {
                StructureManager inv = (StructureManager)inventoryList.get( 0 );

                StructureFormEditor editor = new StructureFormEditor(Browser.getBrowserFrame(), false, inv);
                editor.setStructureView(0);

                editor.fillSingleStrucureEditor();
                IStructure structure = (IStructure)inv.getObject(name);
                editor.fillForm(structure);
                editor.setVisible(true);
                return true;
            }
        }

        // This is reached by null and by any element that is not an impact area element, despite
        // the message.
        if(!(element instanceof ImpactAreaElement)){
            System.out.println("FiaPluginServer.displayEditor: The element is null");
            return false;
        }

        if(element.getModelAlternative() == null){
            System.out.println("FiaPluginServer.displayEditor: The ModelAlternative is missing");
            return false;
        }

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
        // True is returned even when no impact area set is found.
        return true;
    }

    /**
     * This returns null at the first alternative whose output cannot be found, after posting a
     * warning. Earlier entries are discarded.
     */
    private hec2.fia.plugins.wat.server.FiaPluginServer.AlternativeInfo getAlternativeAndDirectory(List<ModelAlternative> alternatives) {
        hec2.fia.plugins.wat.server.FiaPluginServer.AlternativeInfo ai = new AlternativeInfo();
        ai.simulationDir = new String[alternatives.size()];
        ai.fiaAlternatives = new Alternative[alternatives.size()];
        for (int i=0;i<alternatives.size(); i++) {
            ModelAlternative alt = alternatives.get(i);
            //find the simulation output directory
            String runDir = alt.getRunDirectory();
            String alternativeDirectory = runDir;
            // The pieces are joined with no separator after the run directory, so it must already
            // end with one; e.g. "/run/" + "FIA" + "/alt1" gives "/run/FIA/alt1".
            alternativeDirectory+= (alt.getProgram());
            alternativeDirectory+= ("/"+alt.getName());
            String modelAltFileName = alt.getFilename();
            // A full path is made relative to the project so that it can be searched for under the
            // alternative's output directory.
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
            if(idx > -1){
                alternativeOutput = alternativeOutput.substring(0, idx);
                alternativeOutput = alternativeOutput.concat(".falt");
            }

            RmaFile file = FileManagerImpl.getFileManager().getFile(alternativeOutput);
            System.out.println("Alternative Output  = " + alternativeOutput);
            Alternative alternative = new Alternative();
            alternative.setFile(file);
            alternative.setProject(Project.getCurrentProject());
            // A failed read is only printed, and the alternative is still stored and returned.
            if (!alternative.readData()) {
                System.out.println("getAlternativeAndDirectory:failed to read alternative file " + file.getAbsolutePath());
            }
            if(alternative == null){
                //Then alternative output is missing need to run compute;
                System.out.println("getAlternativeAndDirectory:failed to find alternative for " + alt);
                RMAIO.postWarning(null, "Failed to find Alterntive for " + alt + ".  Please run compute again");
                return null;
            }
            // The directory stored is the alternative's output directory, not the path of the
            // .falt file.
            ai.simulationDir[i] = alternativeDirectory;

            ai.fiaAlternatives[i] = alternative;
        }
        return ai;
    }

}
