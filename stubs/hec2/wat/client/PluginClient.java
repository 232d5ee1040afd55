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
import hec.model.RunTimeWindow;
import hec2.map.graphicElements.ImpactAreaElement;
import hec2.plugin.DynamicLinkage;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.ComputeOptions;
import hec2.wat.model.tracking.AbstractTrackableVariable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.rmi.RemoteException;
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
            + "  compute <alt> [cancel]  compute(alt); cancel: the host cancels at the compute's first message\n"
            + "  computecopy <alt> [cancel]  the same on the project copy in <runDirectory>/fia (FiaPluginCompute)\n"
            + "  cancel               cancelCompute()\n"
            + "  convvars <alt>       the available convergence variables, computed\n"
            + "  saveflagvars <alt> [impactArea]  the available save flag variables (of the area), computed\n"
            + "  outputvars <alt>     the available output variables, computed\n"
            + "  merge <dir>          the host's merge task: simulation totals in <dir> from its realizations\n"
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
        modelAlt.setProgram(FiaPluginServer.NAME);
        modelAlt.setRunDirectory(options.getRunDirectory());
        modelAlt.setFpart(options.getFpart());
        modelAlt.setComputeOptions(options);
        modelAlt.setDynamicLinkages(linkages);
        return modelAlt;
    }
}
