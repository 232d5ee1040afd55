/*
 * Stand-in for the application library's conditional value (plain): holds one value.
 */
package hec.model;

public class ConditionalValue
{
    private final Object _value;

    public ConditionalValue(Object value)
    {
        _value = value;
    }

    public Object getValue()
    {
        return _value;
    }
}
