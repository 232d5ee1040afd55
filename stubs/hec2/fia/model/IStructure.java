/*
 * Stand-in for the application's structure interface (plain).
 */
package hec2.fia.model;

public interface IStructure
{
}
