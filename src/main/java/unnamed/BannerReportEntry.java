package unnamed;

public class BannerReportEntry extends ReportEntry {

    public ToolBanner item;

    /**
     * License and child are taken from the banner, so banner must not be null.
     */
    public BannerReportEntry(String entry, int level, ToolBanner banner) {
        super(banner.license, banner.child, entry, level);
        this.item = banner;
    }

}
