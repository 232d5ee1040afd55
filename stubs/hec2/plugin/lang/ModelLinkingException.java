/*
 * Stand-in for the host's model linking exception (plain): a data location cannot be linked.
 */
package hec2.plugin.lang;

public class ModelLinkingException extends Exception
{
    public ModelLinkingException(String msg)
    {
        super(msg);
    }
}
