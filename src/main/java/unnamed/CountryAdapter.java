/*
 * List adapter of countries that supports fast-scroll sections keyed by the first letter of each
 * name, upper-cased in the default locale. addCountries appends the entries, records where each
 * letter first appears and rebuilds the title array. getPositionForSection maps a section index
 * back to a list position.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends ArrayAdapter<CountryInfo> implements SectionIndexer {
    /**
     * Insertion order keeps titles in first-seen order, e.g. Albania, Algeria, Brazil give A at 0
     * and B at 2.
     */
    private final HashMap<String, Integer> sectionIndex = new LinkedHashMap<>();

    private String[] sectionTitles;

    public CountryAdapter(Context context) {
        super(context, DigitsR.layout.dgts__country_row, android.R.id.text1);
    }

    public void addCountries(List<CountryInfo> countries) {
        int pos = 0;
        for (CountryInfo c : countries) {
            // Each name must be non-null and non-empty, or this line throws.
            final String title = c.country.substring(0, 1).toUpperCase(Locale.getDefault());
            if (!sectionIndex.containsKey(title)) {
                sectionIndex.put(title, pos);
            }
            pos++;
            add(c);
        }

        sectionTitles = new String[sectionIndex.size()];
        sectionIndex.keySet().toArray(sectionTitles);
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int i) {
        if (sectionTitles != null) {
            // Out-of-range indexes clamp: with titles A and B, index 5 maps to B and returns 2,
            // while index 0 or below returns 0.
            return (i > 0) ? sectionIndex.get(
                    sectionTitles[(i >= sectionTitles.length) ? sectionTitles.length - 1 : i])
                    : 0;
        } else {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }
}
