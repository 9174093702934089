/*
 * Feedback form: the user picks bug or advice, types a description and an optional email, and taps
 * send. submitFeedback maps the checked radio button to a type code and validateInput checks the
 * fields. A FeedbackSubmitTask then posts the form through FunApi together with device brand,
 * model, version code and operator name. The task's callbacks show a toast for success, refusal,
 * network failure or no network, and on success clear the inputs unless the activity has been
 * destroyed.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.FeedBackBean;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

import unnamed.Analytics;
import unnamed.DataLoadTask;
import unnamed.DataResponse;
import unnamed.DeviceInfo;
import unnamed.FunApi;

public class FeedbackActivity extends BaseActivity{
    private RadioGroup typeGroup;
    private EditText contentInput;
    private EditText contactInput;
    private Button sendButton;
    private BackActionBar actionBar;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        actionBar = (BackActionBar) findViewById(R.id.feedback_action_bar);
        actionBar.setTitle(R.string.feedback_title);
        sendButton = (Button) findViewById(R.id.btn_feedback_send);
        sendButton.setOnClickListener(new SendClickListener());
        contentInput = (EditText) findViewById(R.id.edit_text_feedback_text);
        contactInput=(EditText) findViewById(R.id.edit_text_feedback_contact);
        typeGroup=(RadioGroup)findViewById(R.id.radio_group_feedback_type);
    }

    private void submitFeedback() {
        String type = "";
        // With neither button checked, the type stays an empty string and the feedback is still
        // sent.
        switch (typeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_bug:
                type = "2190";
                break;
            case R.id.radio_advice:
                type = "2191";
                break;
        }

        String description = contentInput.getText().toString();
        String email = contactInput.getText().toString();
        // Nothing is sent unless both checks pass.
        if(validateInput(description,email)) {
            FeedbackSubmitTask task = new FeedbackSubmitTask(this, type, description, email);
            task.execute();
        }
    }

    /**
     * Both checks run before returning, so each failing field shows its own toast; an empty
     * description with the email "abc" gives two toasts.
     */
    private boolean validateInput(String description,String email) {
        boolean success=true;
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, R.string.err_desc_required, Toast.LENGTH_SHORT)
                    .show();
            success=false;
        }   
        // An empty email passes, and only a non-empty one goes through DeviceInfo.isValidEmail.
        if (!TextUtils.isEmpty(email) && !DeviceInfo.isValidEmail(email)) {               
            Toast.makeText(this, R.string.err_email_error, Toast.LENGTH_SHORT)
            .show();
            success=false;
        }                
        return success;                
    }            
        
    @Override    
    public boolean onOptionsItemSelected(MenuItem item) {        
        switch (item.getItemId()) {
            // The home/up item closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }        
    }        
        
    @Override    
    protected void onResume() {        
        super.onResume();        
        // Logged on every resume, so returning to the form counts again.
        Analytics.getInstance().logAccess(this,"feedback");
    }        
        
    /**
     * A new task is built for each send with a snapshot of type, description and email, so edits
     * made after tapping send don't change what is posted.
     */
    class FeedbackSubmitTask extends DataLoadTask<FeedBackBean> {        
        private String description;        
        private String email;
        private String feedbackType;
        public FeedbackSubmitTask(Context context, String type, String description,
                                  String email) {
            super(context);
            this.feedbackType=type;
            this.description = description;
            this.email = email;
        }

        @Override
        public DataResponse<FeedBackBean> fetchData() {
            // The form values are sent along with device brand, model, the version code as a
            // string and the network operator name.
            return FunApi.submitFeedback(0,"129", description, email, feedbackType, DeviceInfo.getBrand(),DeviceInfo.getModel(),String.valueOf(DeviceInfo.getVersionCode()),DeviceInfo.getNetworkOperatorName());
        }
        
            
        @Override
        public void onDataReceived(int id,FeedBackBean data) {
            // A response that reports no success shows the same failure toast as onServerError.
            if (!data.isSuccess()) {
                Toast.makeText(FeedbackActivity.this, R.string.feedback_fail,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FeedbackActivity.this,
                        R.string.feedback_success,
                        Toast.LENGTH_SHORT).show();
                // The task can finish after the user has left, so the destroyed flag from
                // BaseActivity guards clearing the fields.
                if (contentInput != null && !FeedbackActivity.this.isActivityDestroyed()) {
                    contentInput.setText("");
                }

                if(contactInput!=null && !FeedbackActivity.this.isActivityDestroyed())
                {
                    contactInput.setText("");
                }
            }
        }
        
        @Override
        public void onFailure(int id,String msg) {
            Toast.makeText(FeedbackActivity.this, getString(R.string.err_net_err),
                    Toast.LENGTH_SHORT).show();
            // The toast comes first, then the base class keeps its own handling of the failure.
            super.onFailure(id,msg);
        }
            
        @Override
        public void onNoNetwork() {
            Toast.makeText(FeedbackActivity.this, getString(R.string.err_net_null),
                    Toast.LENGTH_SHORT).show();
            super.onNoNetwork();
        }
        
            
        @Override
        public void onServerError(int id,String msg) {
            Toast.makeText(FeedbackActivity.this, R.string.feedback_fail,
                    Toast.LENGTH_SHORT).show();
            super.onServerError(id,msg);
        }
    }
    
        
    class SendClickListener implements View.OnClickListener {        
        /**
         * The constructor is private, so only this activity creates the listener.
         */
        private SendClickListener() {
            
        }
        
        @Override
        public void onClick(View v) {
            submitFeedback();
        }
    }
}
