/*
 * Stand-in for the host's merge task (plain): one step of merging distributed compute results.
 */
package hec2.wat.plugin;

import java.util.concurrent.Callable;

public interface MergeResultsTask extends Callable<Boolean>
{
}
