package hec2.fia.plugins.wat.logger;

import com.rma.model.ComputeProgressListener;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Hands each log record to the compute's listener while the handler is on a logger: severe ones
 * as errors, warnings as warnings, the rest as messages.
 */
public class ComputeLoggerHandler extends Handler
{
    private final ComputeProgressListener _listener;

    public ComputeLoggerHandler(ComputeProgressListener listener)
    {
        _listener = listener;
        setFormatter(new SimpleFormatter());
    }

    @Override
    public void publish(LogRecord record)
    {
        if (!isLoggable(record))
        {
            return;
        }
        // formatMessage fills in the record's parameters, e.g. "{0}".
        String msg = getFormatter().formatMessage(record);
        int level = record.getLevel().intValue();
        if (level >= Level.SEVERE.intValue())
        {
            _listener.addErrorMessage(msg);
        }
        else if (level >= Level.WARNING.intValue())
        {
            _listener.addWarningMessage(msg);
        }
        else
        {
            _listener.addMessage(msg);
        }
    }

    @Override
    public void flush()
    {
    }

    @Override
    public void close()
    {
    }
}
