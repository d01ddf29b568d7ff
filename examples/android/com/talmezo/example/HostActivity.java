/*
 * Builds a vertical screen with the SDK toolbar above a plain text field, then, after
 * MMMobile.initialize, wires dictation into that field: a server connection and author come from
 * the intent extras, and the speech-edit singleton is configured with the field's adapter,
 * prepared for the author, linked to the toolbar and connected to the speech server.
 */
package com.talmezo.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talmezo.mobile.MMAuthor;
import com.talmezo.mobile.MMEditTextAdapter;
import com.talmezo.mobile.MMException;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.MMRecognizerConnectionType;
import com.talmezo.mobile.MMServerConnection;
import com.talmezo.mobile.MMSpeechEdit;
import com.talmezo.mobile.MMToolbar;
import com.talmezo.mobile.R;

/**
 * A host app's screen: it starts the SDK, logs in at the CDS server given in its intent ("cds",
 * "login", "password", "location"), and dictates into its text field with the toolbar.
 */
public class HostActivity extends Activity {
    /**
     * Left package-visible so code in the same package can reach the field and toolbar once the
     * activity is built.
     */
    EditText editText;
    MMToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MMMobile.initialize(this);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Inflated with screen as parent for its layout params but not attached; the addView calls
        // below place it above the text field.
        toolbar = (MMToolbar) LayoutInflater.from(this).inflate(R.layout.mm_toolbar, screen, false);
        editText = new EditText(this);
        screen.addView(toolbar);
        screen.addView(editText);
        setContentView(screen);

        try {
            // getStringExtra returns null for any extra the intent lacks.
            MMServerConnection connection = new MMServerConnection(getIntent().getStringExtra("cds"), getIntent().getStringExtra("login"),
                    getIntent().getStringExtra("password"), getIntent().getStringExtra("location"));
            MMAuthor author = MMAuthor.getAuthorForFDUser(connection, getIntent().getStringExtra("login"), getIntent().getStringExtra("location"));

            MMSpeechEdit speechEdit = MMSpeechEdit.getInstance();
            speechEdit.configure(new MMEditTextAdapter(editText), connection);
            speechEdit.prepareForAuthor(author, "en_US", MMRecognizerConnectionType.mmRecognizerConnectionRemote);
            speechEdit.connectToolbar(toolbar);
            speechEdit.connectToSpeechServer();
            speechEdit.enableEditingCommands();
        } catch (MMException e) {
            MMMobile.logMessage("could not start dictation: " + e.getMessage());
        }
    }
}
