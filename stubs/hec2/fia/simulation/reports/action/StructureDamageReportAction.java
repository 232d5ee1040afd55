/*
 * Stand-in for the application's aggregated consequence report action (plain).
 */
package hec2.fia.simulation.reports.action;

import hec2.fia.alternative.model.Alternative;

public class StructureDamageReportAction extends ReportAction
{
    public StructureDamageReportAction(String[] outputPaths, Alternative[] alts)
    {
        super("Aggregated Consequence Report", lines(outputPaths, alts));
    }
}
