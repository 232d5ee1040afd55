/*
 * Stand-in for the host's base of a plugin server (plain): a remote object that starts itself in
 * an RMI registry of its own on this machine.
 */
package hec2.wat.plugin.java;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public abstract class AbstractJavaPluginServer extends UnicastRemoteObject
{
    // held so that registry and server stay while the process runs
    private static Registry _registry;
    private static Object _server;

    protected AbstractJavaPluginServer() throws RemoteException
    {
        super();
    }

    /**
     * Creates the registry on the port, then the server of the class through its (int)
     * constructor, which binds itself.
     */
    public static void init(int port, String className) throws Exception
    {
        _registry = LocateRegistry.createRegistry(port);
        _server = Class.forName(className).getConstructor(int.class).newInstance(port);
    }

    public void bindApp(int port, String name) throws RemoteException
    {
        LocateRegistry.getRegistry(port).rebind(name, this);
    }

    /**
     * The first argument that reads as an int, else the default.
     */
    public static int getRmiPort(String[] args, int def)
    {
        for (String arg : args)
        {
            try
            {
                return Integer.parseInt(arg.trim());
            }
            catch (NumberFormatException e)
            {
                // not a port
            }
        }
        return def;
    }
}
