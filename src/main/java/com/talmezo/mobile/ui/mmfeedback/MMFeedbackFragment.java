/*
 * Shows a feedback screen with a text box and cancel and send buttons. Cancel triggers the host
 * activity's back handling. Send submits the typed text through MMInteractive, starts an encrypted
 * log upload that carries the same text, and closes the activity without waiting, leaving the
 * upload callbacks to report by toast. If the fragment has no activity when a button is pressed, a
 * snackbar error naming that button is shown instead.
 */
package com.talmezo.mobile.ui.mmfeedback;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MMLogUploaderCallback;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.R;

public class MMFeedbackFragment extends Fragment {

    public static MMFeedbackFragment newInstance() {
        return new MMFeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.mmfeedback_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Kept as the snackbar anchor, because the error path runs only when no activity is
        // available.
        final CoordinatorLayout mainLayout = (CoordinatorLayout) view.findViewById(R.id.mmfeedback_container_layout);

        Button cancelButton = (Button)view.findViewById(R.id.mmfeedback_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if(activity == null) {
                    // The error string is filled with the pressed button's own title, here the
                    // platform cancel label.
                    Snackbar.make(mainLayout, view.getContext().getString(R.string.feedback_button_error, view.getContext().getString(android.R.string.cancel)), Snackbar.LENGTH_LONG).show();
                    return;
                }
                activity.onBackPressed();
            }
        });

        final EditText editText = (EditText)view.findViewById(R.id.feeback_textbox);

        Button sendButton = (Button)view.findViewById(R.id.mmfeedback_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if(activity == null) {
                    Snackbar.make(mainLayout, view.getContext().getString(R.string.feedback_button_error, view.getContext().getString(R.string.feedback_send_button_title)), Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The text is read at click time and may be empty; it is sent both as feedback and
                // as the upload's message.
                String feedbackText = editText.getText().toString();
                MMInteractive.getInstance().sendFeedback(feedbackText, false);

                // Toasts here and in the callbacks use MMMobile's context, since the activity is
                // finished right after the upload starts and the callbacks may run after that.
                Toast.makeText(MMMobile.getContext(), "Logs are being uploaded ... please wait for the success message before backgrounding the app.", Toast.LENGTH_LONG).show();
                MMMobile.uploadEncryptedLogFilesToMModalForDebugging(MMInteractive.getInstance().getServerConnection(), MMInteractive.getInstance().getAuthor(), feedbackText, new MMLogUploaderCallback() {
                    @Override
                    public void success() {
                        Toast.makeText(MMMobile.getContext(), "Logs were successfully uploaded", Toast.LENGTH_LONG).show();
                        MMMobile.logMessage("logs were uploaded through the feedback fragment");
                    }

                    @Override
                    public void failed(String error) {
                        Toast.makeText(MMMobile.getContext(), String.format("upload of logs failed: %s", error), Toast.LENGTH_LONG).show();
                        MMMobile.logMessage(String.format("upload of logs failed in feedback view: %s", error));
                    }
                });

                // Finishing does not wait for the upload, which is why the toast above asks the
                // user to keep the app in the foreground until success is reported.
                activity.finish();
            }
        });
    }
}
