package hec2.fia.plugins.wat.server;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;
import com.linuxense.javadbf.DBFWriter;
import com.rma.io.DssFileManagerImpl;
import com.rma.model.ComputeProgressListener;

import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;
import hec2.plugin.DynamicLinkage;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.ComputeOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The compute jobs' input: a project (alternative Base, impact areas North and South, structures S1
 * and S2 in North and S3 outside both), the output records the engine would have written, the
 * host's model alternative, and a listener that records what it is told.
 */
final class ComputeFixture
{
    static final String FPART = "grp:FIA:Base";
    /** What the listeners were told, and the files they saw at their first message. */
    static final List<String> TOLD = new CopyOnWriteArrayList<>();
    static final List<String> SEEN = new CopyOnWriteArrayList<>();

    /** Writes <ws>/fia/Demo.prj and its managers; ic/Flood1 uses the depth grid grids/%FPART%/depth.tif. */
    static void project(Path ws, String kind) throws IOException
    {
        Path fia = ws.resolve("fia");
        write(fia.resolve("Demo.prj"), "name=Demo", "manager.1.type=hec2.fia.alternative.model.Alternative",
            "manager.1.name=Base", "manager.1.file=Base.falt", "manager.2.type=hec2.fia.model.ImpactAreaSetManager",
            "manager.2.name=Upper", "manager.2.file=Upper.fsys", "manager.3.type=hec2.fia.model.StructureManager",
            "manager.3.name=Inventory", "manager.3.file=inv.props");
        write(fia.resolve("Base.falt"), "name=Base", "impactAreaSet=Upper.fsys", "structureInventory=inv.props",
            "inundationConfiguration=ic/Flood1.props", "computeLifeLoss=true");
        write(fia.resolve("Upper.fsys"), "name=Upper", "impactArea.1.name=North", "impactArea.1.points=0 0;0 10;10 10;10 0;0 0",
            "impactArea.2.name=South", "impactArea.2.points=20 0;20 10;30 10;30 0;20 0");
        write(fia.resolve("inv.props"), "name=Inventory", "structures=structs.csv");
        write(fia.resolve("structs.csv"), "1,S1,5,5", "2,S2,8,2", "3,S3,50,50");
        write(fia.resolve("ic/Flood1.props"), "kind=" + kind, "name=Flood1", "grids=inundation");
        write(fia.resolve("ic/Flood1_model_linking.properties"), "Flow=RAS,Plan,FLOW,flow.dss,grp:RAS-Plan0",
            "Grid\\ From\\ File-Depth\\ (Max)=RAS,Plan,DEPTH,grids/%FPART%/depth.tif");
    }

    /** Places the output records of Base in <run>/Base: total damages S1 113, S2 224, S3 448. */
    static void records(Path run) throws IOException
    {
        write(run.resolve("Base/econResults.csv"), "StructureName,ImpactAreaName,Easting,Northing,StructureDamage,"
            + "ContentDamage,OtherDamage,CarDamage,WatersurfaceElevation,LifeLossEvacuatingOver65_TWO_PM,PopulationOver65_TWO_PM",
            "S1,North,5,5,100,10,1,2,101,0.5,3", "S2,North,8,2,200,20,0,4,102,0.25,5", "S3,,50,50,400,40,0,8,103,1,7");
    }

    /** The host's model alternative Base of simulation Sim; its input RAS-Plan0 is renamed RAS-Plan1. */
    static ModelAlternative alt(Path run, boolean frm, boolean firstTime, int position)
    {
        ComputeOptions o = new ComputeOptions();
        o.setRunDirectory(run.toString());
        o.setSimulationName("Sim");
        o.setDssFilename(run.resolve("out.dss").toString());
        o.setFpart(FPART);
        o.setRunTimeWindow(new RunTimeWindow(new HecTime("05Mar2021 12:0:0"), new HecTime("06Mar2021 12:0:0"),
            new HecTime("04Mar2021 12:0:0"), "1HOUR"));
        o.setFrmCompute(frm);
        o.setModelFirstTime(firstTime);
        o.setProgramModelPosition(position);
        ModelAlternative m = new ModelAlternative();
        m.setName("Base");
        m.setRunDirectory(run.toString());
        m.setFpart(FPART);
        m.setComputeOptions(o);
        m.setDynamicLinkages(List.of(new DynamicLinkage("RAS", "Plan0", "RAS", "Plan1")));
        return m;
    }

    static void write(Path file, String... lines) throws IOException
    {
        Files.createDirectories(file.getParent());
        Files.write(file, List.of(lines));
    }

    /** The y values of the DSS record //Base/<c>//<e>/<f>/. */
    static double[] dss(Path file, String c, String e, String f) throws IOException
    {
        return DssFileManagerImpl.getDssFileManager().read(file.toString(), "//Base/" + c + "//" + e + "/" + f + "/").yOrdinates[0];
    }

    /** A .dbf file of the columns: ID (N 8), the name column (C 64), the rest N 15.6. */
    static void dbf(Path file, String columns, Object[]... rows) throws IOException
    {
        String[] names = columns.split(",");
        DBFField[] fields = new DBFField[names.length];
        for(int i = 0; i < names.length; i++)
            fields[i] = i == 1 ? new DBFField(names[i], DBFDataType.CHARACTER, 64)
                : new DBFField(names[i], DBFDataType.NUMERIC, i == 0 ? 8 : 15, i == 0 ? 0 : 6);
        Files.createDirectories(file.getParent());
        try(OutputStream out = Files.newOutputStream(file); DBFWriter w = new DBFWriter(out))
        {
            w.setFields(fields);
            for(Object[] row : rows)
                w.addRecord(row);
        }
    }

    /** A column of a totals .dbf file by structure name. */
    static Map<String, Double> dbf(Path file, String column) throws IOException
    {
        Map<String, Double> values = new HashMap<>();
        try(DBFReader r = new DBFReader(Files.newInputStream(file)))
        {
            for(DBFRow row; (row = r.nextRow()) != null;)
                values.put(row.getString("STRUCTNAME"), row.getDouble(column));
        }
        return values;
    }

    /**
     * A host listener: it records what it is told; at its first message it notes the text of each
     * file ("missing" for none) and, if so made, cancels the compute as the host would.
     */
    static final class Recorder implements ComputeProgressListener, Serializable
    {
        private final boolean _cancel;
        private String[] _files;

        Recorder(boolean cancel, String... files)
        {
            _cancel = cancel;
            _files = files;
        }

        public void addMessage(String msg)
        {
            TOLD.add("message: " + msg);
            if(_files == null)
                return;
            try
            {
                for(String f : _files)
                    SEEN.add(Files.exists(Path.of(f)) ? Files.readString(Path.of(f)) : "missing");
                if(_cancel)
                    TOLD.add("cancel: " + RunningServer.server().cancelCompute());
                _files = null;
            }
            catch(Exception e)
            {
                throw new IllegalStateException(e);
            }
        }

        public void addWarningMessage(String msg)
        {
            TOLD.add("warning: " + msg);
        }

        public void addErrorMessage(String msg)
        {
            TOLD.add("error: " + msg);
        }

        public void addLogMessage(String msg)
        {
        }
    }
}
