/*
 * Stand-in for the application's critical infrastructure report action (plain).
 */
package hec2.fia.simulation.reports.action;

import com.rma.io.RmaFile;
import java.util.List;

public class CriticalInfrastructureReportAction extends ReportAction
{
    public CriticalInfrastructureReportAction(String alternative, RmaFile outputDirectory)
    {
        super("Critical Infrastructure Report", List.of("Alternative: " + alternative, "Output directory: " + outputDirectory));
    }
}
