/*
 * Shows text cut to at most a set number of lines, ending in "...", by measuring candidate strings
 * with StaticLayout at draw time. onTextChanged keeps the untruncated text in fullText and marks
 * the view dirty, and setMaxLines marks it dirty too. The next onDraw then runs ellipsize, which
 * writes the shortened text back through setText while updatingText stops that write from
 * replacing fullText. Registered OnEllipsizeListener objects are told only when the truncated
 * state flips.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    private final List<OnEllipsizeListener> listeners = new ArrayList<OnEllipsizeListener>();
    private boolean ellipsized;
    private boolean dirty;
    private boolean updatingText;

    private String fullText;
    private int maxLines = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Truncation is done by ellipsize instead, so the platform's own ellipsizing is not accepted
     * here.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // ignore this arg in this method
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        dirty = true;
    }

    /**
     * Returns the value cached by setMaxLines, or -1 until it is called, which ellipsize treats as
     * no line limit.
     */
    @Override
    @SuppressLint("Override")
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Cached so buildLayout measures with the same spacing the text is drawn with; otherwise the
     * line counts could disagree.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Skipped while ellipsize sets the shortened text, so fullText stays the untruncated
        // string.
        if (!updatingText) {
            fullText = text.toString();
            dirty = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs only after a text or max-line change, so unchanged text is not measured again on
        // every frame.
        if (dirty) {
            super.setEllipsize(null);
            ellipsize();
        }
        super.onDraw(canvas);
    }

    private void ellipsize() {
        int maxLines = getMaxLines();

        String workingText = fullText;
        boolean ellipsized = false;
        if (maxLines != -1) {
            Layout layout = buildLayout(workingText);
            if (layout.getLineCount() > maxLines) {
                // getLineEnd(maxLines - 1) is the character offset just past the last allowed
                // line; with maxLines 2 it is the end of line index 1.
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // shorten the text until it fits together with the ellipsis
                while (buildLayout(workingText + "...").getLineCount() > maxLines) {
                    // Each pass drops two characters and measures again, until the text plus the
                    // ellipsis fits in maxLines lines.
                    workingText = workingText.substring(0, workingText.length() - 2);
                }
                workingText = workingText + "...";
                ellipsized = true;
            }
        }
        if (!workingText.equals(getText())) {
            updatingText = true;
            try {
                setText(workingText);
            } finally {
                updatingText = false;
            }
        }

        dirty = false;
        // Listeners fire only when the state changes, not on every recomputation.
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for (OnEllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    private Layout buildLayout(String workingText) {
        // Wraps at the view width minus horizontal padding, with no extra font padding.
        return new StaticLayout(workingText, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    public interface OnEllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }

}
