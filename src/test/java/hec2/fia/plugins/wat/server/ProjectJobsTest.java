/*
 * Tests the project-level jobs the server does over RMI against project files written by hand into
 * a temporary folder: creating, opening, closing and saving projects, keeping maps, deciding
 * whether a compute is needed, importing a watershed and reloading a changed stream alignment.
 * Project, alternative and impact area files are properties text, so write creates parent folders
 * before writing and read loads a file back as Properties. Every test shares the single server
 * started by RunningServer, so each one opens its own project before relying on project state.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rma.model.Project;
import com.rma.model.StreamAlignmentContainer;

import hec.heclib.util.HecTime;
import hec2.plugin.model.ModelAlternative;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectJobsTest
{
    @TempDir
    Path dir;

    private static Path write(Path file, String text) throws IOException
    {
        Files.createDirectories(file.getParent());
        // Files.writeString returns the path it was given, so callers can chain on the written
        // file.
        return Files.writeString(file, text);
    }

    private static Properties read(Path file) throws IOException
    {
        Properties p = new Properties();
        try(Reader r = Files.newBufferedReader(file))
        {
            p.load(r);
        }
        return p;
    }

    private static List<String> names(List<ModelAlternative> alts)
    {
        return alts.stream().map(ModelAlternative::getName).collect(Collectors.toList());
    }

    /**
     * The hand-made project <dir>/fia/Demo.prj with the alternative Base, opened through the server.
     */
    private Path openDemo(String extra) throws Exception
    {
        write(dir.resolve("fia/Base.falt"), "name=Base\n");
        // The extra text is appended as further project properties, for example a streamAlignment
        // entry.
        Path prj = write(dir.resolve("fia/Demo.prj"), "name=Demo\nmanager.1.type=hec2.fia.alternative.model.Alternative\n"
            + "manager.1.name=Base\nmanager.1.file=Base.falt\n" + extra);
        // Opening must succeed, or later assertions would run against whatever project another
        // test left current.
        assertTrue(RunningServer.server().openProject("Demo", dir.toString()));
        return prj;
    }

    @Test
    void createProjectRegistersTheAlternativesAndOneImpactAreaSetPerName() throws Exception
    {
        write(dir.resolve("fia/A.falt"), "name=A\ndescription=first\n");
        write(dir.resolve("fia/B.falt"), "name=B\n");
        write(dir.resolve("fia/Up.fsys"), "name=Upper\nimpactArea.1.name=North\nimpactArea.1.points=0 0;0 10;10 10;0 0\n");
        // A second impact area set named Upper is expected to be left out, so only Up.fsys is
        // registered.
        write(dir.resolve("fia/Up2.fsys"), "name=Upper\n");
        IFiaPluginServer server = RunningServer.server();
        assertTrue(server.createProject("New", dir.toString(), 0, 0));

        Properties prj = read(dir.resolve("fia/New.prj"));
        List<String> managers = new ArrayList<>();
        // Manager entries are numbered from 1, and the loop stops at the first missing number.
        for(int i = 1; prj.getProperty("manager." + i + ".name") != null; i++)
            managers.add(prj.getProperty("manager." + i + ".name") + "=" + prj.getProperty("manager." + i + ".file"));
        // The impact area set comes before the alternatives in the written project.
        assertEquals(List.of("Upper=Up.fsys", "A=A.falt", "B=B.falt"), managers);
        List<ModelAlternative> alts = server.getModelAlternatives("New");
        assertEquals(List.of("A", "B"), names(alts));
        assertEquals("first", alts.get(0).getDescription());
        // The filename is the alternative file's full path inside the project folder.
        assertEquals(dir.resolve("fia/A.falt").toString(), alts.get(0).getFilename());
        assertEquals("FIA", alts.get(1).getProgram());
    }

    @Test
    void openProjectMakesTheProjectCurrent() throws Exception
    {
        Path prj = openDemo("");
        IFiaPluginServer server = RunningServer.server();
        assertEquals("Demo", server.getProjectName());
        assertEquals(prj.toString(), server.getProjectFile());
        // Built by string concatenation, so this expectation assumes '/' as the path separator.
        assertEquals(dir + "/fia/", server.getDirectory());
        assertEquals(List.of("Base"), names(server.getModelAlternatives("Demo")));
    }

    @Test
    void withoutAnOpenProjectNothingIsOpenedListedOrSaved() throws Exception
    {
        IFiaPluginServer server = RunningServer.server();
        // A folder with no project in it cannot be opened.
        assertFalse(server.openProject("None", dir.resolve("none").toString()));
        openDemo("");
        server.closeProject();
        assertNull(server.getProjectName());
        // After closing, the project name no longer resolves, so the list is empty rather than an
        // error.
        assertEquals(List.of(), server.getModelAlternatives("Demo"));
        assertFalse(server.saveProject());
    }

    @Test
    void mapsJoinAndLeaveTheSavedProjectWhereTheirFileExists() throws Exception
    {
        Path prj = openDemo("");
        IFiaPluginServer server = RunningServer.server();
        Path map = write(dir.resolve("roads.shp"), "");
        server.addMap(map.toString());
        // This file is never written, so the map should be dropped when the project is saved.
        server.addMap(dir.resolve("missing.shp").toString());
        assertTrue(server.saveProject());
        assertEquals(map.toString(), read(prj).getProperty("map.1.file"));
        // Only the existing map is saved, so there is no second entry.
        assertNull(read(prj).getProperty("map.2.file"));

        server.removeMap(map.toString());
        assertTrue(server.saveProject());
        // Once removed, the map is gone from the saved file.
        assertNull(read(prj).getProperty("map.1.file"));
    }

    @Test
    void needToComputeOnlyWhereTheAlternativeChangedAfterTheLastCompute() throws Exception
    {
        openDemo("");
        // The alternative file is stamped at 14:07:09 local time on 5 March 2021, in epoch
        // milliseconds.
        long modified = LocalDateTime.of(2021, 3, 5, 14, 7, 9).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertTrue(dir.resolve("fia/Base.falt").toFile().setLastModified(modified));
        // Only the name is set; the alternative is found by that name in the open project.
        ModelAlternative alt = new ModelAlternative();
        alt.setName("Base");
        IFiaPluginServer server = RunningServer.server();
        // A last compute at 14:07:08 is one second before the file changed, so a compute is
        // needed; at exactly 14:07:09 it is not.
        assertTrue(server.needToCompute(alt, new HecTime("05Mar2021 14:7:8")));
        assertFalse(server.needToCompute(alt, new HecTime("05Mar2021 14:7:9")));
    }

    @Test
    void needToComputeWhereItCannotTell() throws Exception
    {
        openDemo("");
        IFiaPluginServer server = RunningServer.server();
        HecTime later = new HecTime("01Jan2100 12:0:0");
        ModelAlternative alt = new ModelAlternative();
        alt.setName("Base");
        // With a last compute far in the future, an unchanged alternative needs no compute.
        assertFalse(server.needToCompute(alt, later));
        // Without a last compute time the server asks for one.
        assertTrue(server.needToCompute(alt, null));
        alt.setRunDirectory(dir.resolve("missing").toString());
        // A run directory that does not exist, or a name the project lacks, also forces a compute.
        assertTrue(server.needToCompute(alt, later));
        alt.setRunDirectory(dir.toString());
        alt.setName("Other");
        assertTrue(server.needToCompute(alt, later));
    }

    @Test
    void importWatershedReplacesTheFolderAndReopensItUnderTheProjectsName() throws Exception
    {
        Path prj = openDemo("");
        Path src = dir.resolve("src");
        write(src.resolve("Source.prj"), "name=Source\nmanager.1.type=hec2.fia.alternative.model.Alternative\n"
            + "manager.1.name=Imported\nmanager.1.file=Imported.falt\n");
        write(src.resolve("Imported.falt"), "name=Imported\n");
        write(src.resolve("Source.log"), "");
        write(src.resolve("Source.projection"), "");
        IFiaPluginServer server = RunningServer.server();
        // The source's files are copied into the project folder, and Base.falt must be gone
        // afterwards.
        assertTrue(server.importWatershed(src.toFile(), prj.getParent().toFile()));

        // Files named after the source project take the current project's name; other files keep
        // theirs.
        assertEquals(Set.of("Demo.prj", "Demo.log", "Demo.projection", "Imported.falt"),
            Set.of(prj.getParent().toFile().list()));
        assertEquals("Demo", read(prj).getProperty("name"));
        assertEquals("Demo", server.getProjectName());
        assertEquals(List.of("Imported"), names(server.getModelAlternatives("Demo")));
    }

    @Test
    void importWatershedThatCannotCopyThrowsARemoteException() throws Exception
    {
        openDemo("");
        Path src = write(dir.resolve("src/Source.prj"), "name=Source\n").getParent();
        // A plain file stands where a folder must be created, so the copy cannot succeed.
        Path notAFolder = write(dir.resolve("plain"), "");
        assertThrows(RemoteException.class,
            () -> RunningServer.server().importWatershed(src.toFile(), notAFolder.resolve("fia").toFile()));
    }

    @Test
    void aChangedStreamAlignmentIsReloaded() throws Exception
    {
        Path align = write(dir.resolve("fia/align.txt"), "one\n");
        openDemo("streamAlignment=align.txt\n");
        StreamAlignmentContainer sac = Project.getCurrentProject().getStreamAlignment();
        Files.writeString(align, "one\ntwo\n");
        // The reload is not immediate, so the test polls up to 50 times at 100 ms, about five
        // seconds, for the second line.
        for(int i = 0; i < 50 && sac.getLines().size() < 2; i++)
            Thread.sleep(100);
        assertEquals(List.of("one", "two"), sac.getLines());
    }
}
