/*
 * Stand-in for the host's plugin exception (plain): a checked exception of a plugin call.
 */
package hec2.plugin;

public class PluginException extends Exception
{
}
