/*
 * Returns a WebViewAdapter when isWebView is true and null otherwise, logging which branch ran; a
 * null isWebView throws NullPointerException on unboxing.
 */
package unnamed;

import android.util.Log;

import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.webview.WebViewAdapter;

public class ViewAdapterFactory {
    public static ViewAdapter create(Boolean isWebView, PlayActivity context) {
        if(isWebView){
           Log.e("ViewAdapterFactory", "webView");
           return new WebViewAdapter(context);
        }else {
            Log.e("ViewAdapterFactory", "xwalkView");
            return null;
        }
    }
}
