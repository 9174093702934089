/*
 * Decides, from startup data held by StartUpBean, whether to show an update dialog or a rating
 * prompt. Both entry points use the cached update data when present. Otherwise they run a
 * StartUpTask and re-read the beans once it reports RETRY_SHOW_MAINACTIVITY. The update level sets
 * the dialog's behavior: 0 means no update, 1 and 2 download an APK, 2 also forbids dismissing and
 * exits the app on cancel, and 3 prefers the store app. The rating prompt is paced in whole days
 * through ConfigPrefs.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.RateBean;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.beans.UpdateBean;

public class UpdateChecker {
    
    private UpdateBean updateBean; 
    private RateBean rateBean;
    private Activity activity;
    
    
    /**
     * Beans are read once here, and a null update bean makes the check methods fetch startup data.
     */
    public UpdateChecker(Activity activity) {
        this.activity = activity;
        this.updateBean = StartUpBean.getInstance().getUpdateBean();
        this.rateBean = StartUpBean.getInstance().getRateBean();
    }
    
    
    public void checkUpdate(final UpdateCallback callback) {
        if (updateBean != null) {
            callback.onResult(updateBean.getUpdate() > 0);
            return;
        }
        
        StartUpTask startUpTask = new StartUpTask(activity);
        startUpTask.setCallBack(new StartUpTask.StartUpCallback() {
            @Override
            public void onResult(int code) {
                // Only RETRY_SHOW_MAINACTIVITY re-reads the bean and reports; for any other code
                // the callback is not called.
                switch (code) {
                case RETRY_SHOW_MAINACTIVITY:
                    updateBean = StartUpBean.getInstance().getUpdateBean();
                    callback.onResult(updateBean != null && updateBean.getUpdate() > 0);
                    break;
                }
            }
        });
        startUpTask.execute();
    }
    
    
    public void checkStartUp(final boolean onStartUp) {
        
        if (updateBean != null) {
            int update = updateBean.getUpdate();
            // With no update, the rating prompt is considered only on startup. Any nonzero level
            // shows the update dialog instead, never both.
            if (update == 0) {
                if (onStartUp) {
                    showRateDialog(); 
                }
                
            } else {
                showUpdateDialog();
            }
            
            return;
        }
        
        StartUpTask startUpTask = new StartUpTask(activity);
        startUpTask.setCallBack(new StartUpTask.StartUpCallback() {
            @Override
            public void onResult(int code) {
                switch (code) {
                case RETRY_SHOW_MAINACTIVITY:
                    updateBean = StartUpBean.getInstance().getUpdateBean();
                    rateBean = StartUpBean.getInstance().getRateBean();
                    // Re-enters with the fetched beans, so the choice below runs on the new data.
                    // Without update data there is nothing to choose, and nothing is fetched again.
                    if (updateBean != null) {
                        checkStartUp(onStartUp);
                    }
                    break;
                }
            }
        });
        startUpTask.execute();
    }
    
    
    public void showUpdateDialog() {
        
        final int update = updateBean.getUpdate();
        
        if (update == 0) return;
        
        // The title falls back to a string resource, while the message and button labels fall back
        // to empty strings.
        String title = FunApplication.getAppContext().getString(R.string.update_title);
        String msg = "";
        String btnOk = "", btnCancel = "";
            
        // Without a download URL no dialog appears, for any level.
        if (updateBean == null || TextUtils.isEmpty(updateBean.getUrl())) {
            return;
        } 
 
        
        if (!TextUtils.isEmpty(updateBean.getTitle())) {
            title = updateBean.getTitle();
        }
        
        if (!TextUtils.isEmpty(updateBean.getMsg())) {
            msg = updateBean.getMsg();
        }
        
        if (!TextUtils.isEmpty(updateBean.getConfirm())) {
            btnOk = updateBean.getConfirm();
        }
        
        if (!TextUtils.isEmpty(updateBean.getCancel())) {
            btnCancel = updateBean.getCancel();
        }
        
        // Level 2 requests a non-cancelable dialog, so the user must pick a button.
        boolean cancelable = true;
        if (update == 2) {
            cancelable = false;
        }
        
        
        UiUtils.showTwoButtonDialog(activity, title, msg, btnOk, btnCancel, new ConfirmCallback() {
            @Override
            public void onClick() {
                switch (update) {
                case 1:
                    new ApkDownloadTask(activity, updateBean.getUrl(), false).execute();
                    break;
                
                case 2:
                    new ApkDownloadTask(activity, updateBean.getUrl(), true).execute();
                    break;
                    
                case 3:
                    // Level 3 opens the store listing in the store app when it is installed, and
                    // otherwise downloads the APK like level 1.
                    if (DeviceInfo.isGooglePlayInstalled()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DeviceInfo.PLAY_STORE_URL));
                        // Setting the class name sends the intent straight to the store app
                        // instead of letting the system pick a handler.
                        browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(browserIntent);
                            
                    } else {
                        new ApkDownloadTask(activity, updateBean.getUrl(), false).execute();
                    }
                    break;
                }
                    
            }

        }, new ConfirmCallback() {
            @Override
            public void onClick() {
                // Cancelling a level-2 update ends the process, so the app can't be used without
                // updating.
                if (update == 2) {
                    killApp();
                }
            }

        }, cancelable);

    }
    
    /**
     * Kills the current process by its own pid, so nothing after the call runs.
     */
    public static void killApp() {

        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
    
    
    public void showRateDialog() {
        
        if (rateBean == null)return ;
        
        // Days since the epoch in UTC: milliseconds divided by 86,400,000.
        long now = (System.currentTimeMillis()) / (1000 * 3600 * 24);
        long lastRateDay = ConfigPrefs.getInstance().getLastRateTime();
        
        // The first run only seeds the day and shows nothing. The stored day is set back so the
        // prompt comes due the following day. Today 19000 with a 7-day interval stores 18994, so
        // today gives 6, below 7, and tomorrow gives 7.
        if (0 == lastRateDay) {
            long currentTimeDays = System.currentTimeMillis() / (1000 * 3600 * 24);
            ConfigPrefs.getInstance().setLastRateTime(currentTimeDays - rateBean.getDay() + 1);
        
        } else {
            // All three must hold: the interval has passed, the user hasn't rated, and popup is 1.
            if (now - lastRateDay >= rateBean.getDay() && !ConfigPrefs.getInstance().hasRated() && rateBean.getPopup() == 1) {
                
                String title = "", msg = "", btnOk = "", btnCancel = "";
                
                if (!TextUtils.isEmpty(rateBean.getTitle())) {
                    title = rateBean.getTitle();
                }
                
                if (!TextUtils.isEmpty(rateBean.getMsg())) {
                    msg = rateBean.getMsg();
                }
                
                if (!TextUtils.isEmpty(rateBean.getConfirm())) {
                    btnOk = rateBean.getConfirm();
                }
                
                if (!TextUtils.isEmpty(rateBean.getCancel())) {
                    btnCancel = rateBean.getCancel();
                }
                
                // The confirm button opens the store and marks the app rated, which stops future
                // prompts. There is no cancel action.
                UiUtils.showTwoButtonDialog(activity, title, msg, btnOk, btnCancel, new ConfirmCallback() {
                    @Override
                    public void onClick() {
                        DeviceInfo.openPlayStore(activity);
                        ConfigPrefs.getInstance().setHasRated();
                    }
                }, null, true);
                
                // Runs as soon as the dialog is shown, before any button is pressed, so the saved
                // day does not depend on the user's choice.
                ConfigPrefs.getInstance().saveLastRateDay();
            }
        }
        
    }


    public interface UpdateCallback {
        void onResult(boolean hasUpdate);
    }
}
