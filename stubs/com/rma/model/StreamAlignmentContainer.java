/*
 * Stand-in for the framework's stream alignment holder (plain): the project's stream alignment
 * file and its lines, read again by reload().
 */
package com.rma.model;

import com.rma.io.RmaFile;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StreamAlignmentContainer
{
    private final RmaFile _file;
    private List<String> _lines = new ArrayList<>();

    public StreamAlignmentContainer(RmaFile file)
    {
        _file = file;
        reload();
    }

    public RmaFile getFile()
    {
        return _file;
    }

    public void reload()
    {
        try
        {
            _lines = Files.readAllLines(_file.toPath());
        }
        catch(IOException e)
        {
            _lines = new ArrayList<>();
        }
    }

    public List<String> getLines()
    {
        return _lines;
    }
}
