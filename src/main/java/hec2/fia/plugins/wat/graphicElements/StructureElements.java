package hec2.fia.plugins.wat.graphicElements;

import hec.map.crs.CoordinateReferenceSystem;
import hec2.map.GraphicElement;
import rma.util.IntArray;

/**
 * The structures of an inventory as one map element: their ids and coordinates, the ones selected
 * on the map, and the coordinate system the coordinates are in.
 */
public class StructureElements extends GraphicElement
{
    private final long[] _ids;
    private final double[] _eastings;
    private final double[] _northings;
    private IntArray _selectedIndexes = new IntArray();
    private boolean _allowsEditing;
    private CoordinateReferenceSystem _crs;

    public StructureElements(long[] ids, double[] eastings, double[] northings)
    {
        _ids = ids;
        _eastings = eastings;
        _northings = northings;
    }

    public long[] getIds()
    {
        return _ids;
    }

    public double[] getEastings()
    {
        return _eastings;
    }

    public double[] getNorthings()
    {
        return _northings;
    }

    /**
     * The indexes, into the ids, of the structures selected on the map.
     */
    public IntArray getSelectedIndexes()
    {
        return _selectedIndexes;
    }

    public void setAllowsEditing(boolean allowsEditing)
    {
        _allowsEditing = allowsEditing;
    }

    public void setCoordinateReferenceSystem(CoordinateReferenceSystem crs)
    {
        _crs = crs;
    }
}
