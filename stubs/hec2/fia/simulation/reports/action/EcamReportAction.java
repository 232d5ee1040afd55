/*
 * Stand-in for the application's ECAM report action (plain).
 */
package hec2.fia.simulation.reports.action;

import com.rma.io.RmaFile;
import java.util.List;

public class EcamReportAction extends ReportAction
{
    public EcamReportAction(String alternative, RmaFile outputDirectory)
    {
        super("ECAM Report", List.of("Alternative: " + alternative, "Output directory: " + outputDirectory));
    }
}
