/*
 * Replacement for GeoTools' Transaction (working): AUTO_COMMIT, under which changes are saved at once.
 */
package org.geotools.data;

public interface Transaction
{
    Transaction AUTO_COMMIT = new Transaction()
    {
    };
}
