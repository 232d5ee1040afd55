/*
 * Stand-in for the application's compute engine step (plain): the stand-in engine runs no
 * consequence model.
 */
package hec2.fia.model;

public abstract class Compute
{
    /**
     * Runs nothing.
     */
    public boolean compute(Simulation simulation, FiaAlternative alternative)
    {
        return true;
    }
}
