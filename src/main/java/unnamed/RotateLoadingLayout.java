/*
 * Pull-to-refresh header that turns its image. While the user pulls, onPullImpl sets a rotation
 * matrix about the drawable's centre, taken from onLoadingDrawableSet. Once refreshing begins,
 * refreshingImpl starts an endless spin, and resetImpl stops it and clears the matrix. The
 * attribute read in the constructor chooses between rotating in step with the whole pull and
 * rotating only in its second half.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * <p>
 * A sub-class of {@link LoadingLayout LoadingLayout} to provide a rotating image.
 * </p>
 * <p>
 * This Layout can either be rotate whilst the user pulls on the image itself, or begin rotating once
 * refreshing has commenced.
 * </p>
 */
public class RotateLoadingLayout extends LoadingLayout {
    private final Matrix matrix;

    private final Animation rotateAnimation;
    
    private final boolean rotateWhilePulling;

    private float pivotX;
    private float pivotY;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        // Defaults to rotating while pulling when the attribute is absent.
        rotateWhilePulling = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

        // MATRIX scale type is needed for setImageMatrix to take effect.
        mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
        matrix = new Matrix();
        mHeaderImage.setImageMatrix(matrix);

        // Two full turns about the view's centre every 1200 ms, repeating until resetImpl clears it.
        rotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
        // Set the pivot point for the rotation
        if (imageDrawable != null) {
            // Example: a 49 by 49 drawable gives a pivot of 25, since 24.5 rounds up.
            pivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
            pivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        float angle;
        if (rotateWhilePulling) {
            // Scale 1 turns the image 90 degrees, and scale 2 turns it 180.
            angle = scaleOfLayout * 90f;
        } else {
            // Stays at 0 until scale 0.5, then rises to 180 at scale 1; for example, scale 0.75
            // gives 270 minus 180, which is 90.
            angle = Math.max(0f, Math.min(180f, (scaleOfLayout * 360f) - 180f));
        }
        matrix.setRotate(angle, pivotX, pivotY);
        mHeaderImage.setImageMatrix(matrix);
    }

    @Override
    protected void refreshingImpl() {
        mHeaderImage.startAnimation(rotateAnimation);
    }

    @Override
    protected void resetImpl() {
        // Stops the spin before restoring the unrotated matrix, so the next pull starts from 0
        // degrees.
        mHeaderImage.clearAnimation();
        resetMatrix();
    }

    private void resetMatrix() {
        if (matrix != null) {
	        matrix.reset();
	        mHeaderImage.setImageMatrix(matrix);
        }
    }

    /**
     * No work at these stages; the rotation follows onPullImpl alone.
     */
    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected void releaseToRefreshImpl() {

    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }
}
