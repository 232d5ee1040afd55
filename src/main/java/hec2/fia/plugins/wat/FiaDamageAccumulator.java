package hec2.fia.plugins.wat;

import com.rma.io.RmaFile;

import hec.model.DataStruct;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Sums the damages of a simulation's realizations into the simulation's totals.
 */
public class FiaDamageAccumulator
{
    /**
     * Rebuilds dir/consequence/simulationCompute.dbf as the per-structure sum of every
     * dir/<realization>/consequence/realizationCompute.dbf (realizations in name order).
     * @param dir the simulation directory
     * @throws IOException when dir is not a directory or the totals cannot be written
     */
    public static void resummarizeSimulationFromExistingRealizations(String dir) throws IOException
    {
        File[] realizations = new File(dir).listFiles(File::isDirectory);
        if(realizations == null)
        {
            throw new IOException("Not a directory: " + dir);
        }
        Arrays.sort(realizations);

        FiaOutputResultsDataList totals = new FiaOutputResultsDataList();
        totals.setFile(new RmaFile(dir + File.separator + "consequence" + File.separator + "simulationCompute.dbf"));
        for(File realization : realizations)
        {
            File file = new File(realization, "consequence" + File.separator + "realizationCompute.dbf");
            if(!file.isFile())
            {
                continue;
            }
            FiaOutputResultsDataList list = new FiaOutputResultsDataList();
            list.setFile(new RmaFile(file.getPath()));
            list.getDataStorage().init();
            for(DataStruct ds : list.getDataStorage().getObjectList(""))
            {
                add(totals, (FiaRealizationOutput) ds);
            }
            list.getDataStorage().workspaceClosing();
        }
        if(!totals.getDataStorage().save())
        {
            throw new IOException("Cannot write the simulation totals of " + dir);
        }
    }

    /**
     * Adds every value of the realization row, times wet and years included, to the structure's
     * total.
     */
    private static void add(FiaOutputResultsDataList totals, FiaRealizationOutput row)
    {
        FiaRealizationOutput total = totals.getStructureDamage(row.getName());
        if(total == null)
        {
            totals.addStructureDamage(row);
            return;
        }
        total.addStructureDamage(row.getStructureDamage());
        total.addContentDamage(row.getContentDamage());
        total.addOtherDamage(row.getOtherDamage());
        total.addCarDamage(row.getCarDamage());
        total.addWSE(row.getTotalWse());
        total.addLolDay(row.getLolDay());
        total.addLolNight(row.getLolNight());
        total.addNumberYears(row.getNumberYears());
        for(int i = 0; i < row.getNumberTimesWet(); i++)
        {
            total.addNumberTimesWet();
        }
        totals.storeStructureDamage(total);
    }
}
