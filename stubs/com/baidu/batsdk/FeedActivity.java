// Stand-in for the Baidu feedback SDK's feedback screen: not the real SDK. It has the members the
// SDK's listeners and callbacks in this project call: the text field, the style with its texts
// and length limit, sending, and closing the progress dialog.
package com.baidu.batsdk;

import android.app.Activity;
import android.widget.EditText;

public class FeedActivity extends Activity {

    public EditText editText;
    public BackStyle backStyle = new BackStyle();

    /**
     * The stand-in has no feedback server to send to.
     */
    public void sendFeed() {
    }

    /**
     * Closes the progress dialog; the stand-in shows none.
     */
    public void dis() {
    }

    public int calculateLength(String text) {
        return text.length();
    }

    public static class BackStyle {

        public String getSendSuccess() {
            return "Feedback sent";
        }

        public String getSendFail() {
            return "Feedback not sent";
        }

        public int getEditMaxSize() {
            return 140;
        }
    }
}
