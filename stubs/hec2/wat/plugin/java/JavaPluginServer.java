/*
 * Stand-in for the host's remote interface of a plugin server (plain): the calls the host makes on
 * every plugin it starts.
 */
package hec2.wat.plugin.java;

import com.rma.model.ComputeProgressListener;
import hec.heclib.util.HecTime;
import hec2.map.GraphicElement;
import hec2.model.DataLocation;
import hec2.plugin.PluginException;
import hec2.plugin.action.EditAction;
import hec2.plugin.action.OutputElement;
import hec2.plugin.lang.ModelLinkingException;
import hec2.plugin.model.ModelAlternative;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface JavaPluginServer extends Remote
{
    // project
    boolean createProject(String name, String projectDirectory, int units, int gmtOffset) throws RemoteException;

    boolean openProject(String name, String projectDirectory) throws PluginException, RemoteException;

    boolean saveProject() throws RemoteException;

    void closeProject() throws RemoteException;

    String getProjectName() throws RemoteException;

    String getProjectFile() throws RemoteException;

    List<ModelAlternative> getModelAlternatives(String name) throws RemoteException;

    boolean needToCompute(ModelAlternative modelAlt, HecTime lastComputeTime) throws RemoteException;

    void addMap(String mapPath) throws RemoteException;

    void removeMap(String mapPath) throws RemoteException;

    String getVersion() throws RemoteException;

    // compute
    boolean compute(ModelAlternative modelAlt, ComputeProgressListener listener) throws RemoteException;

    boolean cancelCompute() throws RemoteException;

    // model linking
    List<DataLocation> getDataLocations(ModelAlternative modelAlt, int direction) throws RemoteException;

    boolean setDataLocations(ModelAlternative modelAlt, List<DataLocation> locations) throws ModelLinkingException, RemoteException;

    // output and map
    List<OutputElement> getOutputReports(ModelAlternative modelAlt) throws RemoteException;

    boolean displayOutput(OutputElement element, List<ModelAlternative> otherAlts) throws RemoteException;

    List<GraphicElement> getGraphicElements(ModelAlternative modelAlt) throws RemoteException;

    boolean displayEditor(GraphicElement element) throws RemoteException;

    // editors and the application
    List<EditAction> getGlobalEditActions() throws RemoteException;

    List<EditAction> getEditActions(ModelAlternative modelAlt) throws RemoteException;

    void editAction(String action, ModelAlternative modelAlt) throws RemoteException;

    void editAlternative(ModelAlternative modelAlt) throws RemoteException;

    boolean displayApplication(ModelAlternative modelAlt) throws RemoteException;

    void importData() throws RemoteException;
}
