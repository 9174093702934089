/*
 * A button that switches among three looks: downloaded, downloading and finished. Each look sets
 * its own background, text colour, left padding and label from resources.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dugame.mobile.app.R;

import unnamed.UiUtils;

public class DownloadButton extends Button {

    /**
     * Kept from the constructor to resolve colour resources in the show methods.
     */
    private final Context context;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void showDownloaded() {
        setBackgroundResource(R.drawable.downloaded);
        setTextColor(context.getResources().getColor(R.color.color_fff6562f));
        // Only the left padding varies between states. Each call also resets top, right and bottom
        // padding to 0.
        setPadding(UiUtils.dipToPx(18), 0, 0, 0);
        setText(R.string.gamelist_download);
    }

    public void showDownloading() {
        setBackgroundResource(R.drawable.downloading);
        setTextColor(context.getResources().getColor(R.color.color_fff6562f));
        setPadding(UiUtils.dipToPx(5), 0, 0, 0);
        setText(R.string.gamelist_downloading);
    }

    public void showFinished() {
        setBackgroundResource(R.drawable.finished);
        setTextColor(context.getResources().getColor(R.color.color_ff00b015));
        setPadding(UiUtils.dipToPx(20), 0, 0, 0);
        setText(R.string.gamelist_downloaded);
    }

}
