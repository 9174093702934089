/*
 * Draws a horizontal row of dots, one per pager page, with the dot at currentIndex painted over
 * the others in the active style. A ViewPager is attached, then setTotal stores the page count,
 * installs a page-change listener that moves currentIndex and redraws, and triggers a fresh
 * measure. The view sizes itself from the dot count, radius and padding. When a positive fade
 * delay is configured, each setTotal call starts or restarts a background countdown that ends in a
 * fade-out animation, after which the view is set GONE.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dugame.mobile.app.R;
import unnamed.UiUtils;

public class CircleViewPagerIndicator extends View implements Animation.AnimationListener {

    private ViewPager viewPager;
    private int currentIndex;
    private int totalCount;

    /**
     * Spacing is the center-to-center distance between dots, three radii, which leaves one radius
     * of gap between neighbours. For a 4 px radius, dots sit 12 px apart with a 4 px gap.
     */
    private int radius = 4;
    private int Spacing = radius*2+radius;
    private float strokeWidth = 0.5f;
    /**
     * Number of 1 ms sleeps the fade countdown waits. A value of 0 or less disables the fade.
     */
    private int fadeDelay = 0;

    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 滚动偏移量
    private int scrollOffset = 0;
    // 视图宽度
    private int viewWidth = 0;

    /**
     * Points at this view, so the animation started in fadeOut reports back to onAnimationEnd here
     * unless a caller replaces the listener.
     */
    public Animation.AnimationListener animationListener = this;
    private Animation fadeAnimation;
    private FadeTask fadeTask;
    private boolean autoFade = false;

    public CircleViewPagerIndicator(Context context) {
        super(context);
        setupPaints(Color.WHITE, Color.WHITE, 1, 0);
        //初始化paint
    }

    public CircleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        int activeType = ar.getInt(6, 1);
        int activeColor = ar.getColor(0, Color.WHITE);
        int inactiveType = ar.getInt(5, 0);
        int inactiveColor = ar.getColor(1, 0x44FFFFFF);

        // Radius becomes pixels here, and Spacing is recomputed because its field initializer used
        // the raw value.
        radius = UiUtils.dipToPx(radius);
        Spacing = radius*2+radius;
        strokeWidth = ar.getDimension(8, 0.5f);
        fadeDelay = ar.getInt(4, 0);
        autoFade = ar.getBoolean(3, false);
        setupPaints(activeColor, inactiveColor, activeType, inactiveType);
    }

    /**
     * Type 0 draws an outline and type 1 a filled circle. Any other value falls back to an outline
     * for inactive dots and a fill for the active dot.
     */
    private void setupPaints(int activeColor, int inactiveColor, int activeType, int inactiveType) {
        switch (inactiveType) {
            case 0:
                inactivePaint.setStyle(Paint.Style.STROKE);
                break;
            case 1:
                inactivePaint.setStyle(Paint.Style.FILL);
                break;
            default:
                inactivePaint.setStyle(Paint.Style.STROKE);
                break;
        }

        inactivePaint.setColor(inactiveColor);

        switch (activeType) {
            case 0:
                activePaint.setStyle(Paint.Style.STROKE);
                break;
            case 1:
                activePaint.setStyle(Paint.Style.FILL);
                break;
            default:
                activePaint.setStyle(Paint.Style.FILL);
                break;
        }
        activePaint.setColor(activeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // With zero or one page, no dots are drawn.
        if (totalCount > 1) {
            // 总共个数
            int count = totalCount;

            // 开始绘制点的位置
            float x = 0;
            // Dot i is centered at paddingLeft + radius + i*Spacing and at paddingTop + radius
            // vertically. With 2 px left padding and a 4 px radius, dot 2 lands at x = 30. The
            // active dot is drawn last, on top, with its radius enlarged by strokeWidth.
            int spacing = getPaddingLeft();

            // 循环画点
            for (int iLoop = 0; iLoop < count; iLoop++) {

                // 画空心圆
                canvas.drawCircle(spacing + radius + Spacing*iLoop+x, getPaddingTop() + radius, radius, inactivePaint);
            }

            // 滚动偏移的位置,就是两点间滑动的距离
            float cx = 0;
            if (viewWidth != 0) {
                cx = scrollOffset * Spacing / viewWidth;
            }

            // 画实心圆
            canvas.drawCircle(spacing + radius + Spacing*currentIndex+x, getPaddingTop() + radius, radius+strokeWidth, activePaint);
        }
    }

    /**
     * 传入ViewPager加入指示器
     */
    public void setViewFlow(ViewPager view) {
        this.viewPager = view;
        // The pager's width is read once, at this call. It is 0 if the pager has not been laid out
        // yet.
        viewWidth = this.viewPager.getWidth();
    }

    public int getTotal() {
        return totalCount;
    }

    /**
     * 页面总数
     */
    public void setTotal(final int total) {
        // setViewFlow must come first when total > 0, since the pager is dereferenced. The pager's
        // previous page-change listener is replaced.
        startFade();
        totalCount = total;
        if (total > 0) {
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Modulo wraps pager positions onto the dot count. total is at least 1 here,
                    // so the division is safe.
                    currentIndex = position % total;
                    invalidate();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // A spec of 0 is UNSPECIFIED with size 0, so both sizes come out as the natural size.
            // The parent only lays the view out at that size after a new layout pass.
            setMeasuredDimension(measureWidth(0), measureHeight(0));
            requestLayout();
        }
        // 重新画
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * 确定控件宽度
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An exact spec is used as is. Otherwise the natural width applies, capped by the spec
        // size under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {

            result = specSize;

        } else {// 计算公式：总个数*直径+(总个数-1)*间隔+paddingLeft+paddingRight+1

            // Natural width is n diameters plus n-1 gaps of Spacing minus a diameter, plus padding
            // and 1. For 3 dots of radius 4 and no padding, that is 24 + 8 + 1 = 33. With one dot
            // or none, the width stays 0.
            if (totalCount > 1) {
                result = (int) (getPaddingLeft() + getPaddingRight()
                        + (totalCount * 2 * radius) + ((totalCount - 1) * (Spacing - radius*2)) + 1);

                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
        }

        return result;
    }

    /**
     * 确定控件高度
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {

            // Calculate the height from the dot diameter and padding
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);

            if (specMode == MeasureSpec.AT_MOST) {

                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setFillColor(int fillColor) {
        this.activePaint.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.inactivePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * A task still counting is rewound rather than replaced, so repeated setTotal calls push the
     * fade back instead of stacking tasks. A finished task is replaced with a new one.
     */
    private void startFade() {
        if (fadeDelay > 0) {
            if (fadeTask != null && fadeTask.running) {
                fadeTask.resetCounter();
            } else {
                fadeTask = new FadeTask();
                fadeTask.execute();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Once the fade animation ends, the view is removed from layout, and nothing here makes it
        // visible again.
        setVisibility(GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Counts up on a background thread and, once the count reaches fadeDelay, hands control back
     * to the UI thread through onPostExecute to start the fade.
     */
    class FadeTask extends AsyncTask<Void, Void, Void> {

        private int elapsed = 0;
        private boolean running = true;

        @Override
        protected Void doInBackground(Void... params) {

            while (running) {
                try {
                    // Each pass sleeps about 1 ms, so fadeDelay works roughly as a delay in
                    // milliseconds. An interrupt is printed and the loop keeps counting.
                    Thread.sleep(1L);
                    this.elapsed++;
                    if (this.elapsed == fadeDelay)
                        running = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            fadeOut(result);
        }

        /**
         * Called from the UI thread while the loop runs, restarting the count from 0.
         */
        public void resetCounter() {
            this.elapsed = 0;
        }

    }

    /**
     * Loads the platform fade-out animation and plays it on this view, with the listener that
     * later hides it.
     */
    protected void fadeOut(Void result) {
        fadeAnimation = AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_out);
        fadeAnimation.setAnimationListener(animationListener);
        startAnimation(fadeAnimation);
    }
}
