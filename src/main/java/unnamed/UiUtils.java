/*
 * Helpers for views, screen scaling, launcher shortcuts, toasts, custom dialogs and the soft
 * keyboard, mostly static calls through the application instance. Pixel sizes are scaled against a
 * 320-unit baseline taken from the screen's shorter side. Shortcuts are added and removed by
 * sending the launcher's INSTALL_SHORTCUT and UNINSTALL_SHORTCUT broadcasts; existing ones are
 * found by querying up to three launcher favorites providers in turn, moving to the next one when
 * a query yields no cursor. The dialog helpers all end up in showDialog, with the resource and
 * two-button variants filling in empty labels first.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.uis.activitys.WelcomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URISyntaxException;

public class UiUtils {

    /**
     * Creates a new StateLayout and sets layoutResId as its content layout.
     */
    public static StateLayout createRootView(Context context, int layoutResId) {
        StateLayout rootView = new StateLayout(context);
        rootView.setContentLayout(layoutResId);
        return rootView;
    }

    public static View inflateView(Context context, int resource, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(resource, root, attachToRoot);
    }

    public static View inflateView(Context context, int resource, ViewGroup root) {
        // Uses LayoutInflater's two-argument inflate, which attaches the result to root whenever
        // root is non-null.
        return LayoutInflater.from(context).inflate(resource, root);
    }

    /**
     * Scales a size given for a 320-unit-wide screen to this device's shorter screen side, so the
     * result is the same in portrait and landscape. For example, p = 100 on a 720x1280 screen
     * gives 100 * 720 / 320 + 0.5 = 225. Zero and negative values, such as the layout constants
     * MATCH_PARENT and WRAP_CONTENT, are returned unchanged.
     */
    public static int scaleWidth(int p) {
        if (p > 0) {
            int sw = Math.min(getScreenWidth(), UiUtils.getScreenHeight());
            return (int) (p * sw / 320.0f + 0.5f);
        } else {
            return p;
        }
    }

    /**
     * Width and height are both scaled by the same factor, so the aspect ratio is kept. The params
     * object is changed in place, and nothing happens when the view or its layout params are null.
     */
    public static void setScaledSize(int width, int height, View view) {
        if (view != null) {
            ViewGroup.LayoutParams vLayoutParms = view.getLayoutParams();
            if (vLayoutParms != null) {
                vLayoutParms.width = scaleWidth(width);
                vLayoutParms.height = scaleWidth(height);
            }
        }
    }


    public static int getDensityDpi() {
        return FunApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dip at density
     * 1.5 gives 15.5, which becomes 15 px.
     */
    public static int dipToPx(int dipValue) {
        float scale = FunApplication.getInstance().getResources().getDisplayMetrics().density;
        int pxValue = (int) ((dipValue * scale) + 0.5f);
        return pxValue;
    }

    /**
     * Returns the default display width in pixels, which swaps with the height when the screen
     * rotates.
     */
    public static int getScreenWidth() {
        return ((WindowManager) FunApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        return ((WindowManager) FunApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sends the broadcast only when hasShortcut finds no favorite already titled with app_name.
     * The shortcut starts WelcomeActivity as a launcher main entry.
     */
    public static void addShortcut(Context ctx) {
        if (!hasShortcut(ctx)){
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClass(ctx, WelcomeActivity.class);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(ctx.getApplicationContext(), R.drawable.ic_launcher));
            // The "duplicate" extra set to false asks the launcher not to add a second copy of an
            // existing shortcut.
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            ctx.sendBroadcast(intent);
        }
    }

    public static void addGameShortcut(Context ctx, H5GameBean gameBean){
        // Does nothing unless the auto-create-shortcut preference in ConfigPrefs is on.
        if(ConfigPrefs.getInstance().isAutoCreateShortcut()) {
            Intent shortcutIntent = new Intent(ctx, PlayActivity.class);
            // Each game field is copied into an extra under a "gameBean." key, so the shortcut's
            // PlayActivity intent carries the whole bean's data.
            shortcutIntent.putExtra("gameBean.id",gameBean.getId());
            shortcutIntent.putExtra("gameBean.name",gameBean.getName());
            shortcutIntent.putExtra("gameBean.downloadUrl",gameBean.getDownloadUrl());
            shortcutIntent.putExtra("gameBean.icon_pic",gameBean.getImage());
            shortcutIntent.putExtra("gameBean.isHorizontal",gameBean.getOrientation());
            shortcutIntent.putExtra("gameBean.playNum",gameBean.getPlayNum());
            shortcutIntent.putExtra("gameBean.play_url",gameBean.getPlayUrl());
            shortcutIntent.putExtra("gameBean.score",gameBean.getScore());
            shortcutIntent.putExtra("gameBean.dataKey",gameBean.getDataKey());
            shortcutIntent.putExtra("gameBean.size",gameBean.getFileSize());
            shortcutIntent.putExtra("gameBean.tips",gameBean.getTips());
            shortcutIntent.putExtra("gameBean.iscpgame",gameBean.getIsCpGame());


            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameBean.getName());
            // loadImageSync blocks the calling thread until the icon bitmap has been loaded.
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ImageLoader.getInstance().loadImageSync(gameBean.getImage()));
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            ctx.sendBroadcast(intent);
        }
    }

    public static void removeGameShortcut(Context context, H5GameBean gameBean) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // The launcher providers are tried in order, and the first one that returns a cursor is
        // used even if that cursor is empty.
        Cursor cursor = queryFavoritesByName(context, "content://com.android.launcher.settings/favorites?notify=true", gameBean.getName());
        if (cursor == null) {
            cursor = queryFavoritesByName(context, "content://com.android.launcher2.settings/favorites?notify=true", gameBean.getName());
        }
        if (cursor == null) {
            cursor = queryFavoritesByName(context, "content://com.google.android.launcher.settings/favorites?notify=true", gameBean.getName());
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String oldShortcutUri = cursor.getString(cursor.getColumnIndex("intent"));
                // Only favorites whose stored intent URI contains this app's package name are
                // removed. The same shortcut Intent is reused for every matching row, and its
                // extras are overwritten each time before it is sent.
                if (oldShortcutUri.contains(DeviceInfo.getPackageName())) {
                    try {
                        Intent altShortcutIntent = Intent.parseUri(oldShortcutUri, 0);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, altShortcutIntent);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameBean.getName());
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    context.sendBroadcast(shortcut);
                }
            } while (cursor.moveToNext());
            DeviceInfo.closeCursor(cursor);
        }
    }

    /**
     * Follows the same three-provider fallback as removeGameShortcut and reports true when the
     * chosen cursor has at least one row titled with app_name.
     */
    private static boolean hasShortcut(Context ctx) {
        String url = "content://com.android.launcher.settings/favorites?notify=true";
        Cursor cursor = queryFavoritesByAppName(ctx, url);
        if (cursor == null) {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
            cursor = queryFavoritesByAppName(ctx, url);
            if (cursor == null) {
                url = "content://com.google.android.launcher.settings/favorites?notify=true";
                cursor = queryFavoritesByAppName(ctx, url);
            }
        }
        boolean isInstallShortcut = false;
        if (cursor != null && cursor.getCount() > 0) {
            isInstallShortcut = true;
        }
        return isInstallShortcut;
    }

    /**
     * Any exception from the query is swallowed and gives null, which the callers treat as a
     * signal to try the next provider.
     */
    private static Cursor queryFavoritesByAppName(Context con, String uri) {
        Cursor cursor = null;
        try {
            final ContentResolver cr = con.getContentResolver();
            final Uri CONTENT_URI = Uri.parse(uri);
            cursor = cr.query(CONTENT_URI, new String[]{"title", "iconResource"}, "title=?", new String[]{con.getString(R.string.app_name)}, null);
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * Matches rows whose title equals shortcutName and returns their title and intent columns, or
     * null if the query throws.
     */
    private static Cursor queryFavoritesByName(Context con, String uri, String shortcutName){
        Cursor cursor = null;
        try {
            final ContentResolver cr = con.getContentResolver();
            final Uri CONTENT_URI = Uri.parse(uri);
            cursor = cr.query(CONTENT_URI, new String[]{"title", "intent"}, "title=?", new String[]{shortcutName}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public static void showToast(final Context context, final String stringValue) {
        Toast.makeText(context, stringValue, Toast.LENGTH_SHORT).show();
    }
    public static void showToastResId(final Context context, final int stringValue) {
        Toast.makeText(context, stringValue, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null without showing anything when the activity is null or finishing. Otherwise the
     * dialog is shown first and the button listeners are then attached to the same inflated view.
     * Each button dismisses the dialog before calling its callback, and a null callback only
     * dismisses.
     */
    public static AlertDialog showDialog(final Activity context, final String title, final String message,final String btnOk,final String btnNeutral,
                                         final String btnCancel,final ConfirmCallback okCustomDialog,  final ConfirmCallback neutralokCustomDialog,
                                         final ConfirmCallback cancelokCustomDialog, final boolean canCancel) {
        AlertDialog.Builder builder ;
        AlertDialog dialog ;
        if(context!=null && !context.isFinishing()){
        int layoutXML = R.layout.dialog_two;
        // The "" literal that the two-button wrappers pass keeps layout dialog_two. A neutral
        // label selects dialog_three, and only then is the neutral button found and wired below.
        if(btnNeutral !=""){
         layoutXML = R.layout.dialog_three;
         }
        View view = LayoutInflater.from(context).inflate(layoutXML,null);
        TextView title_tx = (TextView) view.findViewById(R.id.dialog_title);
        TextView message_tx = (TextView) view.findViewById(R.id.dialog_message);
        title_tx.setText(title);
        message_tx.setText(message);
        builder = new AlertDialog.Builder(context,R.style.dialog);
        builder.setView(view);
        builder.setCancelable(canCancel);
        dialog = builder.create();
        dialog.show();

        Button ok_btn = (Button) view.findViewById(R.id.ok_btn);
        ok_btn.setText(btnOk);
        final  AlertDialog  finalDialog = dialog;
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finalDialog.dismiss();
                if (okCustomDialog != null) {
                    okCustomDialog.onClick();
                }
            }
        });

        if(btnNeutral !="") {
            Button neutral_btn = (Button) view.findViewById(R.id.neutral_btn);
            neutral_btn.setText(btnNeutral);
            neutral_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finalDialog.dismiss();
                    if (neutralokCustomDialog != null) {
                        neutralokCustomDialog.onClick();
                    }
                }
            });
        }

            // The OK and cancel buttons are always wired, even when their label is "".
            Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
            cancel_btn.setText(btnCancel);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finalDialog.dismiss();
                    if (cancelokCustomDialog != null) {
                        cancelokCustomDialog.onClick();
                    }
                }
            });



        }else{
        dialog = null;
        }

        return dialog;
    }

    /**
     * A resource ID of 0 for any of the three buttons becomes an empty label. The title and
     * message IDs get no such check, so they must be real string resources.
     */
    public static AlertDialog showDialogRes(final Activity context, int titleResId, int messageResId, int btnOkResId, int btnNeutralResId,
                                            int btnCancelResId, ConfirmCallback okCustomDialog, ConfirmCallback neutralokCustomDialog, ConfirmCallback cancelokCustomDialog, boolean cancelable) {
        String btnOk;
        if (btnOkResId == 0) {
            btnOk = "";
        } else {
            btnOk = context.getString(btnOkResId);
        }
        String btnNeutral;
        if (btnNeutralResId == 0) {
            btnNeutral = "";
        } else {
            btnNeutral = context.getString(btnNeutralResId);
        }
        String btnCancel;
        if (btnCancelResId == 0) {
            btnCancel = "";
        } else {
            btnCancel = context.getString(btnCancelResId);
        }

        return showDialog(context, context.getString(titleResId), context.getString(messageResId),
                btnOk, btnNeutral, btnCancel, okCustomDialog, neutralokCustomDialog, cancelokCustomDialog, cancelable);
    }

    public static AlertDialog showTwoButtonDialogRes(final Activity context, int titleResId, int messageResId, int btnOkResId,
                                                     int btnCancelResId, ConfirmCallback okCustomDialog, ConfirmCallback cancelCustomDialog, boolean cancelable) {

        // Passing 0 as the neutral ID produces the "" label, which selects the two-button layout.
        return showDialogRes(context, titleResId, messageResId, btnOkResId, 0, btnCancelResId, okCustomDialog, null, cancelCustomDialog, cancelable);
    }

    public static AlertDialog showTwoButtonDialog(final Activity context, String title, String message,
                                                  String btnOk, String btnCancel, ConfirmCallback okCustomDialog, ConfirmCallback cancelCustomDialog, boolean cancelable) {
        return showDialog(context, title, message, btnOk, "", btnCancel, okCustomDialog, null, cancelCustomDialog, cancelable);
    }

    /**
     * The keyboard is hidden using the window token of the currently focused view; with no focused
     * view, nothing happens.
     */
    public static void hideKeyboard(final Activity context) {

        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = context.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(final Activity context, final EditText et) {

        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Requests the soft keyboard for et with no flags.
        inputMethodManager.showSoftInput(et, 0);
    }
}
