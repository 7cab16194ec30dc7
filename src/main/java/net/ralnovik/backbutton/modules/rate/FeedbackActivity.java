/*
 * Collects an email and feedback text, posts them from a background task, then thanks the user and
 * closes. onCreate binds the two fields and wires the done button to submitFeedback. That method
 * checks the text, shows a progress dialog, sends the form body and, when the task returns,
 * dismisses the dialog, shows a toast and finishes. The progressDialog field is shared by the task
 * and onDestroy.
 */
package net.ralnovik.backbutton.modules.rate;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.base.fragment.BaseActivity;
import net.ralnovik.backbutton.base.util.AppUtils;

public class FeedbackActivity extends BaseActivity {

    EditText emailField, contentField;
    ProgressDialog progressDialog;

    private void submitFeedback() {
        final String email = emailField.getText().toString();
        final String content = contentField.getText().toString();
        // Only the feedback text is required; an empty email is sent as an empty value.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.please_input_feedback_content, Toast.LENGTH_SHORT).show();
            return;
        }
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The body is built from the two fields, URL-encoded, as form fields named mail
                // and content.
                String data = String.format("mail=%s&content=%s", Uri.encode(email), Uri.encode(content));
                return AppUtils.postData("https://feedback.example:10316/lock4whatsapp/feedback", data.getBytes());
            }

            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();
                // The reply string s is not read, so the same thanks appear whatever postData
                // returns.
                Toast.makeText(FeedbackActivity.this, R.string.thank_for_feedback, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the background work starts; dismissed in onPostExecute, or in
                // onDestroy when the screen goes first.
                progressDialog = ProgressDialog.show(FeedbackActivity.this, null, getString(R.string.waiting));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Null until the first submit, so leaving without sending skips the dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback);
        emailField = (EditText) findViewById(R.id.edit_email);
        contentField = (EditText) findViewById(R.id.edit_text);
        findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }
}
