/*
 * Replacement for the desktop framework's wildcard file filter (working): '*' matches any run of
 * characters and '?' one character, ignoring case. Directories are accepted whatever their name
 * while setAcceptDirectories is true (the default), and never otherwise.
 */
package rma.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class WildCardFileFilter implements FileFilter
{
    private final Pattern _pattern;
    private boolean _acceptDirectories = true;

    public WildCardFileFilter(String wildCard)
    {
        StringBuilder regex = new StringBuilder();
        for(char c : wildCard.toCharArray())
        {
            if(c == '*')
                regex.append(".*");
            else if(c == '?')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        _pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    public void setAcceptDirectories(boolean accept)
    {
        _acceptDirectories = accept;
    }

    @Override
    public boolean accept(File file)
    {
        if(file.isDirectory())
            return _acceptDirectories;
        return _pattern.matcher(file.getName()).matches();
    }
}
