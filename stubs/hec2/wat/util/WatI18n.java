/*
 * Replacement for the host's text resources (working): the texts of WatI18n.properties beside this
 * class; a key without a text gives the key itself.
 */
package hec2.wat.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class WatI18n
{
    private static Properties _texts;

    private final String _text;

    private WatI18n(String text)
    {
        _text = text;
    }

    public static synchronized WatI18n getI18n(String key)
    {
        if(_texts == null)
        {
            _texts = new Properties();
            try(InputStream in = WatI18n.class.getResourceAsStream("WatI18n.properties"))
            {
                if(in != null)
                    _texts.load(in);
            }
            catch(IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        return new WatI18n(_texts.getProperty(key, key));
    }

    public String getText()
    {
        return _text;
    }
}
