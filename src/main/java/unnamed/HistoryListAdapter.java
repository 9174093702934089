/*
 * Shows viewing history with a select mode like the download list's, but keyed on H5GameBean. It
 * reuses the base holder, row click and download-state binding, and replaces the parent's getView
 * with a simpler row layout. In normal mode a row opens the info screen; in select mode a click
 * toggles the bean in selectedItems and reports the count.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.beldafen.mobile.client.uis.widgets.DownloadButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends H5GameListAdapter {
    /**
     * Compared with contains and remove, so membership follows H5GameBean.equals; selectItem skips
     * beans already present.
     */
    private List<H5GameBean> selectedItems = new ArrayList<>();

    private boolean selectMode;
    private HistoryFragment.CountListener countListener;

    public HistoryListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final H5GameBean bean = (H5GameBean) items.get(position);
        final ViewHolder viewholder;
        if (convertView == null) {
            convertView = UiUtils.inflateView(context,
                    R.layout.historylist_item, parent, false);
            viewholder = new ViewHolder();
            // root is the row view itself, which later lets the mode binders replace the listener
            // set by bindPlayClick.
            viewholder.root = convertView;
            viewholder.playButton = (TextView) convertView
                    .findViewById(R.id.btn_play);
            viewholder.image = (ImageView) convertView
                    .findViewById(R.id.image);
            viewholder.title = (TextView) convertView
                    .findViewById(R.id.title);
            viewholder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.ratingbar);
            viewholder.downloadButton = (DownloadButton) convertView
                    .findViewById(R.id.download);
            viewholder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        viewholder.bean = bean;

        viewholder.title.setText(bean.getName());
        viewholder.ratingBar.setRating(bean.getScore() / 2);
        viewholder.root.setLongClickable(true);

        // Must run before the mode binders: root is convertView, so their setOnClickListener
        // replaces this one along with its analytics logging.
        bindPlayClick(convertView, bean, position);

        if (selectMode) {
            bindSelectMode(viewholder);
        } else {
            bindNormalMode(viewholder);
        }

        Picasso.with(context)
                .load(bean.getImage())
                .fit()
                .centerCrop()
                .into(viewholder.image);

        // Runs in both modes, so the download button keeps working while rows are being selected.
        bindDownloadState(viewholder);

        return convertView;
    }

    /**
     * Normal rows open the info screen without the analytics call that bindPlayClick would have
     * made.
     */
    private void bindNormalMode(final ViewHolder viewholder) {
        viewholder.checkBox.setVisibility(View.GONE);
        viewholder.playButton.setVisibility(View.VISIBLE);
        viewholder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfoActivity.launch(context, viewholder.bean);
            }
        });
    }

    private void bindSelectMode(final ViewHolder viewholder) {
        viewholder.checkBox.setVisibility(View.VISIBLE);
        viewholder.playButton.setVisibility(View.GONE);
        // Checked state is recomputed on each bind, since a reused row's checkbox still holds the
        // previous bean's state.
        if (selectedItems.contains(viewholder.bean)) {
            viewholder.checkBox.setChecked(true);
        } else {
            viewholder.checkBox.setChecked(false);
        }
        viewholder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles membership and updates only this row's checkbox before reporting the new
                // count.
                if (isSelected(viewholder.bean)) {
                    selectedItems.remove(viewholder.bean);
                    viewholder.checkBox.setChecked(false);
                    notifySelectedCount();
                } else {
                    selectedItems.add(viewholder.bean);
                    viewholder.checkBox.setChecked(true);
                    notifySelectedCount();
                }
            }
        });
    }

    public boolean isSelected(H5GameBean bean) {
        return selectedItems.contains(bean);
    }

    /**
     * Clears first so no bean is listed twice, then redraws all rows as checked.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll((ArrayList) items);
        notifyDataSetChanged();

        notifySelectedCount();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();

        notifySelectedCount();
    }

    /**
     * Leaving and entering select mode both empty the selection and redraw every row.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedItems.clear();
        notifyDataSetChanged();

        notifySelectedCount();
    }

    /**
     * Adds without redrawing, so the checkbox changes only on a later bind; an already selected
     * bean sends no count.
     */
    public void selectItem(int position) {
        if (getItems() == null || selectedItems == null) {
            return;
        }
        if (selectedItems.contains(getItems().get(position))) {
            return;
        }
        selectedItems.add((H5GameBean) getItems().get(position));
        notifySelectedCount();
    }

    public void enterSelectMode() {
        selectMode = true;
        selectedItems.clear();
        notifyDataSetChanged();

        notifySelectedCount();
    }

    /**
     * Returns the live list, not a copy; changes made through it send no count report.
     */
    public List<H5GameBean> getSelectedItems() {
        return selectedItems;
    }

    public void setCountListener(HistoryFragment.CountListener countListener) {
        this.countListener = countListener;
    }

    private void notifySelectedCount() {
        // The listener is optional; with none set, count changes go unreported.
        if (countListener != null) {
            countListener.onCountChanged(selectedItems.size());
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }
}
