/*
 * Stand-in for the library's output variable (plain): a value a plugin computes for the host.
 */
package hec.model;

public interface OutputVariable
{
}
