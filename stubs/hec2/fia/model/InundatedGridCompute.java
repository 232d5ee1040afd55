/*
 * Stand-in for the application's inundated-grid compute (plain): holds the structure query it is
 * given.
 */
package hec2.fia.model;

public class InundatedGridCompute extends Compute
{
    /**
     * Chooses the structures of a compute.
     */
    public interface StructureQuery
    {
        String createQuery(Simulation simulation, FiaAlternative alternative);
    }

    private StructureQuery _structureQuery;

    public void setStructureQuery(StructureQuery query)
    {
        _structureQuery = query;
    }

    public StructureQuery getStructureQuery()
    {
        return _structureQuery;
    }
}
