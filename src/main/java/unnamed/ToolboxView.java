/*
 * Base FrameLayout for a toolbox topic panel. create picks a subclass from the topic's viewType,
 * bindTopic stores the topic and counts its items, and a view with no items is returned as null.
 * Item clicks go to the ToolEventBus as ToolTopicClickEvents tagged with entry and level. A banner
 * bound to a topic instead uploads a report and opens the "more" screen one level deeper through
 * MoreLauncher. Unknown types or bindings throw only when Logger is enabled and are otherwise
 * ignored.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ToolboxView extends FrameLayout {

    /**
     * Values returned by getViewType, which launchMore uses to choose between the banner and topic
     * "more" screens.
     */
    public static int TYPE_ITEMS = 1;
    public static int TYPE_GOLD = 2;
    public static int TYPE_BANNER = 3;

    /**
     * notifyClick calls this directly, so a click before setClickHandler throws
     * NullPointerException.
     */
    private ToolEventBus clickHandler;

    protected String entry;
    protected int level;

    protected Context context;

    protected ToolTopic topic;

    public ToolboxView(Context context) {
        super(context);
        this.context = context;

        // getViewType runs inside this constructor before subclass fields are initialized, so
        // overrides must return a constant. TopicItemsView gets the entry "view_1".
        entry = "view_" + getViewType();
        level = 1;
    }

    public void setEntryAndLevel(String entry, int level) {
        this.entry = entry;
        this.level = level;
    }

    public void setClickHandler(ToolEventBus handler) {
        this.clickHandler = handler;
    }

    protected void notifyClick(ToolTopic topic, ListItem item) {
        clickHandler.post(new ToolTopicClickEvent(entry, level, item));
    }

    /**
     * A binding with tool data posts a click only if isValid; otherwise, if it has a topic, a
     * BannerReportEntry is uploaded and that topic's "more" screen opens. Tool data is checked
     * first, so it wins when a binding has both.
     */
    protected void clickBanner(ToolTopic topic, ToolBanner binding) {
        if (binding.hasToolData()) {
            if (binding.isValid()) {
                notifyClick(topic, binding.toolData);
            } else if (Logger.isEnabled()) {
                throw new IllegalStateException("Doesn't bind data: " + binding.name);
            }
        } else if (binding.hasTopic()) {
            ReportUploader.upload(context, new BannerReportEntry(entry, level, binding));

            launchMore(binding.topic);
        } else if (Logger.isEnabled()) {
            throw new IllegalStateException("Unkonwn bind type: " + binding.type);
        }
    }

    /**
     * The opened screen gets level + 1, e.g. a view at level 1 opens level 2. Any other type
     * launches nothing.
     */
    protected void launchMore(ToolTopic topic) {
        int type = getViewType();
        if (type == TYPE_BANNER) {
            MoreLauncher.openMoreBanner(context, topic, entry, level + 1);
        } else if (type == TYPE_ITEMS || type == TYPE_GOLD) {
            MoreLauncher.openMoreTopic(context, topic, entry, level + 1);
        }
    }

    /**
     * List types count items and "banner" counts bannerItems. Any other viewType gives 0, or
     * throws when Logger is enabled. Subclasses call this first and then refine the count.
     */
    public int bindTopic(ToolTopic topic) {
        this.topic = topic;

        int count = 0;
        String viewType = topic.viewType;
        if ("gold".equals(viewType) || "horizontal".equals(viewType) || "vertical".equals(viewType)) {
            count = topic.items.size();
        } else if ("banner".equals(viewType)) {
            count = topic.bannerItems.size();
        } else if (Logger.isEnabled()) {
            throw new IllegalArgumentException("Unsupported view type: " + viewType);
        }
        return count;
    }

    public ToolTopic getTopic() {
        return topic;
    }

    public abstract int getViewType();

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * "gold", "horizontal" and "vertical" all map to TopicItemsView. The view is bound at once and
     * returned only if bindTopic reports at least one item, so callers must handle null.
     */
    public static ToolboxView create(Context context, ToolTopic topic) {
        ToolboxView view = null;

        String viewType = topic.viewType;
        if ("gold".equals(viewType)) {
            view = new TopicItemsView(context);
        } else if ("banner".equals(viewType)) {
            view = new ToolBannerView(context);
        } else if ("horizontal".equals(viewType) || "vertical".equals(viewType)) {
            view = new TopicItemsView(context);
        } else if (Logger.isEnabled()) {
            throw new IllegalArgumentException("Unsupported view type: " + viewType);
        }

        if (view != null) {
            int itemCount = view.bindTopic(topic);

            if (itemCount <= 0) {
                view = null;
            }
        }

        return view;
    }

    /**
     * Keeps, in order, only the items whose package is not installed, and builds a new list
     * instead of changing the input.
     */
    public static List<ListItem> filterInstalled(Context context, List<ListItem> items) {
        List<ListItem> result = new ArrayList<ListItem>();
        for (ListItem item : items) {
            if (!PackageUtils.isInstalled(context, item.packageName)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * A valid tool-data binding is kept only if its package is not installed. Any other binding is
     * kept only if it has a topic.
     */
    public static List<ToolBanner> filterInstalledBindings(Context context,
            List<ToolBanner> bindings) {
        List<ToolBanner> result = new ArrayList<ToolBanner>();
        for (ToolBanner binding : bindings) {
            if (binding.hasToolData() && binding.isValid()) {
                if (!PackageUtils.isInstalled(context, binding.toolData.packageName)) {
                    result.add(binding);
                }
            } else if (binding.hasTopic()) {
                result.add(binding);
            }
        }

        return result;
    }
}
