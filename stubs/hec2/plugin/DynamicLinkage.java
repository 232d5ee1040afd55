/*
 * Stand-in for the host's dynamic linkage (plain): a rename of one model alternative's input,
 * from an existing model and alternative to a new model and alternative.
 */
package hec2.plugin;

import java.io.Serializable;

public class DynamicLinkage implements Serializable
{
    private String _existingModelName;
    private String _existingAltName;
    private String _newModelName;
    private String _newAltName;

    public DynamicLinkage(String existingModelName, String existingAltName, String newModelName, String newAltName)
    {
        _existingModelName = existingModelName;
        _existingAltName = existingAltName;
        _newModelName = newModelName;
        _newAltName = newAltName;
    }

    public String getExistingModelName()
    {
        return _existingModelName;
    }

    public String getExistingAltName()
    {
        return _existingAltName;
    }

    public String getNewModelName()
    {
        return _newModelName;
    }

    public String getNewAltName()
    {
        return _newAltName;
    }
}
