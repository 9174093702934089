/*
 * Report entry with no extra data beyond the base fields.
 */
package unnamed;

public class SimpleReportEntry extends ReportEntry {

    public SimpleReportEntry(String license, String child, String entry, int level) {
        super(license, child, entry, level);
    }
}
