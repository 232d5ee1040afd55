/*
 * Exercises the plugin server's output reports over RMI: which reports it lists for an
 * alternative, what each report command shows, and how displayOutput answers when the alternative,
 * run directory or output folder is missing. Before each test the fixture project is opened in a
 * fresh temporary folder. The display helper builds an output element whose name and command are
 * the same string. The shown helper returns the lines a report displayed under its title, and
 * every assertion compares against those lines.
 */
package hec2.fia.plugins.wat.server;

import static hec2.fia.plugins.wat.server.OutputFixture.alternative;
import static hec2.fia.plugins.wat.server.OutputFixture.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import hec2.fia.plugins.wat.graphicElements.StructureElements;
import hec2.map.GraphicElement;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.OutputElementImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutputReportsTest
{
    /**
     * JUnit gives each test its own empty folder, so an output folder exists only where a test
     * creates it.
     */
    @TempDir
    Path dir;

    /**
     * RunningServer starts the server once per JVM, so every test here talks to the same server
     * and must open its project first.
     */
    IFiaPluginServer server;

    @BeforeEach
    void open() throws Exception
    {
        server = RunningServer.server();
        OutputFixture.openProject(dir);
    }

    private boolean display(String command, ModelAlternative alt, GraphicElement ge) throws Exception
    {
        OutputElementImpl element = new OutputElementImpl(command, "FIA", command);
        element.setModelAlternative(alt);
        element.setGraphicElement(ge);
        // With no alternative the server is given an empty list of other alternatives; otherwise
        // it gets a one-element list holding the same alternative.
        return server.displayOutput(element, alt == null ? List.of() : List.of(alt));
    }

    private StructureElements selected(int... indexes) throws Exception
    {
        // Casts the first graphic element of Base; this throws if that element is not the
        // structure set.
        StructureElements se = (StructureElements) server.getGraphicElements(alternative(dir, "Base")).get(0);
        // Indexes are added to the element's own selection list, so the report sees exactly these
        // structures, for example 0 and 1 for S1 and S2.
        for(int i : indexes)
            se.getSelectedIndexes().add(i);
        return se;
    }

    @Test
    void theFiveReportsWithTheirCommands() throws Exception
    {
        // The order is part of the contract: each entry is the report's name, a colon, then its
        // command.
        assertEquals(List.of("Individual Structure Damage Report:IndividualStructureDamageReport",
                "Aggregated Consequence Report:AggregatedDamage", "Detailed Life Loss Report:LossOfLifeReport",
                "Critical Infrastructure Report:CriticalInfrastructure", "ECAM Report:ECAM"), server.getOutputReports(alternative(dir, "Base")).stream()
                .map(e -> ((OutputElementImpl) e).getName() + ":" + e.getCommand()).toList());
    }

    @Test
    void eachReportActionGetsTheAlternativeAndItsOutputFolder() throws Exception
    {
        ModelAlternative base = alternative(dir, "Base");
        // Only Base's output folder is created; Alt2's path is expected in the listing even though
        // that folder does not exist.
        String out = Files.createDirectories(dir.resolve("runs/a/b/c/d/fia/Base")).toString();
        // the element's alternative and the other alternative Alt2, each with its own folder
        List<String> both = List.of("Alternative: Base, output: " + out, "Alternative: Alt2, output: " + dir.resolve("runs/a/b/c/d/fia/Alt2"));
        List<String> one = List.of("Alternative: Base", "Output directory: " + out);
        Object[] reports = {"AggregatedDamage", "Aggregated Consequence Report", both,
            "IndividualStructureDamageReport", "Individual Structure Damage Report", both,
            "LossOfLifeReport", "Detailed Life Loss Report", both,
            "ECAM", "ECAM Report", one, "CriticalInfrastructure", "Critical Infrastructure Report", one};
        // The array holds triples of command, report title and expected lines, so the index steps
        // by three.
        for(int i = 0; i < reports.length; i += 3)
        {
            OutputElementImpl element = new OutputElementImpl((String) reports[i], "FIA", (String) reports[i]);
            element.setModelAlternative(base);
            // The element carries Base, while Alt2 arrives as the other alternative; only three of
            // the reports list both.
            assertEquals(true, server.displayOutput(element, List.of(alternative(dir, "Alt2"))));
            // The command is passed as the failure message, so a mismatch names the report.
            assertEquals(reports[i + 2], shown((String) reports[i + 1]), (String) reports[i]);
        }
        // A command the server does not know is answered with false.
        assertFalse(display("AEP Report", base, null));
    }

    @Test
    void errorAnswersOfEachReport() throws Exception
    {
        ModelAlternative unknown = alternative(dir, "Nope");
        ModelAlternative noRunDirectory = alternative(dir, "Base");
        noRunDirectory.setRunDirectory(null);
        // Base's output folder is never created in this test, so this alternative stands for the
        // missing-folder case.
        ModelAlternative noFolder = alternative(dir, "Base");
        // command, what it answers for an unknown alternative, no run directory, no output folder;
        // each posts an error, except where the missing folder is only printed (x)
        String[][] answers = {{"AggregatedDamage", "true", "true", "true"},
            {"IndividualStructureDamageReport", "true", "true", "false"},
            {"LossOfLifeReport", "true", "true", "false x"},
            {"ECAM", "true", "false", "false x"},
            {"CriticalInfrastructure", "true", "false", "true"}};
        for(String[] a : answers)
        {
            ModelAlternative[] alts = {unknown, noRunDirectory, noFolder};
            for(int i = 0; i < alts.length; i++)
            {
                // Naming the command and case index, as in "ECAM 1", pins a failure to one cell.
                String at = a[0] + " " + i;
                // Reads the Error title once and drops the result, so the check below looks only
                // at what this call shows.
                shown("Error");
                assertEquals(a[i + 1].startsWith("true"), display(a[0], alts[i], null), at);
                assertEquals(a[i + 1].endsWith("x"), shown("Error") == null, at);
            }
        }
        // the critical infrastructure report opens all the same on the missing folder
        assertEquals(List.of("Alternative: Base", "Output directory: " + dir.resolve("runs/a/b/c/d/fia/Base")),
                shown("Critical Infrastructure Report"));
    }

    @Test
    void eadAndWaterSurfaceShowEachSelectedStructureOverTheYears() throws Exception
    {
        // three levels above <run directory>/fia, and four above the run directory
        OutputFixture.totals(dir.resolve("runs/a/b/consequence/lifecycleCompute.dbf"),
                "S1 1000 200 50 99", "S3 3000 0 0 0");
        // S1's fourth value here feeds the expected 101.5 below, and S3's gives 103.2.
        OutputFixture.totals(dir.resolve("runs/consequence/simulationCompute.dbf"), "S1 7 7 7 1015", "S3 0 0 0 1032");
        assertEquals(true, display("EADReport", null, selected(0, 1)));
        // S2 has no row; S3 is not selected
        assertEquals(List.of("S1=125.0", "S2=0.0"), shown("Expected Annual Damage: Inventory"));
        assertEquals(true, display("WaterSurfaceElevReport", null, selected(0, 2)));
        assertEquals(List.of("S1=101.5", "S3=103.2"), shown("Water Surface Elevation: Inventory"));
        // A plain graphic element that is not a structure set gives false, and so does no element
        // at all.
        assertFalse(display("EADReport", null, new GraphicElement()));
        assertFalse(display("WaterSurfaceElevReport", null, null));
    }
}
