/*
 * Stand-in for the host's side of the plugin (plain): an example client that finds the plugin
 * server in the RMI registry on localhost and makes one call per command.
 *
 *   java -cp ... hec2.wat.client.PluginClient <port> <command> [args]
 */
package hec2.wat.client;

import hec2.fia.plugins.wat.server.FiaPluginServer;
import hec2.fia.plugins.wat.server.IFiaPluginServer;

import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;
import hec2.plugin.DynamicLinkage;
import hec2.plugin.action.EditAction;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.ComputeOptions;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PluginClient
{
    private static final String USAGE = "usage: PluginClient <port> <command> [args]\n"
            + "commands:\n"
            + "  version              the plugin's version\n"
            + "  edit-actions <alt>   the editors for a model alternative (command, name, needs alternative)\n"
            + "  global-edit-actions  the editors that need no model alternative\n"
            + "  edit-action <command> [<alt>]  opens an editor (the ten editors after edit-actions)\n"
            + "  edit-alternative <alt>  opens the alternative editor\n"
            + "  display [<alt>]      shows the application at the alternative's impact area set\n"
            + "  import-data          opens the import alternative wizard\n"
            + "<alt> is a model alternative file: properties name, runDirectory, simulation, startTime,\n"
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
        modelAlt.setProgram(FiaPluginServer.NAME);
        modelAlt.setRunDirectory(options.getRunDirectory());
        modelAlt.setFpart(options.getFpart());
        modelAlt.setComputeOptions(options);
        modelAlt.setDynamicLinkages(linkages);
        return modelAlt;
    }
}
