/*
 * Extends ImageView to paint a filled circle at one corner of the image and, if an icon attribute
 * was given, the icon centered on that circle. The corner, insets, colour, size and icon come from
 * layout attributes read once in the constructor. The dot can be hidden and shown again at run
 * time.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dugame.mobile.app.R;

/**
 * 带小红点的ImageView
 */
public class DotImageView extends ImageView {
    private final Drawable icon;

    public enum DotPosition {
        TOP_LEFT(0), TOP_RIGHT(1), BOTTOM_LEFT(2), BOTTOM_RIGHT(3);

        int value;

        DotPosition(int value) {
            this.value = value;
        }

        /**
         * Maps a layout integer back to its position. A value outside 0 to 3 throws, which aborts
         * construction of the view.
         */
        static DotPosition fromValue(int value) {
            for (DotPosition pos : values()) {
                if (pos.value == value)
                    return pos;
            }
            throw new IllegalArgumentException();
        }
    }

    private int dotColor = Color.RED; //小红点
    private DotPosition position = DotPosition.TOP_RIGHT;//位置,默认为右上方
    private int dotSize = 10;//小红点大小
    private boolean showDot = true;//是否显示小红点

    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginTop = 0;
    private int marginBottom = 0;

    private Paint paint;

    public DotImageView(Context context) {
        this(context, null);
    }


    public DotImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.DotAttribute);
        marginLeft = t.getDimensionPixelSize(0, 0);
        marginRight = t.getDimensionPixelSize(1, 0);
        marginTop = t.getDimensionPixelSize(2, 0);
        marginBottom = t.getDimensionPixelSize(3, 0);
        dotColor = t.getColor(5, Color.RED);
        dotSize = t.getDimensionPixelSize(4, 10);
        // icon is final and only set here, so it cannot be changed after construction.
        icon = t.getDrawable(6);
        int posVal = t.getInt(7, 1);
        // The default of 1 picks TOP_RIGHT when the attribute is absent.
        position = DotPosition.fromValue(posVal);
        t.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public int getDotColor() {
        return dotColor;
    }

    /**
     * This setter and the position and size setters only store the value, which shows the next
     * time the view draws.
     */
    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public DotPosition getPosition() {
        return position;
    }

    public void setPosition(DotPosition position) {
        this.position = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            paint.setColor(dotColor);//设置颜色
            paint.setStyle(Paint.Style.FILL);//设置填充
            int centerX, centerY;//圆心X,Y坐标
            // The circle's center sits on the chosen corner, moved inward by that side's margins.
            // With zero margins, only a quarter of the circle falls inside the view.
            switch (position) {
                case TOP_LEFT: {
                    centerX = marginLeft;
                    centerY = marginTop;
                }
                break;
                case TOP_RIGHT: {
                    centerX = getWidth() - marginRight;
                    centerY = marginTop;
                }
                break;
                case BOTTOM_LEFT: {
                    centerX = marginLeft;
                    centerY = getHeight() - marginBottom;
                }
                break;
                case BOTTOM_RIGHT: {
                    centerX = getWidth() - marginRight;
                    centerY = getHeight() - marginBottom;
                }
                break;
                default: {
                    throw new IllegalArgumentException("参数不正确");
                }
            }
            // dotSize is the radius here, so a dotSize of 10 draws a circle 20 px across.
            canvas.drawCircle(centerX, centerY, dotSize, paint);
            if (icon != null) {
                // The icon gets a square of side 2*(dotSize/2) around the center, half the
                // circle's width. Integer division makes a dotSize of 7 give a 6 px square.
                int dotRadius = dotSize / 2;
                icon.setBounds(centerX - dotRadius, centerY - dotRadius, centerX + dotRadius, centerY + dotRadius);
                icon.draw(canvas);
            }
        }
    }

    public int getDotSize() {
        return dotSize;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setIsShowDot(boolean isShowDot) {
        showDot = isShowDot;
        invalidate();
    }
}
