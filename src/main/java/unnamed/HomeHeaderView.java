/*
 * Builds the home list's header: two banner slots for the first two games of a list and four
 * special slots, inflated from home_list_head and sized once in the constructor. bindData stores
 * the list through setData and then fills each banner with its game's focus image via Picasso,
 * wiring its click to this view. onClick maps the tapped banner back to index 0 or 1 of the stored
 * list, opens that game's info screen and logs a home/focus click. Binding and clicking both read
 * the same games field, so they must see the same list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.KVPBean;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeHeaderView extends LinearLayout implements View.OnClickListener {
    /**
     * Last list passed to setData or bindData; onClick reads indexes 0 and 1 from it, so replacing
     * it through setData alone changes which game a banner opens without redrawing the banners.
     */
    private List<H5GameBean> games;
    private View focusView1;
    private View focusView2;
    private ImageView focusImage1;
    private ImageView focusImage2;

    private ImageView special1Image;
    private ImageView special2Image;
    private ImageView special3Image;

    private ImageView special4Image;
    private TextView special1Text;
    private TextView special2Text;
    private TextView special3Text;
    private TextView special4Text;
    private View special1Layout;
    private View special2Layout;
    private View special3Layout;
    private View special4Layout;
    private final Context context;
    private List<KVPBean> specialItems;
    /**
     * Views are looked up right after inflation, so every field set in findViews is ready once
     * construction returns; the vertical orientation stacks the inflated header.
     */
    public HomeHeaderView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        findViews();
    }

    public void setData(List<H5GameBean> games){
        this.games = games;
    }
    private void findViews() {
        // Inflation must come first: each findViewById below searches the children it adds to this
        // view.
        UiUtils.inflateView(getContext(), R.layout.home_list_head, this, true);
        focusView1 = findViewById(R.id.focus1);
        focusView2 = findViewById(R.id.focus2);
        // Both banners reuse one layout, so their images share the id image and must be looked up
        // inside each banner; a lookup on this view would return the first match for both.
        focusImage1 = (ImageView) focusView1.findViewById(R.id.image);
        focusImage2 = (ImageView) focusView2.findViewById(R.id.image);
        special1Image = (ImageView) findViewById(R.id.special1_image);
        special2Image = (ImageView) findViewById(R.id.special2_image);
        special3Image = (ImageView) findViewById(R.id.special3_image);
        special4Image = (ImageView) findViewById(R.id.special4_image);
        special1Text = (TextView) findViewById(R.id.special1_text);
        special2Text = (TextView) findViewById(R.id.special2_text);
        special3Text = (TextView) findViewById(R.id.special3_text);
        special4Text = (TextView) findViewById(R.id.special4_text);
        special1Layout = findViewById(R.id.special1_layout);
        special2Layout = findViewById(R.id.special2_layout);
        special3Layout = findViewById(R.id.special3_layout);
        special4Layout = findViewById(R.id.special4_layout);

        // Banners and special slots get fixed base sizes, 142 by 87 and 67 by 38, passed to
        // UiUtils.setScaledSize; the two banners share one size so they line up.
        UiUtils.setScaledSize(142, 87, focusView1);
        UiUtils.setScaledSize(142, 87, focusView2);

        UiUtils.setScaledSize(67, 38, special1Layout);
        UiUtils.setScaledSize(67, 38, special2Layout);
        UiUtils.setScaledSize(67, 38, special3Layout);
        UiUtils.setScaledSize(67, 38, special4Layout);
    }

    /**
     * A null list leaves every slot as it is, and a one-game list fills only the first banner and
     * hides the second, as a banner past the list's end would open a game the list no longer has.
     * Special slots are only switched to VISIBLE here and never hidden again, so a later, shorter
     * list leaves earlier special slots as they were.
     */
    public void bindData(List<H5GameBean> list) {
        setData(list);
        if (games != null) {
            if (games.size() > 0) {
                focusView1.setVisibility(VISIBLE);
                // fit() waits until focusImage1 is measured and centerCrop fills it, cropping
                // whatever overflows the slot's shape instead of stretching the image.
                Picasso.with(context).load(games.get(0).getFocusImage()).fit().centerCrop().into(focusImage1);
                // The click listener is set only when a game fills the slot; a banner set GONE
                // takes no taps, so at bind time onClick is never reached for an index the list
                // lacks.
                focusView1.setOnClickListener(this);
            } else {
                focusView1.setVisibility(GONE);
            }
            if (games.size() > 1) {
                focusView2.setVisibility(VISIBLE);
                Picasso.with(context).load(games.get(1).getFocusImage()).fit().centerCrop().into(focusImage2);
                focusView2.setOnClickListener(this);
            } else {
                focusView2.setVisibility(GONE);
            }
            if (specialItems != null) {
                if (specialItems.size() > 0) {
                    special1Layout.setVisibility(VISIBLE);
                    special1Text.setText(specialItems.get(0).getName());
                    ImageLoader.getInstance().displayImage(specialItems.get(0).getIcon(), special1Image);
                    special1Layout.setOnClickListener(this);
                }
                if (specialItems.size() > 1) {
                    special2Layout.setVisibility(VISIBLE);
                    special2Text.setText(specialItems.get(1).getName());
                    ImageLoader.getInstance().displayImage(specialItems.get(1).getIcon(), special2Image);
                    special2Layout.setOnClickListener(this);
                }
                if (specialItems.size() > 2) {
                    special3Layout.setVisibility(VISIBLE);
                    special3Text.setText(specialItems.get(2).getName());
                    ImageLoader.getInstance().displayImage(specialItems.get(2).getIcon(), special3Image);
                    special3Layout.setOnClickListener(this);
                }
                if (specialItems.size() > 3) {
                    special4Layout.setVisibility(VISIBLE);
                    special4Text.setText(specialItems.get(3).getName());
                    ImageLoader.getInstance().displayImage(specialItems.get(3).getIcon(), special4Image);
                    special4Layout.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; for example a tap on focusView2 opens games.get(1) and
        // logs label 2, and any other view reaching this listener does nothing.
        if (focusView1 == v) {
            InfoActivity.launch(getContext(), games.get(0));
            Analytics.getInstance().logClick(getContext(), "home", "focus", "1", null, null);
        } else if (focusView2 == v) {
            InfoActivity.launch(getContext(), games.get(1));
            Analytics.getInstance().logClick(getContext(), "home", "focus", "2", null, null);
        }
    }
}
