/*
 * Stand-in for the host's output variable (plain): a trackable number a plugin reports.
 */
package hec2.wat.model.tracking;

import hec.model.OutputVariable;

public class OutputVariableImpl extends AbstractTrackableVariable<Double> implements OutputVariable
{
}
