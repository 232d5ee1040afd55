/*
 * Stand-in for the application's reader of simulation output (plain): reads the CSV file
 * SimulationOutputFiles.ECON_RESULTS in the directory it is given, whose header names the
 * columns of SimulationOutputRecord; a directory without that file holds no records.
 */
package hec2.fia.simulation.computation.output;

import com.rma.io.RmaFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimulationOutputReader
{
    private final List<SimulationOutputRecord> _records = new ArrayList<>();

    public SimulationOutputReader(RmaFile directory) throws IOException
    {
        File file = new File(directory, SimulationOutputFiles.ECON_RESULTS);
        if(!file.exists())
            return;
        List<String> lines = Files.readAllLines(file.toPath());
        if(lines.isEmpty())
            return;
        String[] header = lines.get(0).split(",", -1);
        for(String line : lines.subList(1, lines.size()))
        {
            if(line.trim().isEmpty())
                continue;
            String[] cells = line.split(",", -1);
            Map<String, String> values = new HashMap<>();
            for(int i = 0; i < header.length && i < cells.length; i++)
                values.put(header[i].trim(), cells[i].trim());
            _records.add(new SimulationOutputRecord(values));
        }
    }

    public Iterator<SimulationOutputRecord> getIterator()
    {
        return _records.iterator();
    }
}
