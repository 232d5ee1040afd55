/*
 * Stand-in for the host's interface of a plugin that runs an application of its own (plain).
 */
package hec2.wat.plugin.java.impl;

public interface HecNfPlugin
{
    void startApp();
}
