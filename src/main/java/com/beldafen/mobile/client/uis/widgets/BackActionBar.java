/*
 * Builds a title bar from a layout resource with a back control, a title and a right-hand text.
 * One click handler checks which child was tapped by comparing view identity. Back closes the
 * hosting activity, and the right text forwards the tap to a listener the caller may set at any
 * time.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dugame.mobile.app.R;

import unnamed.UiUtils;

public class BackActionBar extends RelativeLayout implements View.OnClickListener {

    private View backButton;
    private TextView titleText;
    private TextView rightText;

    private OnClickListener rightClickListener;

    public BackActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BackActionBar(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates into this view itself, so the lookups below find children of this bar. Both
     * constructors call it, so each instance is wired once.
     */
    private void initViews() {
        UiUtils.inflateView(getContext(), R.layout.back_actionbar, this, true);
        backButton = findViewById(R.id.action_back);
        titleText = (TextView) findViewById(R.id.action_title);
        rightText = (TextView) findViewById(R.id.right);

        setBackgroundResource(R.drawable.title_bg);

        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
    }

    public void setRightText(String title) {
        rightText.setText(title);
    }

    @Override
    public void onClick(View v) {
        // getContext() must be an Activity for this cast, and the bar closes whichever activity it
        // was inflated in.
        if (backButton == v) {
            ((Activity)getContext()).finish();
        } else if (rightText == v) {
            // With no listener set, taps on the right text do nothing. The listener receives the
            // text view, not the bar.
            if (rightClickListener != null) {
                rightClickListener.onClick(rightText);
            }
        }
    }

    public OnClickListener getRightClickListener() {
        return rightClickListener;
    }

    public void setRightClickListener(OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }
}
