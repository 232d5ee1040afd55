package hec2.fia.plugins.wat.server;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Starts the server once per test JVM the way the host does (FiaPluginServer.main with a port) and
 * hands out the remote reference that the registry gives for "FIA".
 */
final class RunningServer
{
    private static int _port = -1;

    private RunningServer()
    {
    }

    static synchronized int port() throws Exception
    {
        if(_port < 0)
        {
            try(ServerSocket s = new ServerSocket(0))
            {
                _port = s.getLocalPort();
            }
            FiaPluginServer.main(new String[] { String.valueOf(_port) });
        }
        return _port;
    }

    static IFiaPluginServer server() throws Exception
    {
        Registry registry = LocateRegistry.getRegistry("localhost", port());
        return (IFiaPluginServer) registry.lookup(FiaPluginServer.NAME);
    }
}
