/*
 * Draws a two-tab switch whose selected side is marked by showing its background view and hiding
 * the other's. A tab click selects that side, which tells the listener 0 for left or 1 for right,
 * then logs a home/tabs click; calling selectLeft or selectRight directly updates the backgrounds
 * and notifies the same way, without logging.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dugame.mobile.app.R;

public class HomeSwitchTabs extends LinearLayout {
    public interface OnSwitchListener {
        void onSwitch(int position);
    }

    View leftTab;
    View leftBackground;
    View rightTab;
    View rightBackground;
    private OnSwitchListener switchListener;
    private Context context;

    public HomeSwitchTabs(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(HORIZONTAL);
        initViews();
    }

    private void initViews() {
        View root = UiUtils.inflateView(context, R.layout.home_switch_tabs, this, true);
        leftTab = root.findViewById(R.id.left);
        leftTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectLeft();
                Analytics.getInstance().logClick(context, "home", "tabs", "left", null, null);
            }
        });
        leftBackground = root.findViewById(R.id.left_bg);
        rightTab = root.findViewById(R.id.right);
        rightTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectRight();
                Analytics.getInstance().logClick(context, "home", "tabs", "right", null, null);
            }
        });
        rightBackground = root.findViewById(R.id.right_bg);
    }

    public void selectLeft() {
        leftBackground.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the unselected background's space, so switching does
        // not shift the tabs.
        rightBackground.setVisibility(View.INVISIBLE);
        // Without a listener the switch only changes the backgrounds and nothing learns which side
        // is active.
        if (switchListener != null) {
            switchListener.onSwitch(0);
        }
    }

    public void selectRight() {
        leftBackground.setVisibility(View.INVISIBLE);
        rightBackground.setVisibility(View.VISIBLE);
        if (switchListener != null) {
            switchListener.onSwitch(1);
        }
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }
}
