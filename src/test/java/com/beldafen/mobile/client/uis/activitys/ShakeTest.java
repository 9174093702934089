package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.dugame.mobile.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import stubs.GameData;
import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    private Sensor accelerometer;
    private GameData data;
    private int shakeGames;

    /**
     * The app picks new Random(System.currentTimeMillis()).nextInt(games + ads): for a total that is
     * a power of two (the stand-in's 3 games and the ad) the pick stays the same for seconds of the
     * clock, longer than these shakes take; with 2 games it changes from shake to shake.
     */
    @Before
    public void twoGames() throws Exception {
        data = TestServers.start().data;
        shakeGames = data.shakeGames;
        data.shakeGames = 2;
    }

    @After
    public void restore() {
        data.shakeGames = shakeGames;
    }

    /** Each shake shows a game or the ad from the stand-in's data; a tap plays the game or opens the ad. */
    @Test
    public void shakesGiveGamesAndTheAd() throws Exception {
        ShakeActivity shake = open();
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < 60 && seen.size() < 2; i++) {
            shakeUntilResult(shake);
            shake.findViewById(R.id.shake_image).performClick();
            Intent next = shadowOf(shake).getNextStartedActivity();
            if (text(shake, R.id.shake_result_title).equals(shake.getString(R.string.shake_result_title))) {
                String id = ((H5GameBean) next.getSerializableExtra("gameBean")).id;
                assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(data.game(id) != null);
                seen.add("game");
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(data.adsOfType("shake").get(0).url, next.getDataString());
                seen.add("ad");
            }
            shake.findViewById(R.id.shake_close_result).performClick();
        }
        assertEquals(2, seen.size());
    }

    /** Offline the shake's spinner ends; the next shake, online, asks again and shows a result. */
    @Test
    public void offlineShakeEndsSpinnerAndAsksAgain() throws Exception {
        ShakeActivity shake;
        try {
            TestServers.offline(true);
            shake = open();
            shake(shake);
            TestServers.waitFor(() -> shake.findViewById(R.id.shake_loading).getVisibility() == View.GONE
                    && shake.findViewById(R.id.shake_phone).getVisibility() == View.VISIBLE);
        } finally {
            TestServers.offline(false);
        }
        assertEquals(View.INVISIBLE, shake.findViewById(R.id.shake_result_container).getVisibility());
        shakeUntilResult(shake);
    }

    /** Leaving the screen while a shake's result is still to come closes it quietly. */
    @Test
    public void leavingBeforeTheResultShows() throws Exception {
        ActivityController<ShakeActivity> screen = Robolectric.buildActivity(ShakeActivity.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager()).addSensor(accelerometer);
        ShakeActivity shake = screen.setup().get();
        shakeUntilResult(shake);
        shake.findViewById(R.id.shake_close_result).performClick();
        shake(shake);
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private ShakeActivity open() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager()).addSensor(accelerometer);
        return Robolectric.buildActivity(ShakeActivity.class).setup().get();
    }

    /** A shake as the accelerometer reports it: at rest, then a jolt. */
    private void shake(ShakeActivity shake) {
        // A shake seen within 2 s of the last is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (float z : new float[] {SensorManager.GRAVITY_EARTH, 20}) {
            shadowOf(manager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, z}).setTimestamp(1).build());
        }
    }

    private void shakeUntilResult(ShakeActivity shake) throws Exception {
        shake(shake);
        TestServers.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shake.findViewById(R.id.shake_result_container).getVisibility() == View.VISIBLE;
        });
    }

    private static SensorManager manager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static String text(ShakeActivity shake, int id) {
        return ((TextView) shake.findViewById(id)).getText().toString();
    }
}
