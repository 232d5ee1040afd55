/*
 * Stand-in for the application's inundation configuration that reads a DSS file (plain).
 */
package hec2.fia.inundationConfiguration.model;

import com.rma.io.RmaFile;

public interface DssInundationConfiguration
{
    /**
     * Sets the DSS file the configuration reads; null clears it.
     */
    void setDssFilePath(RmaFile dssFile);
}
