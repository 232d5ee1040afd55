/*
 * Stand-in for the application's detailed life loss report action (plain).
 */
package hec2.fia.simulation.reports.action;

import hec2.fia.alternative.model.Alternative;

public class LifeSimReportAction extends ReportAction
{
    public LifeSimReportAction(String[] outputPaths, Alternative[] alts)
    {
        super("Detailed Life Loss Report", lines(outputPaths, alts));
    }
}
