package hec2.fia.plugins.wat.server;

import hec.model.OutputVariable;

import hec2.map.GraphicElement;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.tracking.ConvergenceVariable;
import hec2.wat.model.tracking.GraphicElementSaveFlagVariable;
import hec2.wat.model.tracking.SaveFlagVariable;
import hec2.wat.plugin.java.JavaPluginServer;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote plugin interface for listing and computing FIA tracking variables for a model
 * alternative. Each getAvail method offers the variables that can be chosen, and the matching
 * compute method takes the chosen ones back and returns them computed. Every call can fail with
 * RemoteException.
 */
public interface FiaConvergenceVariablePluginServer extends JavaPluginServer {
	
	/**
	 * 
	 * @param alternative
	 * @return avail convergence variables
	 * @throws RemoteException
	 */
	List<ConvergenceVariable> getAvailConvVariables(ModelAlternative alternative) throws RemoteException;

	/**
	 * 
	 * @param convVariables
	 * @param alternative
	 * @return convergence variables
	 * @throws RemoteException
	 */
	List<ConvergenceVariable> computeConvVariables(List<ConvergenceVariable> convVariables, ModelAlternative alternative) throws RemoteException;
	
	/**
	 * 
	 * @param alternative
	 * @return avail save variables
	 * @throws RemoteException
	 */
	List<SaveFlagVariable> getAvailSaveFlagVariables(ModelAlternative alternative) throws RemoteException;

	/**
	 * 
	 * @param saveFlagVariables
	 * @param alternative
	 * @return save flag variables
	 * @throws RemoteException
	 */
	List<SaveFlagVariable> computeSaveFlagVariables(List<SaveFlagVariable> saveFlagVariables, ModelAlternative alternative) throws RemoteException;

	/**
	 * 
	 * @param alternative
	 * @param graphicElement
	 * @return avail save variables
	 * @throws RemoteException
	 */
	List<GraphicElementSaveFlagVariable> getAvailSaveFlagVariables(ModelAlternative alternative, GraphicElement graphicElement) throws RemoteException;
	
	/**
	 * 
	 * @param alternative
	 * @return avail output variables
	 * @throws RemoteException
	 */
	List<OutputVariable> getAvailOutputVariables(ModelAlternative alternative) throws RemoteException;
	
	/**
	 * 
	 * @param convVariables
	 * @param alternative
	 * @return computed output variables
	 * @throws RemoteException
	 */
	List<OutputVariable> computeOutputVariables(List<OutputVariable> convVariables, ModelAlternative alternative) throws RemoteException;
}
