/*
 * Stand-in for the host's convergence variable (plain): a trackable number the host watches for
 * convergence.
 */
package hec2.wat.model.tracking;

public abstract class ConvergenceVariable extends AbstractTrackableVariable<Double>
{
}
