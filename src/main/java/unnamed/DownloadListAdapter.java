/*
 * List adapter for download tasks with two display modes. In normal mode each row shows a finished
 * or loading marker from DownloadManager and opens the game's info screen on click. In select mode
 * a checkbox shows whether the row's task is in selectedItems, and a click toggles it. Every
 * selection change reports the new count to the optional listener. refreshVisibleItems rebinds
 * only the rows on screen, without a full data reload.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseListAdapter {
    /**
     * Membership is tested with contains and remove, so it follows GameDownloadTask.equals. selectItem
     * never adds a duplicate.
     */
    private ArrayList<GameDownloadTask> selectedItems = new ArrayList<GameDownloadTask>();

    private boolean selectMode;
    /**
     * Optional; when null, selection changes are not reported.
     */
    private OnSelectedCountListener countListener;

    public DownloadListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item must be a GameDownloadTask, or this cast throws ClassCastException.
        final GameDownloadTask bean = (GameDownloadTask) items.get(position);
        final ViewHolder viewholder;
        // A new row is inflated only when there is no view to reuse; its holder is stored as the
        // tag, which refreshVisibleItems later looks for.
        if (convertView == null) {
            convertView = UiUtils.inflateView(context,
                    R.layout.downloadlist_item, parent, false);
            viewholder = new ViewHolder();
            viewholder.root = convertView;
            viewholder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
            viewholder.image = (ImageView) convertView
                    .findViewById(R.id.image);
            viewholder.title = (TextView) convertView
                    .findViewById(R.id.title);
            viewholder.finishView = convertView.findViewById(R.id.finish);
            viewholder.loadingView = convertView.findViewById(R.id.loading);
            viewholder.fileSize = (TextView) convertView.findViewById(R.id.filesize);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // The holder's bean is updated on every bind, and the click listeners read it through the
        // holder, so a reused row acts on its current task.
        viewholder.bean = bean;
        
        viewholder.title.setText(bean.getGameBean().getName());
        viewholder.fileSize.setText(bean.getGameBean().getFileSize());

        viewholder.root.setLongClickable(true);

        // The mode decides which binder sets the row's click listener, replacing the one from the
        // previous bind.
        if (selectMode) {
            bindSelectMode(viewholder);
        } else {
            bindNormalMode(viewholder);
        }

        Picasso.with(context)
                .load(bean.getGameBean().getImage())
                .fit()
                .centerCrop()
                .into(viewholder.image);

        return convertView;
    }

    private void bindNormalMode(final ViewHolder viewholder) {
        viewholder.checkBox.setVisibility(View.GONE);
        // Shows the finished marker when DownloadManager reports this game's id as finished, and
        // the loading marker otherwise.
        if (DownloadManager.getInstance().isFinished(viewholder.bean.getGameBean().getId())) {
            viewholder.finishView.setVisibility(View.VISIBLE);
            viewholder.loadingView.setVisibility(View.GONE);
        } else {
            viewholder.finishView.setVisibility(View.GONE);
            viewholder.loadingView.setVisibility(View.VISIBLE);
        }
        
        viewholder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfoActivity.launch(context, viewholder.bean.getGameBean());
                Analytics.getInstance()
                    .logClick(context, "download", "list", "play", null, null);
            }
        });
    }

    private void bindSelectMode(final ViewHolder viewholder) {
        viewholder.checkBox.setVisibility(View.VISIBLE);
        viewholder.finishView.setVisibility(View.GONE);
        viewholder.loadingView.setVisibility(View.GONE);
        
        // Checked state is recomputed from selectedItems on every bind, since a reused checkbox
        // still carries the last row's state.
        if (selectedItems.contains(viewholder.bean)) {
            viewholder.checkBox.setChecked(true);
        } else {
            viewholder.checkBox.setChecked(false);
        }
        viewholder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is set directly instead of through notifyDataSetChanged, so only
                // this row changes.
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

    /**
     * Clearing first keeps each task in the list once; notifyDataSetChanged then redraws every
     * checkbox as checked.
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
     * Entering and leaving select mode both clear the selection, so it never carries over from one
     * use of select mode to the next.
     */
    public void enterSelectMode() {
        selectMode = true;
        selectedItems.clear();
        notifyDataSetChanged();

        notifySelectedCount();
    }

    public void exitSelectMode() {
        selectMode = false;
        selectedItems.clear();
        notifyDataSetChanged();

        notifySelectedCount();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isSelected(GameDownloadTask bean) {
        return selectedItems.contains(bean);
    }

    /**
     * Returns the adapter's own list, not a copy, so callers that change it change the selection
     * without a count report.
     */
    public ArrayList<GameDownloadTask> getSelectedItems() {
        return selectedItems;
    }

    public void setCountListener(OnSelectedCountListener countListener) {
        this.countListener = countListener;
    }

    private void notifySelectedCount() {
        if (countListener != null) {
            countListener.onCountChanged(selectedItems.size());
        }
    }



    public static interface OnSelectedCountListener {
        void onCountChanged(int selectedCount);
    }

    public void refreshVisibleItems(ListView listView) {
        // Walks only the attached child views and rebinds those holding a ViewHolder tag, using
        // the current mode; other children are left as they are.
        if(listView == null || listView.getChildCount() <= 0){
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            Object object = view.getTag();
            if(object != null && object instanceof ViewHolder) {
                ViewHolder viewholder = (ViewHolder)object;
                if (selectMode) {
                    bindSelectMode(viewholder);
                } else {
                    bindNormalMode(viewholder);
                }
            }
        }
    }
    
    /**
     * Adds the task at position without redrawing, so its checkbox is updated only by a later
     * bind. A task already selected is left alone and no count is sent.
     */
    public void selectItem(int position){
        if(getItems() == null || selectedItems == null){
            return;
        }
        if(selectedItems.contains(getItems().get(position))){
            return;
        }
        selectedItems.add((GameDownloadTask) getItems().get(position));
        notifySelectedCount();
    }

    class ViewHolder {
        View root;
        CheckBox checkBox;
        ImageView image;
        TextView title;
        View finishView;
        View loadingView;
        TextView fileSize;

        GameDownloadTask bean;
    }
}
