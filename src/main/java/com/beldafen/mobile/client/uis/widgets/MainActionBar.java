/*
 * Builds the main title bar: a menu button that opens a popup of feedback, settings, about and
 * praise entries, search and shake buttons, and an optional right-hand text. Every clickable
 * child, including those inside the popup, shares one onClick that picks its action by comparing
 * view identity. The dot on the shake button is driven by two stored times in ConfigPrefs. It
 * shows until the user taps shake after the current show time, and setShakeDotShow can bring it
 * back for a newer time.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.activitys.AboutActivity;
import com.beldafen.mobile.client.uis.activitys.DownloadActivity;
import com.beldafen.mobile.client.uis.activitys.FeedbackActivity;
import com.beldafen.mobile.client.uis.activitys.HistoryActivity;
import com.beldafen.mobile.client.uis.activitys.SearchActivity;
import com.beldafen.mobile.client.uis.activitys.SettingsActivity;
import com.beldafen.mobile.client.uis.activitys.ShakeActivity;

import unnamed.Analytics;
import unnamed.ConfigPrefs;
import unnamed.DeviceInfo;
import unnamed.UiUtils;

public class MainActionBar extends RelativeLayout implements View.OnClickListener {

    private View searchView;
    private View menuView;
    private View historyView;
    private View downloadView;
    private PopupWindow menuPopup;
    private View feedbackView;
    private View settingsView;
    private View aboutView;
    private TextView rightText;
    private View praiseView;
    private OnClickListener rightClickListener;
    private DotImageView shakeView;

    public MainActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainActionBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        UiUtils.inflateView(getContext(), R.layout.main_actionbar, this, true);
        menuView = findViewById(R.id.actionbar_menu);
        searchView = findViewById(R.id.actionbar_search);
        shakeView = (DotImageView) findViewById(R.id.actionbar_shake);
        // The dot stays on only if the last shake tap is at or before the configured show time.
        // For example, a tap at time 200 against a show time of 150 hides it.
        long showDotTime = ConfigPrefs.getInstance().getShowDotTime();
        if (ConfigPrefs.getInstance().getLastShakeClickTime() > showDotTime) {
            shakeView.setIsShowDot(false);
        }
        rightText = (TextView) findViewById(R.id.right);

        setBackgroundResource(R.drawable.title_bg);

        initMenuPopup();

        menuView.setOnClickListener(this);
        // The right text may be absent from the layout, so its listener is attached only when the
        // view is found.
        if (rightText != null){
            rightText.setOnClickListener(this);
        }
        searchView.setOnClickListener(this);
        shakeView.setOnClickListener(this);
    }

    private void initMenuPopup() {

        // The popup content is inflated with no parent and is held by the PopupWindow, which is
        // sized 140 by 190 dp.
        View menu = View.inflate(getContext(), R.layout.window_menu, null);
        feedbackView = menu.findViewById(R.id.feedback_layout);
        settingsView = menu.findViewById(R.id.setting_layout);
        aboutView = menu.findViewById(R.id.about_layout);
        praiseView = menu.findViewById(R.id.praise_layout);
        menuPopup = new PopupWindow(menu, UiUtils.dipToPx(140),
                UiUtils.dipToPx(190));
        // A focusable window with a background set closes on a touch outside it or on the back
        // key.
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        feedbackView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        praiseView.setOnClickListener(this);
    }

    private void showMenu() {
        // The negative offset lifts the popup 15 dp, so it overlaps the bottom of the menu button.
        menuPopup.showAsDropDown(menuView, 0, UiUtils.dipToPx(-15));
    }

    private void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    public void setPointShow(boolean isShow) {
    }

    @Override
    public void onClick(View v) {
        // Each popup entry starts its screen and then closes the popup. The praise entry logs no
        // click event.
        if (menuView == v) {
            showMenu();
            Analytics.getInstance().logClick(getContext(), "main", "actionbar", "menu", null, null);
        } else if (feedbackView == v) {
            FeedbackActivity.start(getContext());
            Analytics.getInstance().logClick(getContext(), "main", "actionbar", "feedback", null, null);
            dismissMenu();
        } else if (settingsView == v) {
            SettingsActivity.start(getContext());
            Analytics.getInstance().logClick(getContext(), "main", "actionbar", "settings", null, null);
            dismissMenu();
        } else if (aboutView == v) {
            AboutActivity.start(getContext());
            Analytics.getInstance().logClick(getContext(), "main", "actionbar", "about", null, null);
            dismissMenu();
        } else if (praiseView == v) {
            DeviceInfo.openPlayStore(getContext());
            dismissMenu();
        } else if (historyView == v) {
            HistoryActivity.start(getContext());
        } else if (downloadView == v) {
            DownloadActivity.start(getContext());
        } else if (rightText == v) {
            if (rightClickListener != null) {
                rightClickListener.onClick(rightText);
            }
        } else if (searchView == v) {
            Analytics.getInstance().logClick(getContext(), "main", "actionbar", "search", null, null);
            SearchActivity.start(getContext());
        } else if (shakeView == v) {
            Analytics.getInstance().logClick(getContext(), "main", "actionbar", "shake", null, null);
            ShakeActivity.start(getContext());
            ConfigPrefs.getInstance().saveLastShakeClickTime();
            shakeView.setIsShowDot(false);
        }
    }

    public void setShakeDotShow(long showTime){
        // Only ever turns the dot on. It stays hidden when the last tap came after showTime.
        if (ConfigPrefs.getInstance().getLastShakeClickTime() <= showTime) {
            shakeView.setIsShowDot(true);
        }
    }

    public void hideRightText() {
        rightText.setVisibility(View.GONE);
    }

    public void setRightClickListener(OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setRightText(int resId) {
        rightText.setText(getResources().getString(resId));
    }
}
