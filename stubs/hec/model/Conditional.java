/*
 * Stand-in for the application library's conditional (plain): a list of conditional items.
 */
package hec.model;

import java.util.ArrayList;
import java.util.List;

public class Conditional
{
    private final List<ConditionalItem> _items;

    public Conditional(List<ConditionalItem> items)
    {
        _items = new ArrayList<>(items);
    }

    public List<ConditionalItem> getConditionalItems()
    {
        return _items;
    }
}
