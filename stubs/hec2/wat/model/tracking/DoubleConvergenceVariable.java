/*
 * Stand-in for the host's convergence variable of a double value (plain).
 */
package hec2.wat.model.tracking;

public class DoubleConvergenceVariable extends ConvergenceVariable
{
}
