package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obderen.sdk.DisplayBannerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DrawingUtils {

	/**
	 * Shared and mutable. Reassigning it changes the accent for every later reader in the process.
	 */
	public static int accentColor = Color.parseColor("#FFBB33");

	/**
	 * Result of calculateFit: which screen dimension an image should be scaled to, or NONE to keep
	 * its size.
	 */
	public enum FitDirection {
		WIDTH, HEIGHT, NONE
	};

	/**
	 * Get screen size (in pixels) 
	 * @param context Activity context 
	 * @return screen sizes packed into Point (point.x = width, point.y = height) 
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(Context context) {
		// Get screen sizes
		int screenWidth = 0;
		int screenHeight = 0;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Display.getSize exists only from API 13. Older releases fall back to the deprecated
		// getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display display = wm.getDefaultDisplay();
			screenWidth = display.getWidth(); // deprecated
			screenHeight = display.getHeight(); // deprecated
		}

		ObderenLog.verbose("obderen.DrawingUtils", String.format("Screen size: width=%d height=%d", screenWidth, screenHeight));
		return new Point(screenWidth, screenHeight);
	}

	/**
	 * Calculate fit to screen direction for image.
	 * Select fit to width if aspect ratio of image is larger than screen's one. Otherwise fit to height.
	 * Optimize scale factor - select fit to width (or height) direction just if image size is larger than screen size.
	 * @param width Image width
	 * @param height Image height
	 * @param screenWidth Screen size width
	 * @param screenHeight Screen size height
	 * @return 'FitDirection' value.
	 */
	public static FitDirection calculateFit(int width, int height, int screenWidth, int screenHeight) {
		// Comparisons are strict, so an image exactly as wide or as tall as the screen still goes
		// on to the ratio check.
		if ((screenWidth > width) && (screenHeight > height)) {
			return FitDirection.NONE; //Image fully fits to screen in its original size 
		}

		FitDirection fit = FitDirection.NONE;

		float screenRatio = 0;
		// A zero height leaves that ratio at 0 instead of dividing by zero. A zero image height
		// therefore ends in HEIGHT.
		if (screenHeight > 0) {
			screenRatio = ((float) screenWidth / (float) screenHeight);
		}
		float imageRatio = 0;
		if (height > 0) {
			imageRatio = ((float) width / (float) height);
		}

		//Do we need to scale image down to fix the screen?
		if (imageRatio > screenRatio) {
			fit = FitDirection.WIDTH;
		} else {
			fit = FitDirection.HEIGHT;
		}

		return fit;
	}

	private static URL getDrawableUrl(Activity activity, String drawableResource) {

		// Get DPI value
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String dpi;
		// Only exact xxhdpi, xhdpi and hdpi densities get their own folder. Every other density
		// falls back to /drawable/.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_XXHIGH:
			dpi = "/drawable-xxhdpi/";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			dpi = "/drawable-xhdpi/";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			dpi = "/drawable-hdpi/";
			break;
		default:
			dpi = "/drawable/";
			break;
		}

		// Return resource URL
		Class<DisplayBannerActivity> activityClass = DisplayBannerActivity.class;
		String resourcePath = "/com/obderen/res" + dpi + drawableResource;
		// Resolved from the classpath, not from Android resources. Returns null when the file is
		// not packaged, and that null is logged and returned.
		URL result = activityClass.getResource(resourcePath);
		if (result == null) {
			ObderenLog.error("obderen.DrawingUtils", String.format("Cannot find resource %s at path: %s", drawableResource, resourcePath));
		}

		return result;
	}

	/**
	 * Load the close button for the screen.
	 * This returns high res or low res depending upon the screen resolution
	 */
	public static Bitmap loadCloseButton(Activity activity) {

		Bitmap result = null;
		InputStream is = null;

		try {

			// Get the URL for the appropriate screen resolution
			URL url = getDrawableUrl(activity, "close_active.png");
			if (url == null)
				return null;
			ObderenLog.debug("obderen.DrawingUtils", String.format("Use high res close button: %s", url.toString()));

			// Create the bitmap
			is = url.openStream();
			// decodeStream returns null for data it cannot decode, so the result can be null
			// without an exception.
			result = BitmapFactory.decodeStream(is);

		} catch (IOException e) {

			// Can't find the resource
			ObderenLog.error("obderen.DrawingUtils", "Error loading close button resource: " + e.getMessage());

		} finally {

			// Close the stream
			try {
				// is stays null when the stream was never opened, so only an opened stream is
				// closed.
				if (is != null)
					is.close();
			} catch (IOException e) {
				ObderenLog.warn("obderen.DrawingUtils", "Error closing input stream. " + e.getMessage());
			}
		}

		return result;
	}

	/**
	 * Wraps a 2 px unfilled rectangle outline in a single-layer LayerDrawable. The stroke width is
	 * in pixels, not dp.
	 */
	public static LayerDrawable createBorderDrawable(int colour) {
		// Create a border drawable
		ShapeDrawable sd = new ShapeDrawable(new RectShape());
		sd.getPaint().setColor(colour);
		sd.getPaint().setStyle(Paint.Style.STROKE);
		sd.getPaint().setStrokeWidth(2);
		return new LayerDrawable(new Drawable[] { sd });
	}
}
