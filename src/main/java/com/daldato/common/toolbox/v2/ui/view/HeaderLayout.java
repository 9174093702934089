/*
 * Lays out its children as a LinearLayout and remembers those added through addHeaderView. On each
 * intercept check it tests the touch point against those views' hit rectangles, and on a hit asks
 * the parent views not to take over the gesture.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToolboxView;

/**
 * 如果触摸点落在已添加的头部视图内，则禁止父视图拦截触摸事件
 */
public class HeaderLayout extends LinearLayout {

    private Rect hitRect = new Rect();
    private List<ToolboxView> views = new ArrayList<ToolboxView>();

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (View view : views) {
            view.getHitRect(hitRect);
            // getHitRect gives bounds in this layout's coordinates, the same space as ev.getX and
            // ev.getY.
            if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
                requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        // This layout's own intercept decision is still left to LinearLayout.
        return super.onInterceptTouchEvent(ev);
    }

    public void addHeaderView(ToolboxView view) {
        views.add(view);
        addView(view);
    }
}
