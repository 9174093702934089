/*
 * Shows up to five recently played games as tiles beside a link to the full history. setData
 * stores the list and refresh draws it: a null or empty list hides the body, otherwise every slot
 * is cleared and then filled in list order. onClick maps the tapped view back to its list index to
 * open that game's info screen, or opens the history screen from the more link, logging a
 * home/history click in each case. refresh and onClick read the same games field, so clicks follow
 * the last setData even before a refresh.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.HistoryActivity;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class RecentPlayedView extends LinearLayout implements ImageLoadingListener, View.OnClickListener {
    private ArrayList<H5GameBean> games;
    private TextView moreLink;
    private LinearLayout recentPlayed1;
    private LinearLayout recentPlayed2;
    private LinearLayout recentPlayed3;
    private LinearLayout recentPlayed4;
    private LinearLayout recentPlayed5;
    private View recentBody;
    private Context context;

    public RecentPlayedView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    /**
     * Redirects visibility to recent_body without calling super, so this view keeps its own
     * visibility whatever refresh passes.
     */
    @Override
    public void setVisibility(int visibility) {
        recentBody.setVisibility(visibility);
    }
    /**
     * Stores the list without redrawing; call refresh afterwards to update the tiles.
     */
    public void setData(ArrayList<H5GameBean> games){
        this.games = games;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    private void initViews() {
        UiUtils.inflateView(context, R.layout.home_list_recent, this, true);
        moreLink = (TextView) findViewById(R.id.recent_more_link);
        // The more link is wired once here, yet its taps act only while games is non-null, since
        // onClick checks that first.
        moreLink.setOnClickListener(this);
        recentBody = findViewById(R.id.recent_body);
        recentPlayed1 = (LinearLayout) findViewById(R.id.recent_played_1);
        recentPlayed2 = (LinearLayout) findViewById(R.id.recent_played_2);
        recentPlayed3 = (LinearLayout) findViewById(R.id.recent_played_3);
        recentPlayed4 = (LinearLayout) findViewById(R.id.recent_played_4);
        recentPlayed5 = (LinearLayout) findViewById(R.id.recent_played_5);
    }

    /**
     * A null game marks the slot empty with INVISIBLE, which keeps the tile's space so filled
     * tiles keep their positions.
     */
    private void bindItem(LinearLayout layout, H5GameBean game) {
        if (game == null) {
            layout.setVisibility(INVISIBLE);
        } else {
            ImageView img = (ImageView) layout.findViewById(R.id.image);
            TextView title = (TextView) layout.findViewById(R.id.game_title);
            layout.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(game.getImage(), img);
            title.setText(game.getName());
            // The listener is set only on filled slots; an empty slot is INVISIBLE and takes no
            // taps, which keeps onClick from reading past the list.
            layout.setOnClickListener(this);
        }
    }
    private void applyItemSizes() {
        // Each tile's inner layout gets a 52 by 52 base size through UiUtils.setScaledSize; this
        // runs on every refresh, not at construction.
        UiUtils.setScaledSize(52, 52, recentPlayed1.findViewById(R.id.layout));
        UiUtils.setScaledSize(52, 52, recentPlayed2.findViewById(R.id.layout));
        UiUtils.setScaledSize(52, 52, recentPlayed3.findViewById(R.id.layout));
        UiUtils.setScaledSize(52, 52, recentPlayed4.findViewById(R.id.layout));
        UiUtils.setScaledSize(52, 52, recentPlayed5.findViewById(R.id.layout));
    }
    public void refresh() {
        // No games hides the section; one to five fill the slots from the first.
        if (games == null || games.size() < 1) {
            setVisibility(GONE);
        } else {
            // Clearing all five slots first means a list shorter than the last one leaves no old
            // tiles; for example three games after five fill slots 1 to 3 and blank 4 and 5.
            bindItem(recentPlayed1, null);
            bindItem(recentPlayed2, null);
            bindItem(recentPlayed3, null);
            bindItem(recentPlayed4, null);
            bindItem(recentPlayed5, null);
            setVisibility(VISIBLE);
            applyItemSizes();
            // Slots past the list's end stay blank, and games after the fifth are not shown.
            if(games.size() > 0){
                bindItem(recentPlayed1, games.get(0));
            }
            if(games.size() > 1){
                bindItem(recentPlayed2, games.get(1));
            }
            if(games.size() > 2){
                bindItem(recentPlayed3, games.get(2));
            }
            if(games.size() > 3){
                bindItem(recentPlayed4, games.get(3));
            }
            if(games.size() > 4){
                bindItem(recentPlayed5, games.get(4));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null list ignores every tap, the more link included.
        if (games != null) {
            if (moreLink == v) {
                Analytics.getInstance().logClick(getContext(), "home", "history", "more", null, null);
                HistoryActivity.start(getContext());
            } else if (recentPlayed1 == v) {
                Analytics.getInstance().logClick(getContext(), "home", "history", "1", null, null);
                InfoActivity.launch(getContext(), games.get(0));
            } else if (recentPlayed2 == v) {
                Analytics.getInstance().logClick(getContext(), "home", "history", "2", null, null);
                InfoActivity.launch(getContext(), games.get(1));
            } else if (recentPlayed3 == v) {
                Analytics.getInstance().logClick(getContext(), "home", "history", "3", null, null);
                InfoActivity.launch(getContext(), games.get(2));
            } else if (recentPlayed4 == v) {
                Analytics.getInstance().logClick(getContext(), "home", "history", "4", null, null);
                InfoActivity.launch(getContext(), games.get(3));
            } else if (recentPlayed5 == v) {
                Analytics.getInstance().logClick(getContext(), "home", "history", "5", null, null);
                InfoActivity.launch(getContext(), games.get(4));
            }
        }
    }
}
