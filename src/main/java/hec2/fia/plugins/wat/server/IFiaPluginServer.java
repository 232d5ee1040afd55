package hec2.fia.plugins.wat.server;

import com.rma.model.ComputeProgressListener;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.java.JavaPluginServer;

import java.io.File;
import java.rmi.RemoteException;

/**
 * The remote calls of the FIA plugin server that the host's generic plugin interface does not
 * declare.
 */
public interface IFiaPluginServer extends JavaPluginServer
{
    /**
     * Replaces the destination watershed with a copy of the source one and reopens the current
     * project from it.
     */
    boolean importWatershed(File srcWatershedDirectory, File destinationWatershedDirectory) throws RemoteException;

    /**
     * The directory of the current project.
     */
    String getDirectory() throws RemoteException;

    /**
     * Computes the alternative on the project copy in its run directory (FiaPluginCompute).
     */
    boolean computeProjectCopy(ModelAlternative modelAlt, ComputeProgressListener listener) throws RemoteException;
}
