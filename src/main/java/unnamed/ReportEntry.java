/*
 * Base holder for a report entry's license, child, entry text and level, all public and mutable.
 */
package unnamed;

public class ReportEntry {

    public String license;
    public String child;
    public String entry;
    public int level;

    public ReportEntry(String license, String child, String entry, int level) {
        this.license = license;
        this.child = child;
        this.entry = entry;
        this.level = level;
    }
}
