/*
 * Stand-in for the application's FIA compute (plain): on compute() it creates its run (createRun)
 * for the simulation's project and output DSS file, and runs no model.
 */
package hec2.fia.model;

public class FiaCompute extends Compute
{
    private String _outputFPart;
    private FiaRun _run;

    public void setOutputFPart(String fpart)
    {
        _outputFPart = fpart;
    }

    public String getOutputFPart()
    {
        return _outputFPart;
    }

    protected FiaRun createRun()
    {
        return new FiaRun();
    }

    @Override
    public boolean compute(Simulation simulation, FiaAlternative alternative)
    {
        _run = createRun();
        _run.setProject(simulation.getProject());
        _run.setDSSOutputFile(simulation.getOutputDssFilePath());
        return true;
    }

    /**
     * The run that the last compute() created.
     */
    public FiaRun getRun()
    {
        return _run;
    }
}
