/*
 * Builds a reduced list of the platform's charsets, keeping only names that start with IBM, ISO,
 * UTF or windows, and feeds it to a menu, a list preference and id lookups. The list is rebuilt on
 * every call from Charset.availableCharsets(), which is sorted by name. A list position used as a
 * menu item id therefore maps back to the same charset in getCharsetName.
 */
package cz.alvevo.cncdatatransfer;

import android.preference.ListPreference;
import android.view.Menu;
import android.view.MenuItem;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class CharsetList
{
    private static List<Charset> filteredCharsets()
    {
        // Copied into an ArrayList because the map returned by availableCharsets is unmodifiable,
        // so the iterator could not remove from its values view.
        List<Charset> charsets = new ArrayList<>(Charset.availableCharsets().values());
        ListIterator<Charset> iterator = charsets.listIterator();
        while(iterator.hasNext())
        {
            Charset charset = iterator.next();
            if(
                    !charset.name().startsWith("IBM")
                    && !charset.name().startsWith("ISO")
                    && !charset.name().startsWith("UTF")
                    && !charset.name().startsWith("windows")
                    )
            {
                iterator.remove();
            }
        }
        return charsets;
    }
    
    public static void addCharsetMenu(MenuItem item)
    {
        ListIterator<Charset> iterator = filteredCharsets().listIterator();
        while(iterator.hasNext())
        {
            // The list index becomes the menu item id, which getCharsetName later turns back into
            // a name.
            int i = iterator.nextIndex();
            Charset charset = iterator.next();
            item.getSubMenu().add(Menu.NONE, i, Menu.NONE, charset.name());
        }
    }
    
    public static String getCharsetName(int id)
    {
        List<Charset> charsets = filteredCharsets();
        try
        {
            // An id outside the list, such as -1 or the list size, throws and yields an empty
            // string.
            return charsets.get(id).name();
        }
        catch(Exception ex)
        {
        }
        return "";
    }
    
    public static void setupCharsetPreference(ListPreference lp, AppSettings as)
    {
        List<Charset> charsets = filteredCharsets();
        CharSequence[] entries = new CharSequence[charsets.size()];
        ListIterator<Charset> iterator = charsets.listIterator();
        while(iterator.hasNext())
        {
            int i = iterator.nextIndex();
            entries[i] = iterator.next().name();
        }
        lp.setEntries(entries);
        // Entries and stored values are the same charset names, so the preference saves the name
        // itself.
        lp.setEntryValues(entries);
        lp.setDefaultValue(as.viewSettings.getCharset());
        lp.setSummary(as.viewSettings.getCharset());
    }
}
