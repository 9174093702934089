/*
 * Runs each start request on a background handler thread and decides, from the cached next
 * message, the time of the last server request and the start action, whether to show a due
 * notification, ask the server for a new message, or set a wake-up alarm that restarts the
 * service. PushRequestTask records its start time and the latest data key in ConfigPrefs, saves
 * future messages through the push DAO, and when done either restarts the service with the "poll"
 * action or sets the alarm. The requesting flag, set when a task is built and cleared by its
 * callbacks, stops a second request starting while one runs.
 */
package com.beldafen.mobile.client.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.Time;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.PushBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import unnamed.DataResponse;
import unnamed.DataLoadTask;
import unnamed.DaoManager;
import unnamed.FunApi;
import unnamed.DeviceLogger;
import unnamed.ConfigPrefs;
import unnamed.Analytics;

public class BeldaFenPushService extends Service {

    /**
     * Shared request code for every alarm PendingIntent, so scheduleAlarm and cancelAlarm always
     * refer to the same single alarm.
     */
    private static int pendingRequestCode = 42342;
    /**
     * 1,200,000 ms is 20 minutes, the minimum gap between server requests and the default delay
     * until the next one.
     */
    private final int pollIntervalMs = 1200000;

    /**
     * True from the moment a PushRequestTask is constructed until one of its result callbacks
     * runs; handleIntent checks it so that start requests arriving during a fetch do not launch
     * another fetch.
     */
    private boolean requesting = false;

    private volatile PushHandler handler = null;
    private volatile HandlerThread handlerThread = null;

    public BeldaFenPushService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A dedicated background-priority looper makes start intents run one at a time, in arrival
        // order, off the main thread, since handleIntent reads the database and may load images
        // for notifications.
        handlerThread = new HandlerThread("IntentService[" + this + "]", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new PushHandler(handlerThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // arg1 carries the start id but handleMessage only uses obj; a null intent is passed
        // through unchanged to handleIntent.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    /**
     * With a cached message more than a minute ahead, it requests if 20 minutes have nearly passed
     * since the last request, otherwise sets the alarm for the earlier of the next request slot
     * and the show time; a message within a minute is shown, deleted and polling restarts. Without
     * a cached message, a plain start requests only when the interval is due, while a "poll" start
     * requests at once unless a request is in flight. Branches that set an alarm also stop the
     * service.
     */
    private void handleIntent(Intent intent) {
        DeviceLogger.getInstance().log("                                                   ");
        DeviceLogger.getInstance().log("***************************************************");
        DeviceLogger.getInstance().log("********** " + new Date().toString() + " **********");
        //如果启动参数为空，说明是手机重启或者进程重启
        DeviceLogger.getInstance().log("进入响应逻辑 Intent == " + intent);
        if (intent == null) {
            startPolling(BeldaFenPushService.this);
        } else {
            //检测消息推送开关
            boolean isPush = ConfigPrefs.getInstance().isPushEnabled();
            if (!isPush) {
                stopSelf();
            } else {
                //获取缓存的下一次消息推送的消息对象（已经存在，即获取消息的显示时间）
                PushBean pushBean = DaoManager.getInstance().getPushDao().getNextPush();
                //消息显示的时间，默认为-1
                long nt = -1;
                if (pushBean != null) {
                    nt = pushBean.getShowTime();
                }
                //（灯塔请求1）消息下次显示的时间和当前时间的大小比较
                long ct = System.currentTimeMillis();
                //获取上一次灯塔请求时间
                long lastTime = ConfigPrefs.getInstance().getLastPushTime();
                if (nt > 0) {//缓存中有后台下发消息记录
                    DeviceLogger.getInstance().log("有推送消息记录");
                    // Anything due within the next 60 seconds counts as due now, e.g. ct =
                    // 1,000,000 and nt = 1,050,000 falls to the show branch.
                    if (nt > ct + 60 * 1000) {//消息下次显示时间更远一些
                        DeviceLogger.getInstance().log("消息不到显示时间");
                        // The 10 second allowance lets an alarm that fires slightly early still
                        // count as due: with lastTime = 0 a request is made from ct = 1,190,000
                        // onwards.
                        if (ct >= lastTime + pollIntervalMs - 10 * 1000)//（灯塔请求2）与上次请求时间相比是否已到指定显示周期
                        {//（灯塔请求3）到了显示周期
                            DeviceLogger.getInstance().log("当前已到间隔时间");
                            if (!requesting) {
                                DeviceLogger.getInstance().log("请求");
                                new PushRequestTask(this).execute();
                            }
                        } else {//（灯塔请求4）没到显示周期，等到周期
                            DeviceLogger.getInstance().log("当前未到间隔时间");
                            // Wakes for whichever comes first; e.g. lastTime = 0 and nt =
                            // 1,500,000 gives an alarm at 1,200,000, while nt = 900,000 gives an
                            // alarm at the show time.
                            if (lastTime + pollIntervalMs < nt) {//选择较小的
                                DeviceLogger.getInstance().log("按间隔时间定闹钟");
                                DeviceLogger.getInstance().log("***************************************************");
                                DeviceLogger.getInstance().log("                                                   ");
                                scheduleAlarm(this, lastTime + pollIntervalMs);
                                stopSelf();
                            } else {
                                DeviceLogger.getInstance().log("按最近消息时间定闹钟");
                                DeviceLogger.getInstance().log("***************************************************");
                                DeviceLogger.getInstance().log("                                                   ");
                                scheduleAlarm(this, nt);
                                stopSelf();
                            }
                        }
                    } else {//（消息显示）消息到显示时间，直接显示，并重新轮询
                        DeviceLogger.getInstance().log("消息到了显示时间，并迭代poll方法");
                        DeviceLogger.getInstance().log("***************************************************");
                        DeviceLogger.getInstance().log("                                                   ");
                        // pushBean is non-null here because nt can only be above zero when it was
                        // read from a cached bean.
                        handlePush(this, pushBean);

                        // Deleting the shown record by its data key keeps it from being picked up
                        // again as the next push.
                        DaoManager.getInstance().getPushDao().deleteByKey(pushBean.getDataKey());

                        startPolling(BeldaFenPushService.this);

                    }
                } else {
                    String action = intent.getAction();
                    // Intents from scheduleAlarm and startService carry no action and take the
                    // interval-checked path; only startPolling sets "poll", which requests
                    // immediately.
                    if (!"poll".equals(action)) {
                        DeviceLogger.getInstance().log("普通计时进入");
                        if (ct >= lastTime + pollIntervalMs - 10 * 1000)//（灯塔请求2）与上次请求时间相比是否已到指定显示周期
                        {//（灯塔请求3）到了显示周期
                            DeviceLogger.getInstance().log("到间隔时间");
                            if (!requesting) {
                                DeviceLogger.getInstance().log("请求");
                                new PushRequestTask(this).execute();
                            }
                        } else {//（灯塔请求4）没到显示周期，等到周期
                            DeviceLogger.getInstance().log("没到间隔，计时");
                            DeviceLogger.getInstance().log("***************************************************");
                            DeviceLogger.getInstance().log("                                                   ");
                            scheduleAlarm(this, lastTime + pollIntervalMs);
                            stopSelf();
                        }
                    } else {//（代码调起）
                        DeviceLogger.getInstance().log("代码调起进入");
                        if (!requesting) {//（虽然立即请求灯塔，但是请求合并），如果当前已经有请求在进行中，后续的请求合并到一次请求中。
                            DeviceLogger.getInstance().log("请求");
                            new PushRequestTask(this).execute();
                        } else {//当前已有请求在进行中，不再请求
                            DeviceLogger.getInstance().log("不请求");
                            DeviceLogger.getInstance().log("***************************************************");
                            DeviceLogger.getInstance().log("                                                   ");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the looper; intents still queued on the handler are not processed.
        handlerThread.quit();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Builds the same explicit intent and request code each time, so any alarm set earlier is
     * replaced, not added; the intent has no action, so the wake-up follows the interval-checked
     * branch of handleIntent. RTC_WAKEUP uses wall-clock milliseconds and wakes the device.
     */
    private void scheduleAlarm(Context context, long base) {
        Intent intent = new Intent(context, BeldaFenPushService.class);
        PendingIntent pending = PendingIntent.getService(context, pendingRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Make sure any existing alarm is first cancelled.
        alarm.cancel(pending);
        alarm.set(AlarmManager.RTC_WAKEUP, base, pending);
    }

    private static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, BeldaFenPushService.class);
        // Recreating the identical intent and request code yields a PendingIntent matching the one
        // scheduleAlarm registered, which is what AlarmManager.cancel needs.
        PendingIntent pending = PendingIntent.getService(context, pendingRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarm.cancel(pending);
    }

    /**
     * Starts the service with the "poll" action, which asks the server right away unless a cached
     * message or a running request takes precedence.
     */
    public static void startPolling(Context context) {
        Intent intent = new Intent(context, BeldaFenPushService.class);
        intent.setAction("poll");
        context.startService(intent);
    }

    /**
     * Starts the service without an action, so a server request happens only if the polling
     * interval has passed.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, BeldaFenPushService.class);
        context.startService(intent);
    }

    /**
     * Only removes the pending alarm; a request already in flight still completes and its
     * callbacks may set a new one.
     */
    public static void cancelPolling(Context context) {
        cancelAlarm(context);
    }

    /**
     * One server fetch; nextPollTime starts at startTime plus 20 minutes and is pulled earlier
     * when the server returns a message to show sooner, and the failure and no-update callbacks
     * set the alarm to it.
     */
    class PushRequestTask extends DataLoadTask<PushBean> {

        private long startTime;
        private long nextPollTime;
        private boolean enabled;
        private String lastDataKey;

        public PushRequestTask(Context context) {
            super(context);
            // Set at construction, on the handler thread and before execute, so the next queued
            // intent already sees the request as running.
            requesting = true;
            startTime = System.currentTimeMillis();
            nextPollTime = startTime + pollIntervalMs;
            // Captured once; the callbacks use this snapshot rather than the current setting.
            enabled = ConfigPrefs.getInstance().isPushEnabled();
            DeviceLogger.getInstance().log("进入请求线程");
        }

        @Override
        public DataResponse<PushBean> fetchData() {
            if (!enabled) {
                return null;
            }

            Time now = new Time();
            now.setToNow();

            int hour = now.hour;

            // Saved before the network call, so failed or empty requests also restart the
            // 20-minute interval that handleIntent measures from.
            ConfigPrefs.getInstance().setLastPushTime(startTime);

            lastDataKey = ConfigPrefs.getInstance().getLastDataKey();

            DataResponse<PushBean> bean = FunApi.fetchPush(0, lastDataKey);

            if (bean.getCode() == DataResponse.SUCCESS)//成功
            {
                if (lastDataKey != null) {
                    // An unchanged data key means the server has nothing new, and the stored key
                    // is left as is.
                    if (lastDataKey.equals(bean.getDataKey()))//与上次的数据标识相同，说明没有新消息
                    {
                        return null;
                    }
                }

                // Stored before the payload is checked, so a key whose message is missing is also
                // treated as already seen next time.
                ConfigPrefs.getInstance().setLastDataKey(bean.getDataKey());


                PushBean pushBean = bean.getData();
                if (pushBean != null) {
                    // A message already due is shown straight away and the response returned, the
                    // only non-null return; a later message is saved and may shorten nextPollTime,
                    // e.g. startTime = 0 and showTime = 600,000 moves the next poll from 1,200,000
                    // to 600,000.
                    if (pushBean.getShowTime() <= System.currentTimeMillis())//到时间显示
                    {
                        DeviceLogger.getInstance().log("到时间显示，直接显示，并将计时器定在10秒后");
                        requesting = false;
                        handlePush(context, pushBean);
                        return bean;
                    } else {//不到时间显示
                        DeviceLogger.getInstance().log("不到时间显示，");
                        //保存消息内容到数据库
                        DaoManager.getInstance().getPushDao().save(pushBean);
                        //更新轮询时间
                        if (nextPollTime > pushBean.getShowTime()) {//消息的显示时间小于轮询时间
                            DeviceLogger.getInstance().log("显示时间小于轮询时间，将轮询时间改成显示时间");
                            nextPollTime = pushBean.getShowTime();//消息到来的显示时间为灯塔请求时间
                        }
                    }
                }
            } else {
                DeviceLogger.getInstance().log("没有消息");
            }
            // Every other outcome (disabled, same key, error code, future or missing message)
            // returns null.
            return null;
        }

        @Override
        public void onDataReceived(int updateId, PushBean result) {
            requesting = false;
            if (enabled) {
                // After a message was shown, the "poll" restart checks the cache and asks again
                // without waiting for the interval.
                startPolling(context);
                DeviceLogger.getInstance().log("onPostExecute");
                DeviceLogger.getInstance().log("***************************************************");
                DeviceLogger.getInstance().log("                                                   ");
            }
        }

        @Override
        public void onNoUpdate() {
            super.onNoUpdate();
            requesting = false;
            if (enabled) {
                // Wakes at nextPollTime: 20 minutes after this request started, or a saved
                // message's earlier show time.
                scheduleAlarm(context, nextPollTime);
                DeviceLogger.getInstance().log("noUpdate");
                DeviceLogger.getInstance().log("***************************************************");
                DeviceLogger.getInstance().log("                                                   ");
            }
        }

        @Override
        public void onServerError(int updateId, String errMsg) {
            super.onServerError(updateId, errMsg);
            requesting = false;
            if (enabled) {
                scheduleAlarm(context, nextPollTime);
                DeviceLogger.getInstance().log("dataNull");
                DeviceLogger.getInstance().log("***************************************************");
                DeviceLogger.getInstance().log("                                                   ");
            }
        }

        @Override
        public void onFailure(int updateId, String errMsg) {
            super.onFailure(updateId, errMsg);
            requesting = false;
            if (enabled) {
                scheduleAlarm(context, nextPollTime);
                DeviceLogger.getInstance().log("netErr");
                DeviceLogger.getInstance().log("***************************************************");
                DeviceLogger.getInstance().log("                                                   ");
            }
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            requesting = false;
            if (enabled) {
                scheduleAlarm(context, nextPollTime);
                DeviceLogger.getInstance().log("netNull");
                DeviceLogger.getInstance().log("***************************************************");
                DeviceLogger.getInstance().log("                                                   ");
            }
        }
    }

    /**
     * 消息队列，用来处理耗时消息。
     */
    final class PushHandler extends Handler {

        public PushHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the start intent queued by onStart, possibly null.
            handleIntent((Intent) msg.obj);
        }

    }

    /**
     * Shows a notification only while pushes are enabled and today's count is at most 3, so counts
     * 0 through 3 pass; the count is increased before the type check, so a message whose at value
     * is neither 1 nor 2, or a tag message with no tag id, still uses up one show.
     */
    private void handlePush(Context context, PushBean pushBean) {
        boolean isPush = ConfigPrefs.getInstance().isPushEnabled();
        int pushedCountToday = ConfigPrefs.getInstance().getPushedCountToday();
        if (isPush && pushedCountToday <= 3 &&
                pushBean != null) {
            int at = pushBean.getAt();
            ConfigPrefs.getInstance().increasePushedCountToday();
            if (at == 1) {
                showPushNotification(context, pushBean);
                Analytics.getInstance().logPushShow(context, pushBean.getId(),
                        pushBean.getName(),
                        pushBean.getPlayUrl(),
                        pushBean.getTagId());
            } else if (at == 2) {
                // Tag notifications need a tag id; without one nothing is shown or logged.
                if (!TextUtils.isEmpty(pushBean.getTagId())) {
                    showTagNotification(context, pushBean, pushBean.getTagId(),
                            pushBean.getTagName(),
                            pushBean.getTicker(),
                            pushBean.getTitle(),
                            pushBean.getMsg(),
                            pushBean.getShowImage());
                    Analytics.getInstance().logPushShow(context, pushBean.getId(),
                            pushBean.getName(),
                            pushBean.getPlayUrl(),
                            pushBean.getTagId());
                }
            }
        }
    }

    private synchronized void showPushNotification(Context context, PushBean pushBean) {
        Intent intent = new Intent("com.beldafen.mobile.client.push.action");
        intent.putExtra("pushBean", (Parcelable) pushBean);
        // The current time truncated to int serves as both PendingIntent request code and
        // notification id, so each notification gets its own entry and its own extras instead of
        // replacing the previous one.
        int showid = (int) System.currentTimeMillis();
        postNotification(context, intent, showid, pushBean.getTicker(), pushBean.getTitle(), pushBean.getMsg(), pushBean.getShowImage());
    }

    private synchronized void showTagNotification(Context context, PushBean pushBean, String tag, String tagName, String tickerText, String title, String msg, String showImage) {
        Intent intent = new Intent("com.beldafen.mobile.client.push.action");
        intent.putExtra("pushBean", (Parcelable) pushBean);
        // Tag notifications add at = 2 and the tag fields as extras beside the bean; the receiver
        // reads only the bean.
        intent.putExtra("at", 2);
        intent.putExtra("tagId", tag);
        intent.putExtra("tagName", tagName);
        intent.putExtra("title", title);
        int showid = (int) System.currentTimeMillis();
        postNotification(context, intent, showid, tickerText, title, msg, showImage);
    }

    private void postNotification(Context context, Intent intent, int requestCode, String tickerText, String title, String msg, String pic) {
        // Tapping sends a broadcast rather than opening an activity; FLAG_UPDATE_CURRENT
        // overwrites extras only if a PendingIntent with the same request code and intent still
        // exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loads the large icon synchronously, blocking the calling thread until the image is
        // fetched or fails.
        Bitmap bitmap = imageLoader.loadImageSync(pic);

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        nm.notify(requestCode, builder.build());
    }
}
