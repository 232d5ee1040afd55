/*
 * Stand-in for the host's side of the plugin (plain): an example client that finds the plugin
 * server in the RMI registry on localhost and makes one call per command.
 *
 *   java -cp ... hec2.wat.client.PluginClient <port> <command> [args]
 */
package hec2.wat.client;

import hec2.fia.plugins.wat.server.FiaPluginServer;
import hec2.fia.plugins.wat.server.IFiaPluginServer;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;

public class PluginClient
{
    private static final String USAGE = "usage: PluginClient <port> <command> [args]\n"
            + "commands:\n"
            + "  version              the plugin's version\n";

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
            default:
                return false;
        }
    }
}
