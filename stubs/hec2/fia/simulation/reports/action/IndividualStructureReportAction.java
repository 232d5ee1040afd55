/*
 * Stand-in for the application's individual structure damage report action (plain).
 */
package hec2.fia.simulation.reports.action;

import hec2.fia.alternative.model.Alternative;

public class IndividualStructureReportAction extends ReportAction
{
    public IndividualStructureReportAction(String[] outputPaths, Alternative[] alts)
    {
        super("Individual Structure Damage Report", lines(outputPaths, alts));
    }
}
