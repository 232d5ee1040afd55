/*
 * Stand-in for the host's resummarize-simulation task (plain): only its name is used, as a logger name.
 */
package hec2.wat.plugin.dcmerge.tasks;

public class ResummarizeSimulationTask
{
}
