/*
 * Replacement for the desktop framework's file manager (working): files, listing with a
 * WildCardFileFilter, and file listeners. While the system property "Codebase.MonitorFile" is
 * "true" (startApp sets it), a daemon thread checks the watched files every 500 ms and tells their
 * listeners when a file's last-modified time or length changes.
 */
package com.rma.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import rma.util.WildCardFileFilter;

public class FileManagerImpl
{
    private static final FileManagerImpl INSTANCE = new FileManagerImpl();
    private static final long POLL_MILLIS = 500;

    /** Watched files (by identity of the registered File) with their listeners and last state. */
    private final Map<File, Watch> _watches = new IdentityHashMap<>();
    private Thread _watcher;

    public static FileManagerImpl getFileManager()
    {
        return INSTANCE;
    }

    public RmaFile getFile(String path)
    {
        return new RmaFile(path);
    }

    public boolean fileExists(String path)
    {
        return new File(path).exists();
    }

    /**
     * Full paths of the entries of dir that the filter accepts.
     */
    public List<String> list(String dir, WildCardFileFilter filter)
    {
        return list(dir, filter, false);
    }

    /**
     * Full paths of the entries of dir that the filter accepts, in name order, and with recurse
     * those of its subdirectories too.
     */
    public List<String> list(String dir, WildCardFileFilter filter, boolean recurse)
    {
        List<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if(files == null)
            return paths;
        Arrays.sort(files);
        for(File f : files)
        {
            if(filter.accept(f))
                paths.add(f.getAbsolutePath());
            if(recurse && f.isDirectory())
                paths.addAll(list(f.getPath(), filter, true));
        }
        return paths;
    }

    public synchronized void addFileListener(File file, FileListener listener)
    {
        Watch watch = _watches.get(file);
        if(watch == null)
        {
            watch = new Watch(file);
            _watches.put(file, watch);
        }
        watch._listeners.add(listener);
        if(_watcher == null && Boolean.getBoolean("Codebase.MonitorFile"))
        {
            _watcher = new Thread(this::watch, "FileManager watcher");
            _watcher.setDaemon(true);
            _watcher.start();
        }
    }

    private void watch()
    {
        while(true)
        {
            try
            {
                Thread.sleep(POLL_MILLIS);
            }
            catch(InterruptedException e)
            {
                return;
            }
            List<File> files = new ArrayList<>();
            List<FileListener> listeners = new ArrayList<>();
            synchronized(this)
            {
                for(Watch w : _watches.values())
                {
                    if(w.update())
                    {
                        for(FileListener l : w._listeners)
                        {
                            files.add(w._file);
                            listeners.add(l);
                        }
                    }
                }
            }
            for(int i = 0; i < files.size(); i++)
            {
                try
                {
                    listeners.get(i).fileChanged(files.get(i));
                }
                catch(RuntimeException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class Watch
    {
        private final File _file;
        private final List<FileListener> _listeners = new ArrayList<>();
        private long _modified;
        private long _length;

        Watch(File file)
        {
            _file = file;
            _modified = file.lastModified();
            _length = file.length();
        }

        /** True when the file's last-modified time or length changed since the last check. */
        boolean update()
        {
            long modified = _file.lastModified();
            long length = _file.length();
            boolean changed = modified != _modified || length != _length;
            _modified = modified;
            _length = length;
            return changed;
        }
    }
}
