/*
 * Stand-in for the host's edit action (plain): an editor that a plugin offers, named by its command.
 */
package hec2.plugin.action;

import java.io.Serializable;

public interface EditAction extends Serializable
{
    String getName();

    String getCommand();

    boolean needsModelAlt();

    void setNeedsModelAlt(boolean needsModelAlt);
}
