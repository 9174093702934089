/*
 * Shared row logic for game list adapters: a holder type that covers the views of each subclass
 * layout, download-button states driven by DownloadManager, and a row click that opens the game's
 * info screen. bindDownloadState picks one of three button states from the manager.
 * refreshVisibleItems reapplies that state to the rows on screen.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.beldafen.mobile.client.uis.widgets.DownloadButton;

public abstract class GameListAdapterBase extends BaseListAdapter {
   
    public GameListAdapterBase(Context context) {
        super(context);
    }
    
    /**
     * Holds every view any subclass layout may use; each subclass fills only the fields its own
     * layout provides, so the rest stay null.
     */
    class ViewHolder {
        View root;
        ImageView image;
        DownloadButton downloadButton;
        TextView title;
        TextView playNumText;
        RatingBar ratingBar;
        TextView playButton;
        CheckBox checkBox;
        TextView fileSizeText;
        LinearLayout ratingBox;
        LinearLayout fileSizeBox;
        TextView tipText;
        ImageView adImage;
        ViewGroup adLayout;
        ViewGroup promotionLayout;
        ImageView promotionImage;
        TextView promotionTitle;
        RatingBar promotionRating;
        TextView promotionIntro;
        TextView overlayText;
        ImageView overlayImage;
        
        H5GameBean bean;
    }
    
    /**
     * The button moves to the downloading state only when addTask returns true; the click is
     * logged either way.
     */
    protected void bindDownloadButton(final GameListAdapterBase.ViewHolder viewholder) {
        viewholder.downloadButton.showDownloaded();
        viewholder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ok = DownloadManager.getInstance().addTask(context,
                        viewholder.bean.getId(), viewholder.bean);
                if (ok) {
                    bindDownloadingButton(viewholder);
                }

                Analytics.getInstance().logClick(context, getPageName(),
                        getSourceName(), "download", null, null);
            }
        });
    }

    protected void bindDownloadingButton(GameListAdapterBase.ViewHolder viewholder) {
        viewholder.downloadButton.showDownloading();
        // Removing the listener makes taps on the button do nothing while downloading; the
        // finished state does the same.
        viewholder.downloadButton.setOnClickListener(null);
    }

    protected void bindFinishedButton(GameListAdapterBase.ViewHolder viewholder) {
        viewholder.downloadButton.showFinished();
        viewholder.downloadButton.setOnClickListener(null);
    }

    protected void bindDownloadState(final GameListAdapterBase.ViewHolder viewholder) {
        // isFinished answers in three ways: null means the manager has no task for this id, true
        // means finished, and false means still downloading.
        if (DownloadManager.getInstance().isFinished(viewholder.bean.getId()) == null) {
            bindDownloadButton(viewholder);
        } else if (DownloadManager.getInstance().isFinished(viewholder.bean.getId())) {
            bindFinishedButton(viewholder);
        } else {
            bindDownloadingButton(viewholder);
        }
    }

    /**
     * Replaces any click listener on the row; position is only passed to analytics, as a string.
     */
    protected void bindPlayClick(View convertView, final H5GameBean bean, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoActivity.launch(context, bean);

                Analytics.getInstance().logClick(context, getPageName(),
                        getSourceName(), "play", bean.getName(), String.valueOf(position));
            }
        });
    }

    public void refreshVisibleItems(ListView listview) {
        // Only the attached child views are updated; children without this holder type as their
        // tag are skipped.
        if(listview == null || listview.getChildCount() <= 0){
            return;
        }
        for (int i = 0; i < listview.getChildCount(); i++) {
            View view = listview.getChildAt(i);
            Object object = view.getTag();
            if(object != null && object instanceof GameListAdapterBase.ViewHolder) {
                GameListAdapterBase.ViewHolder viewholder = (GameListAdapterBase.ViewHolder)object;
                bindDownloadState(viewholder);
            }
        }
    }
}
