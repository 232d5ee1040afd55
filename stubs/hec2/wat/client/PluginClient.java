/*
 * Stand-in for the host's side of the plugin (plain): an example client that finds the plugin
 * server in the RMI registry on localhost and makes one call per command.
 *
 *   java -cp ... hec2.wat.client.PluginClient <port> <command> [args]
 */
package hec2.wat.client;

import com.rma.model.ComputeProgressListener;
import hec2.fia.plugins.wat.MergeSimulationTask;
import hec2.fia.plugins.wat.server.FiaConvergenceVariablePluginServer;
import hec2.fia.plugins.wat.server.FiaPluginServer;
import hec2.fia.plugins.wat.server.IFiaPluginServer;

import hec.heclib.util.HecTime;
import hec.map.selection.GraphicElementSelectionEvent;
import hec2.fia.plugins.wat.graphicElements.StructureElements;
import hec2.map.GraphicElement;
import hec2.map.graphicElements.ImpactAreaElement;
import hec2.plugin.action.OutputElement;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.wat.model.OutputElementImpl;
import hec.model.RunTimeWindow;
import hec2.model.DataLocation;
import hec2.model.FileDataLocation;
import hec2.plugin.DynamicLinkage;
import hec2.plugin.action.EditAction;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.ComputeOptions;
import hec2.wat.model.tracking.AbstractTrackableVariable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PluginClient
{
    private static final String USAGE = "usage: PluginClient <port> <command> [args]\n"
            + "commands:\n"
            + "  version              the plugin's version\n"
            + "  create <name> <dir> [units] [gmtOffset]  create the project in <dir>/fia\n"
            + "  open <name> <dir>    open <dir>/fia/*.prj\n"
            + "  save | close | name | file | directory   of the current project\n"
            + "  alternatives [name]  the model alternatives: name, description, file, program\n"
            + "  needToCompute <alt> <lastComputeTime>   time as ddMMMyyyy k:m:s\n"
            + "  addMap <path> | removeMap <path>        a map of the current project\n"
            + "  importWatershed <src> <dest>            copy src into dest and reopen the project\n"
            + "  getDataLocations <alt> <0|1>   the inputs (0) or outputs (1), one line each as below,\n"
            + "                       a location's own DSS path after a tab\n"
            + "  setDataLocations <alt> <file>  links the inputs given in <file>, one per line:\n"
            + "                       name,parameter[,prevModelIndex,modelToLinkTo,downstreamName,\n"
            + "                       downstreamParameter,file name or DSS path /A/B/C/D/E/F/]\n"
            + "  edit-actions <alt>   the editors for a model alternative (command, name, needs alternative)\n"
            + "  global-edit-actions  the editors that need no model alternative\n"
            + "  edit-action <command> [<alt>]  opens an editor (the ten editors after edit-actions)\n"
            + "  edit-alternative <alt>  opens the alternative editor\n"
            + "  display [<alt>]      shows the application at the alternative's impact area set\n"
            + "  import-data          opens the import alternative wizard\n"
            + "  compute <alt> [cancel]  compute(alt); cancel: the host cancels at the compute's first message\n"
            + "  computecopy <alt> [cancel]  the same on the project copy in <runDirectory>/fia (FiaPluginCompute)\n"
            + "  cancel               cancelCompute()\n"
            + "  convvars <alt>       the available convergence variables, computed\n"
            + "  saveflagvars <alt> [impactArea]  the available save flag variables (of the area), computed\n"
            + "  outputvars <alt>     the available output variables, computed\n"
            + "  merge <dir>          the host's merge task: simulation totals in <dir> from its realizations\n"
            + "  reports <alt>        the output reports (name, command)\n"
            + "  output <alt> <command> [<other alt> | <structure index>]...\n"
            + "                       displays a report; indexes select structures (EADReport, WaterSurfaceElevReport)\n"
            + "  elements <alt>       the map elements of the alternative\n"
            + "  editor <alt> structure|area|other <name>\n"
            + "                       opens the editor of the structure or impact area of that name\n"
            + "  select <alt> [<structure index>...]\n"
            + "                       registers a listener, selects, adds to and clears the selection, removes it\n"
            + "<alt> is a model alternative file: properties name, filename, runDirectory, simulation, startTime,\n"
            + "endTime, lookbackTime (ddMMMyyyy k:m:s), timeStep, dssFile, fpart, frm, firstTime, event,\n"
            + "eventRandom, position, linkage.<n>=existingModel,existingAlt,newModel,newAlt\n";

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.print(USAGE);
            System.exit(2);
        }
        Registry registry = LocateRegistry.getRegistry("localhost", Integer.parseInt(args[0]));
        IFiaPluginServer server = (IFiaPluginServer)registry.lookup(FiaPluginServer.NAME);
        if (!run(server, args[1], Arrays.copyOfRange(args, 2, args.length)))
        {
            System.err.print("unknown command: " + args[1] + "\n" + USAGE);
            System.exit(2);
        }
    }

    /**
     * Runs one command; false where the command is unknown.
     */
    static boolean run(IFiaPluginServer server, String command, String[] args) throws Exception
    {
        switch (command)
        {
            case "version":
                System.out.println(server.getVersion());
                return true;
            case "create":
                System.out.println(server.createProject(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0,
                        args.length > 3 ? Integer.parseInt(args[3]) : 0));
                return true;
            case "open":
                System.out.println(server.openProject(args[0], args[1]));
                return true;
            case "save":
                System.out.println(server.saveProject());
                return true;
            case "close":
                server.closeProject();
                return true;
            case "name":
                System.out.println(server.getProjectName());
                return true;
            case "file":
                System.out.println(server.getProjectFile());
                return true;
            case "directory":
                System.out.println(server.getDirectory());
                return true;
            case "alternatives":
                for (ModelAlternative alt : server.getModelAlternatives(args.length > 0 ? args[0] : null))
                    System.out.println(alt.getName() + "\t" + alt.getDescription() + "\t" + alt.getFilename() + "\t" + alt.getProgram());
                return true;
            case "needToCompute":
                System.out.println(server.needToCompute(modelAlternative(args[0]), new HecTime(args[1])));
                return true;
            case "addMap":
                server.addMap(args[0]);
                return true;
            case "removeMap":
                server.removeMap(args[0]);
                return true;
            case "importWatershed":
                System.out.println(server.importWatershed(new File(args[0]), new File(args[1])));
                return true;
            case "getDataLocations":
                for (DataLocation dl : server.getDataLocations(modelAlternative(args[0]), Integer.parseInt(args[1])))
                    System.out.println(line(dl) + (dl.getDssPath() != null ? "\t" + dl.getDssPath() : ""));
                return true;
            case "setDataLocations":
                System.out.println(server.setDataLocations(modelAlternative(args[0]), dataLocations(args[1])));
                return true;
            case "edit-actions":
                printEditActions(server.getEditActions(modelAlternative(args[0])));
                return true;
            case "global-edit-actions":
                printEditActions(server.getGlobalEditActions());
                return true;
            case "edit-action":
                server.editAction(args[0], args.length > 1 ? modelAlternative(args[1]) : null);
                return true;
            case "edit-alternative":
                server.editAlternative(modelAlternative(args[0]));
                return true;
            case "display":
                System.out.println(server.displayApplication(args.length > 0 ? modelAlternative(args[0]) : null));
                return true;
            case "import-data":
                server.importData();
                return true;
            case "reports":
                for (OutputElement e : server.getOutputReports(modelAlternative(args[0])))
                    System.out.println(((OutputElementImpl)e).getName() + "\t" + e.getCommand());
                return true;
            case "output":
                System.out.println(server.displayOutput(outputElement(server, args), otherAlternatives(args)));
                return true;
            case "elements":
                for (GraphicElement e : server.getGraphicElements(modelAlternative(args[0])))
                    System.out.println(describe(e));
                return true;
            case "editor":
                System.out.println(server.displayEditor(element(server, args)));
                return true;
            case "select":
                select(server, structures(server, args, 1));
                return true;
            case "compute":
                System.out.println(server.compute(modelAlternative(args[0]), listener(server, args)));
                return true;
            case "computecopy":
                System.out.println(server.computeProjectCopy(modelAlternative(args[0]), listener(server, args)));
                return true;
            case "cancel":
                System.out.println(server.cancelCompute());
                return true;
            case "convvars":
                ModelAlternative alt = modelAlternative(args[0]);
                FiaConvergenceVariablePluginServer vars = (FiaConvergenceVariablePluginServer)server;
                print(vars.computeConvVariables(vars.getAvailConvVariables(alt), alt));
                return true;
            case "saveflagvars":
                alt = modelAlternative(args[0]);
                vars = (FiaConvergenceVariablePluginServer)server;
                ImpactAreaElement area = new ImpactAreaElement();
                area.setName(args.length > 1 ? args[1] : null);
                print(vars.computeSaveFlagVariables(new ArrayList<>(args.length > 1
                        ? vars.getAvailSaveFlagVariables(alt, area) : vars.getAvailSaveFlagVariables(alt)), alt));
                return true;
            case "outputvars":
                alt = modelAlternative(args[0]);
                vars = (FiaConvergenceVariablePluginServer)server;
                print(vars.computeOutputVariables(vars.getAvailOutputVariables(alt), alt));
                return true;
            case "merge":
                System.out.println(new MergeSimulationTask(new File(args[0])).call());
                return true;
            default:
                return false;
        }
    }

    private static void printEditActions(List<EditAction> actions)
    {
        for (EditAction action : actions)
        {
            System.out.println(action.getCommand() + "\t" + action.getName() + "\t" + action.needsModelAlt());
        }
    }

    /**
     * Reads data locations, one a line (see USAGE): a last field that starts and ends with "/" is a
     * DSS path, any other a file name (made absolute).
     */
    public static List<DataLocation> dataLocations(String file) throws IOException
    {
        List<DataLocation> locations = new ArrayList<>();
        for (String text : Files.readAllLines(Paths.get(file)))
        {
            if (text.isBlank())
                continue;
            String[] f = text.split(",", -1);
            DataLocation dl = new DataLocation(null, f[0], f[1]);
            if (f.length > 6)
            {
                boolean dss = f[6].startsWith("/") && f[6].endsWith("/");
                DataLocation down = dss ? new DataLocation(null, f[4], f[5]) : new FileDataLocation(null, f[4], f[5]);
                if (dss)
                    down.setDssPath(f[6]);
                else
                    ((FileDataLocation) down).setFilename(new File(f[6]).getAbsolutePath());
                dl.setPrevModelIndex(Integer.parseInt(f[2]));
                dl.setModelToLinkTo(f[3]);
                dl.setDownstreamLocation(down);
            }
            locations.add(dl);
        }
        return locations;
    }

    /**
     * A data location as a line of the data locations file.
     */
    public static String line(DataLocation dl)
    {
        DataLocation down = dl.getDownStreamLocation();
        if (down == null)
            return dl.getName() + "," + dl.getParameter();
        return String.join(",", dl.getName(), dl.getParameter(), Integer.toString(dl.getPrevModelIndex()), dl.getModelToLinkTo(),
                down.getName(), down.getParameter(), down instanceof FileDataLocation ? ((FileDataLocation) down).getFilename() : down.getDssPath());
    }

    /**
     * One line for a map element: its kind and name, and for structures their ids, coordinates and
     * selected indexes.
     */
    public static String describe(GraphicElement e)
    {
        if (!(e instanceof StructureElements))
            return e.getClass().getSimpleName() + " " + e.getName();
        StructureElements s = (StructureElements)e;
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < s.getSelectedIndexes().size(); i++)
            selected.add(s.getSelectedIndexes().get(i));
        return "StructureElements ids=" + Arrays.toString(s.getIds()) + " eastings=" + Arrays.toString(s.getEastings())
                + " northings=" + Arrays.toString(s.getNorthings()) + " selected=" + selected;
    }

    /**
     * The alternative's structures (or null) with the numeric arguments from args[from] on selected.
     */
    private static StructureElements structures(IFiaPluginServer server, String[] args, int from) throws Exception
    {
        for (GraphicElement e : server.getGraphicElements(modelAlternative(args[0])))
        {
            if (e instanceof StructureElements)
            {
                for (int i = from; i < args.length; i++)
                    if (args[i].matches("\\d+"))
                        ((StructureElements)e).getSelectedIndexes().add(Integer.parseInt(args[i]));
                return (StructureElements)e;
            }
        }
        return null;
    }

    private static OutputElement outputElement(IFiaPluginServer server, String[] args) throws Exception
    {
        OutputElementImpl element = new OutputElementImpl(args[1], FiaPluginServer.NAME, args[1]);
        element.setModelAlternative(modelAlternative(args[0]));
        element.setGraphicElement(structures(server, args, 2));
        return element;
    }

    private static List<ModelAlternative> otherAlternatives(String[] args) throws IOException
    {
        List<ModelAlternative> others = new ArrayList<>();
        for (int i = 2; i < args.length; i++)
            if (!args[i].matches("\\d+"))
                others.add(modelAlternative(args[i]));
        return others;
    }

    private static GraphicElement element(IFiaPluginServer server, String[] args) throws Exception
    {
        GraphicElement element = args[1].equals("structure") ? structures(server, args, 3) : new GraphicElement();
        if (args[1].equals("area"))
        {
            for (GraphicElement e : server.getGraphicElements(modelAlternative(args[0])))
                if (e instanceof ImpactAreaElement && args[2].equals(e.getName()))
                    element = e;
        }
        element.setName(args[2]);
        // the plugin gives impact areas without their alternative: the host's map knows it
        element.setModelAlternative(modelAlternative(args[0]));
        return element;
    }

    /**
     * Registers a listener, hands the selection to the plugin as selected, added to and cleared,
     * and removes the listener again before one more selection, which it no longer receives.
     */
    private static void select(IFiaPluginServer server, GraphicElement structures) throws Exception
    {
        RmiGraphicElementSelection selection = (RmiGraphicElementSelection)server;
        RmiGraphicElementSelectionNotifier notifier = (RmiGraphicElementSelectionNotifier)server;
        PrintingSelectionListener listener = new PrintingSelectionListener();
        GraphicElementSelectionEvent event = new GraphicElementSelectionEvent(List.of(structures));
        notifier.addListener(listener);
        selection.selectionChange(event);
        selection.addToSelection(event);
        selection.clearSelection(event);
        notifier.removeListener(listener);
        selection.selectionChange(event);
        UnicastRemoteObject.unexportObject(listener, true);
    }

    /**
     * The host's compute listener; with "cancel" after the alternative, one whose user cancels
     * the compute at its first message.
     */
    private static ComputeProgressListener listener(IFiaPluginServer server, String[] args)
    {
        if (args.length < 2 || !"cancel".equals(args[1]))
            return new PrintingComputeListener();
        return new PrintingComputeListener()
        {
            private boolean _canceled;

            @Override
            public void addMessage(String msg)
            {
                super.addMessage(msg);
                try
                {
                    if (!_canceled)
                        System.out.println("cancelCompute: " + server.cancelCompute());
                    _canceled = true;
                }
                catch (RemoteException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static void print(List<? extends Object> vars)
    {
        for (Object var : vars)
            System.out.println(((AbstractTrackableVariable<?>)var).getName() + " = " + ((AbstractTrackableVariable<?>)var).getValue());
    }

    /**
     * Reads a model alternative with its compute options from a properties file.
     */
    static ModelAlternative modelAlternative(String file) throws IOException
    {
        Properties p = new Properties();
        try (Reader r = new FileReader(file))
        {
            p.load(r);
        }
        ComputeOptions options = new ComputeOptions();
        options.setRunDirectory(p.getProperty("runDirectory"));
        options.setSimulationName(p.getProperty("simulation"));
        options.setDssFilename(p.getProperty("dssFile"));
        options.setFpart(p.getProperty("fpart"));
        if (p.getProperty("startTime") != null)
        {
            String lookback = p.getProperty("lookbackTime", p.getProperty("startTime"));
            options.setRunTimeWindow(new RunTimeWindow(new HecTime(p.getProperty("startTime")),
                    new HecTime(p.getProperty("endTime")), new HecTime(lookback), p.getProperty("timeStep", "1HOUR")));
        }
        options.setFrmCompute(Boolean.parseBoolean(p.getProperty("frm")));
        options.setModelFirstTime(Boolean.parseBoolean(p.getProperty("firstTime")));
        options.setCurrentEventNumber(Integer.parseInt(p.getProperty("event", "0")));
        options.setEventRandom(Long.parseLong(p.getProperty("eventRandom", "0")));
        options.setProgramModelPosition(Integer.parseInt(p.getProperty("position", "0")));
        List<DynamicLinkage> linkages = new ArrayList<>();
        for (int i = 1; p.getProperty("linkage." + i) != null; i++)
        {
            String[] parts = p.getProperty("linkage." + i).split(",", -1);
            linkages.add(new DynamicLinkage(parts[0], parts[1], parts[2], parts[3]));
        }
        ModelAlternative modelAlt = new ModelAlternative();
        modelAlt.setName(p.getProperty("name"));
        modelAlt.setFilename(p.getProperty("filename"));
        modelAlt.setProgram(FiaPluginServer.NAME);
        modelAlt.setRunDirectory(options.getRunDirectory());
        modelAlt.setFpart(options.getFpart());
        modelAlt.setComputeOptions(options);
        modelAlt.setDynamicLinkages(linkages);
        return modelAlt;
    }
}
