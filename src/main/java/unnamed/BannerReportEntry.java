package unnamed;

public class BannerReportEntry extends ReportEntry {

    public ToolBanner item;

    /**
     * License and child are taken from the banner, so tbd must not be null.
     */
    public BannerReportEntry(String entry, int level, ToolBanner tbd) {
        super(tbd.license, tbd.child, entry, level);
        this.item = tbd;
    }

}
