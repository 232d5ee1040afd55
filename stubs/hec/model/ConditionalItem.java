/*
 * Stand-in for the application library's conditional item (plain): the values it compares.
 */
package hec.model;

import java.util.ArrayList;
import java.util.List;

public class ConditionalItem
{
    private final List<ConditionalValue> _values;

    public ConditionalItem(List<ConditionalValue> values)
    {
        _values = new ArrayList<>(values);
    }

    /**
     * The value at index, or null where the item has fewer values.
     */
    public ConditionalValue getConditionalValue(int index)
    {
        return index >= 0 && index < _values.size() ? _values.get(index) : null;
    }
}
