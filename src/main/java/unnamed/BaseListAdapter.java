package unnamed;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one list of items. The page and source names label the clicks that
 * subclasses log.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected Context context;
    /**
     * The list last given to setData, not a copy; null until then.
     */
    protected List items;
    private String pageName;
    private String sourceName;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the items; null empties the list.
     */
    public void setData(List data) {
        items = data;
        notifyDataSetChanged();
    }

    /**
     * Adds the items after the ones already shown.
     */
    public void addData(List data) {
        if (items == null) {
            items = new ArrayList();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
