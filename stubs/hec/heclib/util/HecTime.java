/*
 * Replacement for the DSS library's time (working): a time to the second, read from and shown as
 * "ddMMMyyyy k:m:s" text (e.g. "05Mar2021 14:7:9"), the form that FiaPluginServer.needToCompute
 * formats. Month names are read in the default locale, or else in English.
 */
package hec.heclib.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HecTime implements Serializable
{
    private static final String PATTERN = "ddMMMyyyy k:m:s";

    private final long _millis;

    public HecTime(String text)
    {
        _millis = parse(text).getTime();
    }

    public boolean greaterThan(HecTime other)
    {
        return _millis > other._millis;
    }

    public int year()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(_millis);
        return cal.get(Calendar.YEAR);
    }

    @Override
    public String toString()
    {
        return new SimpleDateFormat(PATTERN).format(new Date(_millis));
    }

    private static Date parse(String text)
    {
        try
        {
            return new SimpleDateFormat(PATTERN).parse(text);
        }
        catch(ParseException e)
        {
            try
            {
                return new SimpleDateFormat(PATTERN, Locale.ENGLISH).parse(text);
            }
            catch(ParseException e2)
            {
                throw new IllegalArgumentException("Not a time of the form " + PATTERN + ": " + text);
            }
        }
    }
}
