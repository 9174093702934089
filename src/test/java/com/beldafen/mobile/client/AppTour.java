package com.beldafen.mobile.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldafen.mobile.client.uis.activitys.WelcomeActivity;
import com.dugame.mobile.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.TestServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user meets it (`mvn -q test -Dtest=AppTour`; `mvn test` leaves it out): the
 * stand-in servers start, then WelcomeActivity from the manifest; the splash moves on to the guide
 * on the first run, its last page's button opens the main tabs, and a second launch goes straight
 * to them. Each screen's texts (and those of a dialog over it) are printed and its picture is
 * written to target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = {AppTour.RealTabHost.class, AppTour.RealTabSpec.class})
public class AppTour {

    /**
     * Robolectric's own TabHost shadow puts the tab indicators on the tab host itself, over the
     * content; these empty shadows let the framework's TabHost lay the tabs out as on a device.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private int shot;
    private Dialog lastDialog;

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void tour() throws Exception {
        Activity guide = launch("first run");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        settle(1000);
        show(guide, "last guide page");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View go = pager.getChildAt(i).findViewById(R.id.go);
            if (onScreen(go)) {
                go.performClick();
            }
        }
        follow(guide, "after the guide's button");
        launch("second run");
    }

    /** WelcomeActivity as the launcher starts it; returns the screen its splash moves on to. */
    private Activity launch(String when) throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, "splash, " + when);
        for (int i = 0; i < 100 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
            settle(100);
        }
        return follow(welcome, when);
    }

    /** Starts the activity that from asked for, as the system would, and shows it. */
    private Activity follow(Activity from, String when) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets the stand-ins answer and the images arrive.
        settle(4000);
        show(next, when);
        return next;
    }

    /** Runs the main looper, its clock following real time, for about ms milliseconds. */
    private static void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show(Activity activity, String when) throws Exception {
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        System.out.println("== " + name + " (" + when + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file.getPath());
    }

    private static boolean onScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void printTexts(View view, String indent) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
