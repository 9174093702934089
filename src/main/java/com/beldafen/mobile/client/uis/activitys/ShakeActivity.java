/*
 * Detects a phone shake with the accelerometer, then vibrates, plays a sound, animates a gift and
 * pops up a randomly picked game or ad from a server response. The request starts in onCreate,
 * before any shake, and its success or failure is posted to ShakeHandler. The sensor listener
 * posts to the same handler, so both paths meet in showResultDelayed on the main thread. The
 * listener's shakeDetected flag blocks new shakes until MSG_RESET_SHAKE arrives 2 seconds later.
 * Its gettingResult flag marks a shake that is still waiting for its popup, and
 * showResultAnimation or a failed request clears it.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.ShakeResultDataBean;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.Analytics;
import unnamed.BaseGsonRequest;
import unnamed.FunApi;
import unnamed.RequestQueue;

public class ShakeActivity extends BaseActivity {
    private static final String TAG = "ShakeActivity";

    /**
     * Message codes handled by ShakeHandler: shake detected, re-arm detection, request succeeded,
     * request failed.
     */
    private static final int MSG_FOUND_SHAKE = 10;
    private static final int MSG_RESET_SHAKE = 11;
    private static final int MSG_RESULT_READY = 12;
    private static final int MSG_RESULT_FAIL = 13;

    /**
     * Keys under which the two loaded sound ids are stored in soundIds.
     */
    private static final int SOUND_SHAKE = 1;
    private static final int SOUND_RESULT = 2;

    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * smoothedForce is a decaying sum of changes in acceleration magnitude; the other two hold the
     * latest and previous magnitudes in m/s².
     */
    private float smoothedForce;
    private float currentAcceleration;
    private float previousAcceleration;

    /**
     * Created while the activity is constructed on the main thread, so sensor, network and delayed
     * work all run on that thread through this handler.
     */
    private Handler handler = new ShakeHandler(this);
    private SoundPool soundPool;
    private Map<Integer, Integer> soundIds;
    private AudioManager audioManager;
    /**
     * Stays null until the request succeeds; showResultDelayed and fillResultContent both check
     * for null.
     */
    private ShakeResultDataBean shakeResult;
    /**
     * Set by MSG_RESULT_FAIL so that the next shake sends the request again.
     */
    private boolean resultFailed;
    private ShakeActivity.ShakeSensorListener sensorListener = new ShakeSensorListener();
    /**
     * One queue shared by all instances, read from the application object the first time the class
     * is used.
     */
    private static RequestQueue requestManager;

    // view 控件
    private ViewGroup resultContainer;
    private View closeResultView;
    private ImageView shakeImage;
    private ImageView giftImage;
    private ImageView phoneImage;
    private ProgressBar loadingBar;
    private TextView resultTitleView;
    private TextView resultTextView;

    static {
        // getInstance() is called before the static requestQueue field is read.
        FunApplication.getInstance();
        requestManager = FunApplication.requestQueue;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ShakeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // maxStreams is 1, so the shake sound and the result sound never play at the same time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap<Integer, Integer>();
        soundIds.put(SOUND_SHAKE, soundPool.load(this, R.raw.shake_sound_male, 1));
        soundIds.put(SOUND_RESULT, soundPool.load(this, R.raw.shake_match, 1));

        // Both magnitudes start at gravity, so the first reading of a phone at rest gives a force
        // near 0 rather than a jump of about 9.8.
        smoothedForce = 0;
        currentAcceleration = SensorManager.GRAVITY_EARTH;
        previousAcceleration = SensorManager.GRAVITY_EARTH;
        findViews();
        bindCloseListener();
        // The request starts before any shake, so the result is usually ready when the 1-second
        // delay after a shake ends.
        requestResult();
        Analytics.getInstance().logAccess(this, "shake");
    }

    /**
     * 从服务端获取摇一摇结果
     */
    private void requestResult() {
        BaseGsonRequest<ShakeResultDataBean> request = FunApi.fetchShakeResult();
        // Both listeners only post a message, so all UI changes happen in ShakeHandler.
        request.setResponseListener(new Response.Listener<ShakeResultDataBean>() {
            @Override
            public void onResponse(ShakeResultDataBean response) {
                shakeResult = response;
                handler.sendEmptyMessage(MSG_RESULT_READY);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(MSG_RESULT_FAIL);
            }
        });
        // Tagging with the activity lets the queue find this request by tag.
        request.setTag(this);
        requestManager.add(request);
    }

    private void bindCloseListener() {
        closeResultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void findViews() {
        resultContainer = (ViewGroup) findViewById(R.id.shake_result_container);
        closeResultView = findViewById(R.id.shake_close_result);
        shakeImage = (ImageView) findViewById(R.id.shake_image);
        giftImage = (ImageView) findViewById(R.id.shake_gift);
        phoneImage = (ImageView) findViewById(R.id.shake_phone);
        loadingBar = (ProgressBar) findViewById(R.id.shake_loading);

        resultTitleView = (TextView) findViewById(R.id.shake_result_title);
        resultTextView = (TextView) findViewById(R.id.shake_result_text);
    }

    private void playSound(int soundId) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Playback volume is the music stream's current level over its maximum: 6 of 15 gives 0.4
        // on both channels. The sound plays at priority 1, with no loop and at normal rate.
        float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;
        soundPool.play(soundId, volume, volume, 1, 0, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so no shake is detected while the screen
        // is in the background.
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded sounds. soundPool is null from here on, so pending shakes and results
        // are dropped first.
        handler.removeCallbacksAndMessages(null);
        soundPool.release();
        soundPool = null;
        super.onDestroy();
    }

    /**
     * Runs only while a shake is pending, so a MSG_RESULT_READY that arrives before any shake
     * shows nothing. shakeResult stays cached for later shakes.
     */
    private void showResultDelayed(long delayMillis) {
        synchronized (this) {
            if (!sensorListener.isGettingResult()) {
                return;
            }
            // No response yet, so only the spinner is shown. MSG_RESULT_READY later calls this
            // again with delay 0, and that call shows the result. After a failed request the shake
            // asks again, and MSG_RESULT_FAIL ends the spinner if that fails too.
            if (shakeResult == null) { // 还没有拿到摇一摇结果
                if (resultFailed) {
                    resultFailed = false;
                    requestResult();
                }
                showLoading();
                return;
            }
        }
        // The result is ready. The spinner shows during the delay (1000 ms after a shake, 0 after
        // a late response), then the result sound plays and the popup opens.
        showLoading();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(SOUND_RESULT);
                showResultAnimation();
            }

        }, delayMillis);
    }

    /**
     * Picks one item at random from games and ads together: games take indices 0 to games.size-1
     * and ads follow. With 3 games and 2 ads, total is 5, and an index of 4 gives ad index 1. If
     * both lists are empty, it logs and returns, and the popup keeps whatever it showed before.
     */
    private void fillResultContent() {
        if (shakeResult == null) {
            Log.e(TAG, "数据异常, 无法填充");
            return;
        }
        final int total = shakeResult.shakeAds.size() + shakeResult.shakeGames.size();
        if (total <= 0) {
            Log.e(TAG, "数据异常, 无法填充");
            return;
        }
        final Random random = new Random(System.currentTimeMillis());
        final int randomIndex = random.nextInt(total);
        if (randomIndex < shakeResult.shakeGames.size()) { // 显示游戏
            // A game with an empty bigPic leaves the image, click handler and texts as they were.
            if (!TextUtils.isEmpty(shakeResult.shakeGames.get(randomIndex).bigPic)) {
                Picasso.with(this).load(shakeResult.shakeGames.get(randomIndex).bigPic).fit().centerCrop()
                        .into(shakeImage);
                shakeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the picture opens the chosen game and logs a "game" click.
                        PlayActivity.launch(ShakeActivity.this,
                                shakeResult.shakeGames.get(randomIndex));
                        Analytics.getInstance().logClick(ShakeActivity.this, "shake", "game",
                                null, null, null);
                    }
                });
                resultTitleView.setText(R.string.shake_result_title);
                resultTextView.setText(R.string.shake_result_content);
            }
        } else if (randomIndex < total) { // 显示广告
            final int adIndex = randomIndex - shakeResult.shakeGames.size();
            // An ad with an empty banner URL leaves the popup unchanged.
            if (adIndex < 0 || TextUtils.isEmpty(shakeResult.shakeAds.get(adIndex).banner_image_url)) {
                return;
            }
            Picasso.with(this).load(shakeResult.shakeAds.get(adIndex).banner_image_url).fit().centerCrop()
                    .into(shakeImage);
            shakeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens the ad's url through ACTION_VIEW in whatever app handles it
                    // and logs an "ad" click.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(shakeResult.shakeAds.get(adIndex).url));
                    startActivity(intent);
                    Analytics.getInstance().logClick(ShakeActivity.this, "shake", "ad", null,
                            null, null);
                }
            });
            resultTitleView.setText(R.string.shake_no_result_title);
            resultTextView.setText(R.string.shake_no_result_content);
        }
    }

    /**
     * The phone icon and the loading spinner take turns: this method and showLoading each show one
     * and hide the other.
     */
    private void showPhoneIcon() {
        phoneImage.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        phoneImage.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showResultAnimation() {
        // Clearing gettingResult here means later MSG_RESULT_READY messages do not reopen the
        // popup until a new shake.
        showPhoneIcon();
        sensorListener.setGettingResult(false);
        resultContainer.clearAnimation();
        // The popup is shrunk to 10% before it is made visible, then grows to full size over 250
        // ms.
        resultContainer.setScaleX(0.1f);
        resultContainer.setScaleY(0.1f);
        fillResultContent();
        resultContainer.setVisibility(View.VISIBLE);
        resultContainer.animate().scaleX(1).scaleY(1).setDuration(250).start();
    }

    private void playGiftAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        giftImage.startAnimation(anim);
    }

    /**
     * 传感器监听
     */
    class ShakeSensorListener implements SensorEventListener {
        // 手机摇动状态标识符
        private boolean shakeDetected;
        private boolean gettingResult; // 标识正在获取摇一摇结果

        private ShakeSensorListener() {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // While shakeDetected is set, readings are skipped, so one shake starts only one
            // result cycle per 2-second window.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && !shakeDetected) {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                // Force is the change in magnitude between two readings. From rest (9.8) a reading
                // of 16 gives a force of 6.2. With smoothedForce at 0, that yields 6.2, which
                // passes the threshold of 5.
                previousAcceleration = currentAcceleration;
                // 这里直接用加速度, 不用再减去重力加速度
                currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);

                // 经过下面的滤波算法处理后的摇动力度
                float force = currentAcceleration - previousAcceleration;
                // Each reading keeps 90% of the old sum and adds the new change. Small jolts fade
                // out, while steady shaking builds up past 5.
                smoothedForce = smoothedForce * 0.9f + force;
                if (smoothedForce > 5) { // 确定为有效的摇动
                    shakeDetected = true; // 设置摇动标志
                    Log.i(TAG, "x 轴方向的重力加速度" + x + "；y 轴方向的重力加速度" + y + "；z 轴方向的重力加速度"
                            + z);
                    // Vibrates for 200 ms as feedback.
                    vibrator.vibrate(200);
                    // Set before MSG_FOUND_SHAKE is sent, so showResultDelayed sees a pending
                    // shake.
                    gettingResult = true;
                    handler.sendEmptyMessage(MSG_FOUND_SHAKE);
                    // 重置摇动
                    handler.sendEmptyMessageDelayed(MSG_RESET_SHAKE, 2000);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }

        /**
         * Read and written from the main thread: sensor events registered without a Handler arrive
         * there, as do ShakeHandler's messages.
         */
        public boolean isGettingResult() {
            return gettingResult;
        }

        public void setGettingResult(boolean isGettingResult) {
            this.gettingResult = isGettingResult;
        }

        /**
         * 重置摇一摇的 flag, 注意该成员方法必须同步
         */
        synchronized public void resetShakeFlag() {
            // Called by MSG_RESET_SHAKE 2 seconds after a detection; the next reading can then
            // trigger a new shake.
            shakeDetected = false;
        }
    }

    /**
     * Dispatches the sensor and network messages on the main thread. Each message is handled only
     * while the weakly held context is still reachable.
     */
    class ShakeHandler extends Handler {
        private final WeakReference<Context> contextRef;

        ShakeHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_FOUND_SHAKE: // 检测到摇晃
                        // A shake plays the shake sound, animates the gift box, then asks for the
                        // result after 1 second.
                        playSound(SOUND_SHAKE);
                        Log.i(TAG, "检测到摇晃，执行操作！");
                        // 开始礼盒摇动动画
                        playGiftAnimation();
                        // 一秒后显示摇一摇的结果
                        showResultDelayed(1000);
                        break;
                    case MSG_RESET_SHAKE:
                        sensorListener.resetShakeFlag(); // 重置条件
                        break;
                    case MSG_RESULT_READY: // 摇一摇结果获取成功
                        // A late response opens the popup at once if a shake is waiting for it.
                        showResultDelayed(0);
                        break;
                    case MSG_RESULT_FAIL:
                        // The pending shake ends: the spinner gives way to the phone icon, and the
                        // next shake sends the request again.
                        resultFailed = true;
                        showPhoneIcon();
                        sensorListener.setGettingResult(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
