/*
 * Stand-in for the host's save flag variable (plain): a trackable number that decides whether a
 * run's output is saved.
 */
package hec2.wat.model.tracking;

public class SaveFlagVariable extends AbstractTrackableVariable<Double>
{
}
