/*
 * Tests how the server reports and accepts model links for an alternative's inputs and outputs.
 * project writes a Demo project whose Base alternative has an inundation configuration of the
 * given kind, plus cross sections and computation points as shapefiles with .dbf tables and
 * warning rules in a CSV. get and set go through getDataLocations and setDataLocations, using the
 * PluginClient line format. The tests then read back the locations, the rewritten .dbf (read with
 * javadbf), the model linking properties and the warning rules to see where each link ends up.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;

import hec2.model.DataLocation;
import hec2.plugin.lang.ModelLinkingException;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.client.PluginClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelLinkingTest
{
    @TempDir
    Path dir;

    private IFiaPluginServer server;
    private ModelAlternative alt;
    private Path fia;

    /**
     * Project Demo with alternative Base, whose inundation configuration ic/Flood1.ic is of the
     * given kind; cross sections maps/xs.shp (XS1, XS2), computation points maps/points.shp (P1, P2),
     * and warning rules of Flood1 on XS1 and XS2 and on XS9 (not in the shapefile) and XS2.
     */
    private void project(String kind) throws Exception
    {
        // toRealPath resolves any symbolic links in the temporary folder, so expected absolute
        // paths match the ones the server builds.
        fia = dir.toRealPath().resolve("fia");
        Files.createDirectories(fia.resolve("ic"));
        Files.createDirectories(fia.resolve("maps"));
        write("Demo.prj", "name=Demo", manager(1, "hec2.fia.alternative.model.Alternative", "Base", "Base.falt"),
            manager(2, "hec2.fia.watershedconfiguration.model.WatershedConfiguration", "Watershed", "Watershed.wc"),
            manager(3, "hec2.fia.xsection.model.XSectionManager", "River XS", "River_XS.xs"),
            manager(4, "hec2.fia.warningissuance.model.WarningIssuanceManager", "Warnings", "Warnings.wi"));
        write("Base.falt", "name=Base", "inundationConfiguration=ic/Flood1.ic", "warningIssuance=Warnings.wi");
        // kind selects the configuration type; the tests use gridsCrossSections, ccp and grids.
        write("ic/Flood1.ic", "kind=" + kind, "name=Flood1", "watershedConfiguration=../Watershed.wc", "ePart=1HOUR",
            "grids=inundation");
        write("Watershed.wc", "name=Watershed", "crossSectionsName=River XS", "crossSections=River_XS.xs",
            "computationPoints=maps/points.shp");
        write("River_XS.xs", "name=River XS", "shapeFile=maps/xs.shp");
        write("Warnings.wi", "name=Warnings", "warningRules=Warnings.csv");
        // Rows cover both of Flood1's rules, a rule of another configuration (Flood2), and a
        // location absent from the shapefile (XS9).
        write("Warnings.csv", "rule,configuration,item,location,apart,bpart,cpart", "Evacuate,Flood1,0,XS1,OLD,OLD,OLD",
            "Evacuate,Flood1,0,XS2,OLD,OLD,OLD", "Other,Flood2,0,XS1,OLD,OLD,OLD", "Gauge,Flood1,0,XS9,OLD,OLD,OLD",
            "Gauge,Flood1,0,XS2,OLD,OLD,OLD");
        shapefile("xs", "XS1", "XS2");
        shapefile("points", "P1", "P2");
        server = RunningServer.server();
        assertTrue(server.openProject("Demo", dir.toString()));
        alt = new ModelAlternative();
        alt.setName("Base");
    }

    private static String manager(int n, String type, String name, String file)
    {
        // Gives the three manager lines for manager n, joined by newlines but without a final one;
        // write then adds a line break between arguments.
        return "manager." + n + ".type=" + type + "\nmanager." + n + ".name=" + name + "\nmanager." + n + ".file=" + file;
    }

    private void write(String file, String... lines) throws Exception
    {
        // Each argument becomes one line of the file.
        Files.write(fia.resolve(file), List.of(lines));
    }

    /** maps/<name>.shp (empty: no geometry is read) and its .dbf, one row per location. */
    private void shapefile(String name, String... locations) throws Exception
    {
        // Only the file's existence matters: deleting it hides the cross-section locations.
        Files.createFile(fia.resolve("maps/" + name + ".shp"));
        try(OutputStream out = new FileOutputStream(fia.resolve("maps/" + name + ".dbf").toFile()))
        {
            DBFWriter writer = new DBFWriter(out);
            // These widths are the starting lengths; setDataLocations widens a field when a new
            // part is longer, for example APART from 6 to 12 for RIVER_LONGER.
            writer.setFields(new DBFField[] { field("LOCATION", 10), field("APART", 6), field("BPART", 6),
                field("CPART", 6), field("PARAMETER", 10) });
            for(String location : locations)
                writer.addRecord(new Object[] { location, "RIVER", location, "FLOW", "Flow" });
            writer.close();
        }
    }

    private static DBFField field(String name, int length)
    {
        return new DBFField(name, DBFDataType.CHARACTER, length);
    }

    private List<String> get(int direction) throws Exception
    {
        List<String> lines = new ArrayList<>();
        for(DataLocation dl : server.getDataLocations(alt, direction))
            lines.add(PluginClient.line(dl) + (dl.getDssPath() != null ? " " + dl.getDssPath() : ""));
        return lines;
    }

    private boolean set(String... lines) throws Exception
    {
        Path file = dir.resolve("locations.txt");
        Files.write(file, List.of(lines));
        // The lines are parsed back into DataLocations by PluginClient, in the same format get
        // prints.
        return server.setDataLocations(alt, PluginClient.dataLocations(file.toString()));
    }

    /** The dbf's fields as NAME(length) and its rows, read with javadbf. */
    private List<String> dbf(String name) throws Exception
    {
        List<String> rows = new ArrayList<>();
        try(InputStream in = new FileInputStream(fia.resolve("maps/" + name + ".dbf").toFile()))
        {
            DBFReader reader = new DBFReader(in);
            StringBuilder fields = new StringBuilder();
            for(int i = 0; i < reader.getFieldCount(); i++)
                fields.append(reader.getField(i).getName()).append('(').append(reader.getField(i).getLength()).append(") ");
            rows.add(fields.toString().trim());
            Object[] row;
            while((row = reader.nextRecord()) != null)
                rows.add(String.join(",", List.of(row).stream().map(String::valueOf).toList()));
        }
        return rows;
    }

    @Test
    void getDataLocationsGivesInputsWithTheirLinksAndTheOutput() throws Exception
    {
        project("gridsCrossSections");
        // Keys escape spaces as the properties format needs. XS1 has no entry, so it comes back
        // with only its name and parameter.
        write("ic/Flood1_model_linking.properties", "Grid\\ From\\ File-Depth\\ (Max)=1,RAS,Depth,runs/depth.tif,Depth (Max)",
            "XS2=2,RAS,XS2 out,Flow,RUN1");
        // The grid's relative runs/depth.tif comes back resolved against the fia folder. XS2's
        // path joins RIVER/XS2/FLOW from the .dbf, an empty D part, the configuration's E part
        // 1HOUR and the linked F part RUN1.
        assertEquals(List.of("Grid From File,Depth (Max),1,RAS,Depth,Depth (Max)," + fia.resolve("runs/depth.tif"),
            "XS1,Flow", "XS2,Flow,2,RAS,XS2 out,Flow,/RIVER/XS2/FLOW//1HOUR/RUN1/"), get(0));
        // Direction 1 gives the single output location, Total Damage, with its DSS path.
        assertEquals(List.of("Total Damage,Currency //Base/StructureId-Damage//Total Damage/C00000:sim:alt:FIA-Base/"), get(1));

        // a missing cross-section shapefile leaves its locations out
        Files.delete(fia.resolve("maps/xs.shp"));
        // Only the grid location is left.
        assertEquals(1, get(0).size());
        // null and unknown alternatives
        assertTrue(server.getDataLocations(null, 0).isEmpty());
        alt.setName("Unknown");
        assertTrue(server.getDataLocations(alt, 0).isEmpty());
    }

    @Test
    void setDataLocationsLinksComeBackAndReachShapefileAndWarningRules() throws Exception
    {
        project("gridsCrossSections");
        String grid = "Grid From File,Depth (Max),1,RAS,Depth,Depth (Max)," + fia.resolve("runs/depth.tif");
        // XS1's path has a D part date, and A and C parts longer than the six-character .dbf
        // fields.
        assertTrue(set(grid, "XS1,Flow,2,RAS,XS1 out,Flow,/RIVER_LONGER/XS1/FLOW-LONG/01JAN2020/15MIN/RUN1/", "XS2,Flow"));

        // The D part is dropped on the way back (01JAN2020 becomes empty), while E part 15MIN and
        // F part RUN1 stay.
        assertEquals(List.of(grid, "XS1,Flow,2,RAS,XS1 out,Flow,/RIVER_LONGER/XS1/FLOW-LONG//15MIN/RUN1/", "XS2,Flow"), get(0));
        // APART grows from 6 to 12 and CPART from 6 to 9 to fit RIVER_LONGER and FLOW-LONG; XS2's
        // row keeps its parts.
        assertEquals(List.of("LOCATION(10) APART(12) BPART(6) CPART(9) PARAMETER(10)",
            "XS1,RIVER_LONGER,XS1,FLOW-LONG,Flow", "XS2,RIVER,XS2,FLOW,Flow"), dbf("xs"));
        assertTrue(Files.exists(fia.resolve("maps/xs.shp")));
        assertTrue(Files.readString(fia.resolve("ic/Flood1_model_linking.properties")).contains("runs/depth.tif"));
        // Flood1 rows on XS1 and XS2 take the parts now in the .dbf. The Flood2 row and the XS9
        // row, whose location is not in the shapefile, keep OLD.
        assertEquals(List.of("rule,configuration,item,location,apart,bpart,cpart", "Evacuate,Flood1,0,XS1,RIVER_LONGER,XS1,FLOW-LONG",
            "Evacuate,Flood1,0,XS2,RIVER,XS2,FLOW", "Other,Flood2,0,XS1,OLD,OLD,OLD", "Gauge,Flood1,0,XS9,OLD,OLD,OLD",
            "Gauge,Flood1,0,XS2,RIVER,XS2,FLOW"), Files.readAllLines(fia.resolve("Warnings.csv")));
    }

    @Test
    void computationPointsAreLinkedByPosition() throws Exception
    {
        project("ccp");
        // The location name first matches no point, yet the link lands on P1, the first point, as
        // the test name says points are linked by position.
        assertTrue(set("first,Flow,0,RAS,P out,Stage,/R/P1/STAGE/01JAN2020/1DAY/RUN2/"));
        // The parameter comes back as STAGE, taken from the path's C part, and the D part is
        // cleared as for cross sections.
        assertEquals(List.of("P1,Flow,0,RAS,P out,STAGE,/R/P1/STAGE//1DAY/RUN2/", "P2,Flow"), get(0));
        // P1's row takes R, P1 and STAGE; no part exceeds six characters, so the widths stay the
        // same.
        assertEquals(List.of("LOCATION(10) APART(6) BPART(6) CPART(6) PARAMETER(10)", "P1,R,P1,STAGE,Flow",
            "P2,RIVER,P2,FLOW,Flow"), dbf("points"));
    }

    @Test
    void gridsConfigurationTakesOnlyFileLinks() throws Exception
    {
        project("grids");
        // A grids configuration accepts only links to files, so a link with a DSS path throws, and
        // no linking properties file is written.
        assertThrows(ModelLinkingException.class, () -> set("Grid From File,Depth (Max),0,RAS,XS1,Flow,/A/B/C/D/E/F/"));
        assertFalse(Files.exists(fia.resolve("ic/Flood1_model_linking.properties")));
    }
}
