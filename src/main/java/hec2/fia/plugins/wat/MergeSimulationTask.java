/*
 * Wraps one resummarize step for a single destination directory as a merge task. call() asks
 * FiaDamageAccumulator to rebuild the simulation damages from the realization damages already in
 * that directory, then returns true, or logs a warning and returns false. Tasks compare and hash
 * by destination directory alone.
 */
package hec2.fia.plugins.wat;

import hec2.wat.plugin.MergeResultsTask;
import hec2.wat.plugin.dcmerge.tasks.ResummarizeSimulationTask;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MergeSimulationTask implements MergeResultsTask {

    private File destDir;
    /**
     * Log records go under ResummarizeSimulationTask's name, not this class's.
     */
    public static final Logger logger = Logger.getLogger(ResummarizeSimulationTask.class.getName());

    public MergeSimulationTask(File destDir) {
        this.destDir = destDir;
    }

    @Override
    public String toString() {
        return String.format("Summarize Simulation Damages for %s from existing realization damages.", destDir.getAbsoluteFile());
    }

    @Override
    public Boolean call() throws Exception {
        Boolean retval = false;
        // Every exception is caught here, so callers see failure only as a false result.
        try {
           FiaDamageAccumulator.resummarizeSimulationFromExistingRealizations(destDir.getAbsolutePath());
            retval = true;
        } catch (Exception e) {
            logger.log(Level.WARNING,"Unexpected Error encountered while attempting to resummarize simulation at:"+destDir,e);
        }
        return retval;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // A null destDir contributes 0, giving 97 * 3 = 291.
        hash = 97 * hash + (this.destDir != null ? this.destDir.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MergeSimulationTask other = (MergeSimulationTask) obj;
        // Matches when both are the same reference, including both null, or when File.equals
        // agrees on the path.
        if (this.destDir != other.destDir && (this.destDir == null || !this.destDir.equals(other.destDir))) {
            return false;
        }
        return true;
    }
}
