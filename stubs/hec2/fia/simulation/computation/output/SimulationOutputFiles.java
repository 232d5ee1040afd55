/*
 * Stand-in for the application's names of simulation output files (plain).
 */
package hec2.fia.simulation.computation.output;

public class SimulationOutputFiles
{
    /**
     * The CSV of per-structure results in an output directory, read by SimulationOutputReader.
     */
    public static final String ECON_RESULTS = "econResults.csv";
}
