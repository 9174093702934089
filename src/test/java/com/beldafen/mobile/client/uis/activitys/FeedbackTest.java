/*
 * Fills in FeedbackActivity's text and e-mail fields, taps send and reads the latest toast. Empty
 * text or a malformed address is refused by the screen with a toast and no request. Text of only
 * spaces passes the screen and reaches the feedback host, which refuses it; a failure toast
 * follows and the text stays. An accepted form is recorded with its description, e-mail and type,
 * and the text field is cleared.
 */
package com.beldafen.mobile.client.uis.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dugame.mobile.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.StubServer;
import support.TestServers;

/** Feedback checked on the screen, sent to the feedback stand-in, success or failure shown. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StubServer server;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /** Types the text and e-mail, taps send and waits for the toast the answer brings. */
    private String send(String text, String email, boolean answered) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_text_feedback_text)).setText(text);
        ((EditText) activity.findViewById(R.id.edit_text_feedback_contact)).setText(email);
        // Reset first so that the toast read, or waited for, below belongs to this send and not an
        // earlier one.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_feedback_send).performClick();
        // A refusal by the screen shows its toast during the click; only a send that reaches the
        // server needs a wait for its reply.
        if (answered) {
            TestServers.waitFor(() -> ShadowToast.shownToastCount() > 0);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        activity.findViewById(R.id.radio_advice).performClick();
        int before = server.feedback.received.size();

        assertEquals("Thank you for your feedback", send("More puzzle games, please", "fan@example.com", true));

        Map<String, String> form = server.feedback.received.get(before);
        assertEquals("More puzzle games, please", form.get("description"));
        assertEquals("fan@example.com", form.get("email"));
        // The advice radio button clicked above selects this feedback_type value.
        assertEquals("2191", form.get("feedback_type"));
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_text_feedback_text)).getText().toString());
    }

    @Test
    public void emptyTextOrBadEmailIsRefusedAndARefusalIsShown() throws Exception {
        int before = server.feedback.received.size();
        int requests = server.requestsTo("feedback.example").size();

        assertEquals("Please describe your problem or suggestion", send("", "", false));
        // fan@mail is refused by the screen too; the request count below shows neither refusal
        // reached the host.
        assertEquals("Please enter a valid e-mail address", send("It crashes", "fan@mail", false));
        assertEquals(requests, server.requestsTo("feedback.example").size());

        // Blank text passes the screen's check; the server refuses it and the screen says so.
        assertEquals("Sending failed, please try again", send("   ", "", true));
        assertEquals(requests + 1, server.requestsTo("feedback.example").size());
        assertEquals(before, server.feedback.received.size());
        assertTrue(((EditText) activity.findViewById(R.id.edit_text_feedback_text)).getText().length() > 0);
    }
}
