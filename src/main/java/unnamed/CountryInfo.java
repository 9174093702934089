/*
 * Holds a country name with its dialing code. Ordering compares names through a default-locale
 * collator, while equality needs the exact name and the same code.
 */
package unnamed;

import java.text.Collator;
import java.util.Locale;

public class CountryInfo implements Comparable {
    public final String country;
    public final int countryCode;

    private final Collator collator;

    public CountryInfo(String country, int countryCode) {
        this.collator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength ignores case and accent differences, so names that differ only in those
        // compare as 0, though equals still tells them apart.
        collator.setStrength(Collator.PRIMARY);

        this.country = country;
        this.countryCode = countryCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CountryInfo that = (CountryInfo) o;

        if (countryCode != that.countryCode) return false;
        if (country != null ? !country.equals(that.country) : that.country != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null name hashes as 0, so a null name with code 7 gives 31 * 0 + 7 = 7.
        int result = country != null ? country.hashCode() : 0;
        result = 31 * result + countryCode;
        return result;
    }

    @Override
    public String toString() {
        return country + " +" + countryCode;
    }

    public int compareName(CountryInfo another) {
        return collator.compare(country, another.country);
    }

    @Override
    public int compareTo(Object o) {
        // Raw Comparable: any argument that is not a CountryInfo throws ClassCastException.
        return compareName((CountryInfo) o);
    }
}
