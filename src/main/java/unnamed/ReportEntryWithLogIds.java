/*
 * Report entry that also collects log ids in a list, with a copy method that does not share that
 * list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ReportEntryWithLogIds extends ReportEntry {

    public List<String> logIds = new ArrayList<>();

    public ReportEntryWithLogIds(String license, String child, String entry, int level) {
        super(license, child, entry, level);
    }

    public ReportEntryWithLogIds(String license, String child, String entry, int level, String logId) {
        super(license, child, entry, level);
        logIds.add(logId);
    }

    public void addLogId(String logId) {
        logIds.add(logId);
    }

    /**
     * The copy gets its own list, so addLogId on either object leaves the other unchanged; the id
     * strings themselves are shared.
     */
    public ReportEntryWithLogIds copy() {
        ReportEntryWithLogIds re = new ReportEntryWithLogIds(license, child, entry, level);
        re.logIds.addAll(logIds);
        return re;
    }
}
