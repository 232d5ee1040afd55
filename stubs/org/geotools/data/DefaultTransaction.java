/*
 * Replacement for GeoTools' DefaultTransaction (working): keeps the stores' pending changes until commit.
 */
package org.geotools.data;

import java.io.Flushable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultTransaction implements Transaction
{
    private final List<Flushable> _pending = new ArrayList<>();

    /** handle: the transaction's name (for logs in GeoTools, unused here). */
    public DefaultTransaction(String handle)
    {
    }

    /** Called by a store: the change is saved by flush() on commit. */
    public void onCommit(Flushable change)
    {
        _pending.add(change);
    }

    public void commit() throws IOException
    {
        for (Flushable change : _pending)
        {
            change.flush();
        }
        _pending.clear();
    }

    /** Drops what was not committed. */
    public void close() throws IOException
    {
        _pending.clear();
    }
}
