/*
 * A speech-dictation toolbar view whose child views are looked up lazily from its inflated layout
 * the first time initLocalData runs, after which the menu and record buttons get their press
 * handlers. Recognizer, network and download events arrive through the MMInteractiveProtocol
 * callbacks and update the shared flags mHasRecognizer and mHasNetwork, the record button icon and
 * a single reusable message bubble. In mini mode the bubble is handed to the delegate; otherwise
 * it is added to mMessageBubbleFrame. Several java.util.Timer instances poll state (button state,
 * audio level, download progress, prediction context) and post each tick to the main looper so
 * views are only touched on the UI thread. A background task fetches author settings and then
 * repositions the record and menu buttons through updateToolbarLayout.
 */
package com.talmezo.mobile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Acts both as the listener for recognizer events (MMInteractiveProtocol) and as the delegate of
 * its own prediction view (MMPredictionViewListener); outward notifications go through the
 * delegate field.
 */
public class MMToolbar extends Toolbar implements MMInteractiveProtocol, MMPredictionViewListener {

    /**
     * Compared case-insensitively against MMResultObject.getField() in
     * processToolbarGrammarResult, so only results tagged with this name are treated as toolbar
     * commands.
     */
    protected static String grammarName = "com.talmezo.mobile.SDK.toolbarCommands";

    /**
     * Index i of this array corresponds to MMToolbarCommand.values()[i], and each entry must equal
     * a commandId string set in toolbarGrammar; a new array is built on every call.
     */
    protected static String[] toolbarCommandArray() {
        String[] arr = {
                // important: same order as the enum!
                "MM_TOOLBAR_WHATCANISAY",
        };

        return arr;
    }

    private static String toolbarCommandEnumToString(MMEditingCommand enumValue) {
        return toolbarCommandArray()[enumValue.value];
    }


    /**
     * Linear search that turns a commandId string into the enum constant at the same index, e.g.
     * "MM_TOOLBAR_WHATCANISAY" matches index 0 and yields values()[0].
     */
    private static MMToolbarCommand stringToToolbarCommandEnum(String s) {
        String[] arr = toolbarCommandArray();
        for (int i = 0; i < arr.length; ++i) {
            if (arr[i].equals(s)) {
                return MMToolbarCommand.values()[i];
            }
        }
        // Unknown or null strings fall back to the first constant instead of throwing; with a
        // single entry in the array, every input therefore maps to values()[0].
        return MMToolbarCommand.values()[0];
    }

    protected static String toolbarGrammar = "" +
            "#JSGF V1.0 ASCII en;\n\n" +
            "grammar MMToolbarCommands;\n\n" +
            "public <help> = " +
            " ( (what can I say)  )" +
            " { this.commandId = 'MM_TOOLBAR_WHATCANISAY' }" +
            " ;\n\n";

    /**
     * Receives bubble show and hide requests in mini mode and prediction context requests; every
     * use is null-checked, so the toolbar works without one.
     */
    public MMToolbarProtocol delegate;

    /**
     * The view fields below stay null until initLocalData resolves them from the layout.
     */
    ViewGroup mToolbarFrame;
    ImageButton mMenuButton;
    Button mRecordButton;
    ImageView mMenuButtonBackground;
    ImageView mRecordButtonBackground;
    ViewGroup mRecordingFrame;
    ViewGroup mMessageBubbleFrame;
    MMPredictionView mPredictionView;

    /**
     * Set by startRecording only when a new recording actually begins; recordButtonUp reads it
     * when this press started the recording.
     */
    Date mRecordingStartTimeStamp;
    /**
     * Set true by recordButtonDown only when the press started a recording, so recordButtonUp can
     * tell a start press (keep recording) from a stop press.
     */
    boolean mTouchDownStartedRecording = false;
    /**
     * Last lowercased left context sent to the delegate; the prediction poll sends a new request
     * only when the context differs from it.
     */
    String mOldPredictionContext = "";
    Timer mPredictionTimer = null;

    ImageView mAudioLevelBackground;
    ImageView mAudioLevelForeground;

    /**
     * Kept so that the previous popup can be dismissed before showMenu builds a new one.
     */
    PopupMenu menuPopup;

    /**
     * Together with mHasNetwork and the local-recognizer flag, decides in updateRecordButtonState
     * whether the record button is enabled.
     */
    boolean mHasRecognizer = false;
    boolean mHasNetwork = true;
    /**
     * Chooses where prediction context comes from: the current MMSpeechEdit editor when true,
     * otherwise MMInteractive's predictionTextContextProvider.
     */
    boolean mmSpeechEdit = false;

    /**
     * Polls recognizer download progress every 1.5 s; cancelled when the download finishes or is
     * cancelled.
     */
    Timer mDownloadTimer = null;
    /**
     * Started by initLocalData and again by onAttachedToWindow, cancelled in onDetachedFromWindow.
     */
    Timer mStupidUpdateTimer = null; // periodically refreshes the record button state
    Timer mActivityAnimationTimer = null;
    /**
     * Current frame of the busy animation, cycling through 1..12.
     */
    int mActivityAnimationIndex = 1;

    /**
     * Text of the bubble currently shown, compared case-insensitively by the show*Main methods;
     * reset to "" whenever the bubble is hidden.
     */
    String mLastMessage = "";
    /**
     * Each show*Main method sets exactly one of these three flags; updateToolbarLayout uses them
     * to recolor the bubble, and mShowsError picks the error mic icon in updateRecordButtonState.
     */
    boolean mShowsError = false;
    boolean mShowsInfo = false;
    boolean mShowsInactive = false;

    Timer mMessageTimer = null; // timing for auto hide
    /**
     * In non-mini mode hideMessageMain sets this to null after removing it; in mini mode it is
     * kept and reused.
     */
    View mMessageBubble;        // the view holding the message bubble (shown inside the toolbar unless in mini mode)


    /**
     * Each constructor only logs; view lookup and listener wiring wait for initLocalData.
     */
    public MMToolbar(Context context) {
        super(context);
        MMMobile.logMessage("XXXXX constr 1");
    }

    public MMToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        MMMobile.logMessage("XXXXX constr 2");
    }

    public MMToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MMMobile.logMessage("XXXXX constr 3");
    }


    /**
     * The views come from the inflated layout and are not there at construction time, so they are
     * looked up lazily on first use. Many entry points call this method, and mMenuButton being
     * non-null is what marks the work as done. Everything below, including the settings task,
     * therefore runs only once per instance; the polling timer is restarted on re-attach.
     */
    private void initLocalData() {
        if (mMenuButton != null) {
            return; // already initialized
        }

        // Snapshot of reachability at first use; afterwards only networkDown and networkRestored
        // change the flag.
        mHasNetwork = MMReachability.hasNetwork();
        mLastMessage = "";

        // Every later use dereferences these fields, so the inflated layout has to contain all of
        // these ids.
        mMenuButton = (ImageButton)findViewById(R.id.mm_toolbar_menu);
        mAudioLevelBackground = (ImageView)findViewById(R.id.mm_toolbar_audio_level_background);
        mAudioLevelForeground = (ImageView)findViewById(R.id.mm_toolbar_audio_level_foreground);
        mRecordButton = (Button)findViewById(R.id.mm_toolbar_record_button);
        mMenuButtonBackground = (ImageView)findViewById(R.id.mm_toolbar_menu_button_background);;
        mRecordButtonBackground = (ImageView)findViewById(R.id.mm_toolbar_record_button_background);;
        mRecordingFrame = (ViewGroup)findViewById(R.id.mm_toolbar_record_frame);
        mPredictionView = (MMPredictionView)findViewById(R.id.mm_toolbar_prediction_view);
        mToolbarFrame = (ViewGroup)findViewById(R.id.mm_toolbar_toplayout);
        mMessageBubbleFrame = (ViewGroup)findViewById(R.id.mm_bubble_frame);

        // Taps on a prediction come back to predictionSelected.
        mPredictionView.delegate = this;

        // The first state refresh runs 1.5 s from now and then repeats at that interval.
        startStupidUpdateTimer();

        // Click events only reach this listener when the touch listener below returns false, which
        // it does only while an accessibility service is on.
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accessibility state is read on every event, so turning a screen reader on or
                // off takes effect without rebuilding the toolbar.
                AccessibilityManager manager = ((AccessibilityManager) MMMobile.context.getSystemService(Context.ACCESSIBILITY_SERVICE));
                if ( ! manager.isEnabled() ) {
                    // without talk back or similar, the touch listener handles the button
                    return;
                }

                showMenu();
            }
        });

        // Returning true consumes the touch, so without accessibility the menu opens on press and
        // onClick never runs.
        mMenuButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AccessibilityManager manager = ((AccessibilityManager) MMMobile.context.getSystemService(Context.ACCESSIBILITY_SERVICE));
                if ( manager.isEnabled() ) {
                    // User has talk back or similar enabled, let them select the button
                    return false;
                }

                int eventaction = event.getAction();

                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        // Opening the menu and highlighting the button are posted to the main
                        // looper rather than done inside the touch dispatch.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showMenu();
                                mMenuButtonBackground.setBackgroundResource(R.drawable.ic_mm_toolbar_active_gradient);
                            }
                        });
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    // Release only restores the normal gradient; the menu is already open from
                    // ACTION_DOWN.
                    case MotionEvent.ACTION_UP:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mMenuButtonBackground.setBackgroundResource(R.drawable.ic_mm_toolbar_gradient);
                            }
                        });
                        break;
                }

                return true;
            }
        });

        // An accessibility click has no separate press and release, so both halves run in a row;
        // e.g. when idle, down starts recording and sets mTouchDownStartedRecording, and up then
        // only updates the label.
        mRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityManager manager = ((AccessibilityManager) MMMobile.context.getSystemService(Context.ACCESSIBILITY_SERVICE));
                if ( ! manager.isEnabled() ) {
                    // without talk back or similar, the touch listener handles the button
                    return;
                }

                recordButtonDown();
                recordButtonUp();   // double, no UP happens in case of click
            }
        });

        // Without accessibility, press toggles recording and release decides whether to keep it;
        // the background change is posted while recordButtonDown runs immediately.
        mRecordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AccessibilityManager manager = ((AccessibilityManager) MMMobile.context.getSystemService(Context.ACCESSIBILITY_SERVICE));
                if ( manager.isEnabled() ) {
                    // User has talk back or similar enabled, let them select the button
                    return false;
                }

                int eventaction = event.getAction();

                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mRecordButtonBackground.setBackgroundResource(R.drawable.ic_mm_toolbar_active_gradient);
                            }
                        });
                        recordButtonDown();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mRecordButtonBackground.setBackgroundResource(R.drawable.ic_mm_toolbar_gradient);
                            }
                        });
                        recordButtonUp();
                        break;
                }

                return true;
            }
        });

        // Fetches author settings off the main thread; the record button side applied in
        // onPostExecute depends on it.
        new MMAuthorSdkSettingsTask().execute(this);
    }

    /**
     * Static so that the task holds no implicit reference to an outer toolbar; the toolbar travels
     * as the single parameter and comes back inside the result.
     */
    private static class MMAuthorSdkSettingsTask extends AsyncTask<MMToolbar, Void, MMAsyncTaskResult<MMToolbar, MMAuthorSdkSettings>> {

        @Override
        protected MMAsyncTaskResult<MMToolbar, MMAuthorSdkSettings> doInBackground(MMToolbar... params) {
            // A missing or extra parameter yields null, which onPostExecute ignores.
            if (params == null || params.length != 1) {
                return null;
            }

            final MMToolbar thisInstance = params[0];

            // Any failure while fetching settings is returned as an exception inside the result
            // instead of being thrown from the background thread.
            try {
                return new MMAsyncTaskResult<MMToolbar, MMAuthorSdkSettings>(
                        thisInstance,
                        MMInteractive.getInstance().getAuthor().getAuthorSettings());
            } catch (Exception ex) {
                return new MMAsyncTaskResult<MMToolbar, MMAuthorSdkSettings>(thisInstance, ex);
            }
        }

        @Override
        protected void onPostExecute(MMAsyncTaskResult<MMToolbar, MMAuthorSdkSettings> result) {
            if (result == null) {
                return; // can't do anything here, so just return
            }

            final MMToolbar thisInstance = result.getThisInstance();

            if (thisInstance == null) {
                return; // can't do anything here, so just return
            }

            // On failure mRightSideRecordButton keeps its default of true.
            if (result.getException() != null) {
                return; // unable to get author SDK settings, leave the layout as it is
            }
            thisInstance.mRightSideRecordButton = result.getResult().mRightSideRecordButton;

            // In mini mode the layout is not recomputed here.
            if (!thisInstance.getMiniMode()) {
                thisInstance.updateToolbarLayout();
            }
        }
    }

    /**
     * If wake word mode is recording, that recording is stopped first; when the stop takes effect
     * at once, isRecording is false below and this press starts a fresh dictation recording,
     * otherwise the second check stops again and returns.
     */
    private void recordButtonDown() {
        if ( ( MMInteractive.getInstance().isRecording() ) && (MMInteractive.getInstance().isWakeWordEnabled()) ) {
            // If we're recording and wake word is enabled
            // end the current recording and enter normal smart field mode
            stopRecording();
        }

        // Reset on every press so recordButtonUp never sees a value left over from an earlier
        // press.
        mTouchDownStartedRecording = false;
        if ( MMInteractive.getInstance().isRecording() ) {
            stopRecording();

            return;
        }

        mTouchDownStartedRecording = true;
        startRecording();
    }

    @Deprecated
    private void updateRecodButtonText() {
        // Mini mode and predictive typing leave no room for a label, so the button shows no text.
        if (mMiniMode || mShowPredictiveTyping) {
            mRecordButton.setText("");
            return;
        }

        if (MMInteractive.getInstance().isRecording()) {
            mRecordButton.setText("Tap to stop recording");
        } else {
            mRecordButton.setText("Tap to start recording");
        }
    }

    /**
     * Three cases: nothing recording and this press did not start anything, so ignore it; this
     * press started recording, so keep it and show the stop hint; recording is still running
     * although this press did not start it, so stop it.
     */
    private void recordButtonUp() {
        if ( ! MMInteractive.getInstance().isRecording() && ! mTouchDownStartedRecording ) {
            // no click happened, just ignore
            return;
        }

        if (mTouchDownStartedRecording) {

            double duration = Math.abs((new Date().getTime() - mRecordingStartTimeStamp.getTime()) * 0.001); // in seconds

            // Only the label changes; recording continues until the next press.
            if (!mMiniMode && !mShowPredictiveTyping) {
                setTapToStopRecordingMessage(); // show that we are recording
            }
        } else {
            // Reached when the stop issued on press has not taken effect yet.
            stopRecording();
        }
    }


    /**
     * Both an FD web server for the current author and UAA support on the server connection are
     * needed; an empty server string hides the FD web menu items.
     */
    private Boolean canShowFDWeb() {
        return ( MMInteractive.getInstance().getFdWebServerForCurrentAuthor().length() > 0 ) && (MMInteractive.getInstance().getServerConnection().supportsUAA());
    }

    /**
     * The popup is rebuilt on every open so that the FD web items reflect the current author, and
     * any open popup is dismissed first so only one is shown.
     */
    private void showMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }

        menuPopup = new PopupMenu(MMMobile.context, mMenuButton);
        if (canShowFDWeb()) {
            menuPopup.getMenuInflater().inflate(R.menu.mm_toolbar_menu_with_fd_web, menuPopup.getMenu());
        } else {
            menuPopup.getMenuInflater().inflate(R.menu.mm_toolbar_menu, menuPopup.getMenu());
        }
        menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids are matched one by one; an unknown id returns false so PopupMenu
                // handles it as unconsumed.
                if (item.getItemId() == R.id.mm_toolbar_whatcanisay) {
                    showWhatCanISay();
                    return true;
                }
                if (item.getItemId() == R.id.mm_toolbar_help) {
                    showHelp();
                    return true;
                }
                if (item.getItemId() == R.id.mm_toolbar_feedback) {
                    showFeedback();
                    return true;
                }
                if (item.getItemId() == R.id.mm_toolbar_fdweb_abbreviations) {
                    showFdWeb("abbreviations");
                    return true;
                }
                if (item.getItemId() == R.id.mm_toolbar_fdweb_commands) {
                    showFdWeb("commands");
                    return true;
                }
                if (item.getItemId() == R.id.mm_toolbar_fdweb_dictionary) {
                    showFdWeb("dictionary");
                    return true;
                }
                if (item.getItemId() == R.id.mm_toolbar_fdweb_formatting) {
                    showFdWeb("formatting-settings");
                    return true;
                }
                if (item.getItemId() == R.id.mm_toolbar_fdweb_speciality) {
                    showFdWeb("specialty");
                    return true;
                }
                if (item.getItemId() == R.id.toolbar_noise_reduction) {
                    showNoiseReduction();
                    return true;
                }

                return false;
            }
        });

        menuPopup.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is not an
     * Activity, as MMMobile.context may be; the extra asks the help screen for its mode_all
     * content.
     */
    private void showWhatCanISay() {
        Intent newIntent = new Intent(MMMobile.context, MMHelpActivity.class);
        newIntent.putExtra("mm_extra_mode", "mm_extra_mode_all");
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMMobile.context.startActivity(newIntent);
    }

    private void showNoiseReduction() {
        Intent newIntent = new Intent(MMMobile.context, MMNoiseReduction.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMMobile.context.startActivity(newIntent);
    }

    /**
     * Opens the help page in whatever app handles ACTION_VIEW for that URL.
     */
    private void showHelp() {
        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/docs/ClinicianSolutions/MobileToolbar/index.html"));
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMMobile.context.startActivity(newIntent);
    }

    private void showFeedback() {
        Intent newIntent = new Intent(MMMobile.context, MMFeedbackActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMMobile.context.startActivity(newIntent);
    }
    
    /**
     * Produces the body for the token exchange request; when the author's FD user name equals the
     * login, the body omits impersonateSettingsOid; otherwise it includes the author's oid so the
     * server acts for that author.
     */
    private String buildJsonForFdWebRequest(String target) {

        String accessToken = MMInteractive.getInstance().getServerConnection().getServerConnection().getAccessTokenAsString();
        String impOid = MMInteractive.getInstance().getAuthor().authorOid();
        String userEmailAuthor = MMInteractive.getInstance().getAuthor().fdUserName;
        String userEmailLogin = MMInteractive.getInstance().getServerConnection().login;
        String impersonationJson = "{ \"accessToken\": \"" + accessToken + "\", \"impersonateSettingsOid\": \"" + impOid + "\", \"source\": \"Mobile-SDK\", \"target\": \"" + target + "\" }";

        // String comparison is exact and case-sensitive, so two spellings that differ only in case
        // take the impersonation branch.
        if (userEmailAuthor.equals(userEmailLogin)) {
            // the author's FD user is the logged in user, no impersonation needed
            return "{ \"accessToken\": \"" + accessToken + "\", \"source\": \"Mobile-SDK\", \"target\": \"" + target + "\" }";
        }

        return impersonationJson;
    }

    /**
     * The request runs on a new thread because Android disallows network I/O on the main thread;
     * results and errors reach the UI through the thread-safe showInactiveMessage and a
     * main-looper post.
     */
    private void showFdWeb(final String tabName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Server base plus a fixed path; an empty or malformed base throws, and a
                    // plain http base makes the HttpsURLConnection cast fail, both ending in the
                    // catch block below.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) (new URL(MMInteractive.getInstance().getFdWebServerForCurrentAuthor() + "/api/v1/session/exchange-token")).openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");

                    // The request body has to be written and the stream closed before
                    // getResponseCode sends the request and reads the status.
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

                    String json = buildJsonForFdWebRequest(tabName);
                    MMMobile.logMessage("FDWeb target=" + tabName);
                    wr.writeBytes(json);
                    wr.flush();
                    wr.close();


                    int responseCode = urlConnection.getResponseCode();
                    final String responseMessage = urlConnection.getResponseMessage();

                    // Only 200 and 202 count as success; any other status is shown in an inactive
                    // bubble that auto-hides after 2.5 s.
                    if ((responseCode != 200) && (responseCode != 202)) {
                        MMMobile.logMessage("failed with error " + responseCode + " - " + responseMessage);
                        showInactiveMessage("Could not load FD Web (" + responseMessage + " [HTTP " + responseCode + "] )");
                        triggerAutoHide();
                    } else {
                        String location = urlConnection.getHeaderField("location");
                    if ( (location != null) && (location.length() > 0) ) {

                        final String newUrl = MMInteractive.getInstance().getFdWebServerForCurrentAuthor() + "/" + location;
                        // The activity start is posted to the main looper instead of running on
                        // this worker thread.
                        new Handler(MMMobile.context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Intent newIntent = new Intent(MMMobile.context, FDWebActivity.class);
                                newIntent.putExtra("FDURL", newUrl);
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MMMobile.context.startActivity(newIntent);
                            }
                            });

                    } else {
                        showInactiveMessage("Could not load FD Web (no location found)");
                        triggerAutoHide();
                    }
                    }
                } catch (Exception ex) {
                    MMMobile.logMessage(ex.getMessage());
                    showInactiveMessage("Could not load FD Web (" + ex.getMessage() + ")");
                    triggerAutoHide();
                }
            }
        }).start();
    }

    /**
     * Reads the whole response body line by line and joins the lines without separators, so "a\nb"
     * becomes "ab"; returns null if opening or reading the stream throws.
     */
    private String readInputStreamToString(HttpURLConnection connection) {
        String result = null;
        StringBuffer sb = new StringBuffer();
        BufferedInputStream is = null;

        try {
            is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        }
        catch (Exception e) {
        }
        finally {
            // The stream is closed in every case, and a failing close is ignored.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                }
            }
        }


        return result;
    }






    /**
     * Scales the foreground bar to a share of the background width: level 40 with a 300 px
     * background gives p = 0.4 and 120 px; while wake word mode waits for detection the bar stays
     * at 5 %, here 15 px. Before layout getWidth is 0, so the bar gets width 0.
     */
    private void setAudioLevel(float level) {
        int fullWidth = mAudioLevelBackground.getWidth();

        float p = level / 100;

        if ( ( MMInteractive.getInstance().isWakeWordEnabled() ) && ( ! MMInteractive.getInstance().isWakeWordDetected ) ) {
            p = 0.05f;
        }

        ViewGroup.LayoutParams params = mAudioLevelForeground.getLayoutParams();
        params.width = (int)(fullWidth * p);
        mAudioLevelForeground.setLayoutParams(params);
        MMMobile.logMessage("TB level="+level+" p="+p+" width="+params.width+" fullWidth="+fullWidth);
    }

    /**
     * With wake word enabled the stop hint is replaced by the start hint, since a tap then starts
     * a new recording rather than simply stopping.
     */
    private void setTapToRecordMessage() {
        mRecordButton.setText("Tap to start recording");
    }

    private void setTapToStopRecordingMessage() {
        if ( ( MMInteractive.getInstance().isWakeWordEnabled() ) ) {
            setTapToRecordMessage();
        } else {
            mRecordButton.setText("Tap to stop recording");
        }
    }

    /**
     * Calls initLocalData because it can run before any other entry point has resolved the views.
     */
    private void startRecording() {
        initLocalData();

        if (!mMiniMode && !mShowPredictiveTyping) {
            setTapToStopRecordingMessage();
        }
        try {
            if ( ! MMInteractive.getInstance().isRecording() ) {
                // The timestamp is set before starting so that recordButtonUp never reads a null
                // value after this press; dictation is enabled before the recorder starts.
                mRecordingStartTimeStamp = new Date();
                MMInteractive.getInstance().enableDictation(true);
                MMInteractive.getInstance().startRecording();
            }
        } catch (Exception ex) {
            // Any failure to start is shown as a red error bubble, which also switches the mic to
            // the error icon.
            showError(ex.getMessage());
        }
    }

    /**
     * The label is reset before the stop is tried, so it reads "start" even if stopping throws.
     */
    private void stopRecording() {
        if (!mMiniMode && !mShowPredictiveTyping) {
            setTapToRecordMessage();
        }
        try {
            if ( MMInteractive.getInstance().isRecording() ) {
                MMInteractive.getInstance().stopRecording();
            }
        } catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    /**
     * Cancels the audio level poll started in recordingStarted; the field starts as an empty
     * Timer, so a stop event before any start still has something to cancel.
     */
    @Override
    public void recordingStopped() {
        mRecordingTimer.cancel();

        mAudioLevelForeground.setVisibility(View.GONE);
        mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_mm_toolbar_mic_off, 0);
        setAudioLevel(0);
    }

    /**
     * Polls the audio level every 500 ms after an initial 500 ms; the timer thread posts each
     * update to the main looper because it changes view layout.
     */
    @Override
    public void recordingStarted() {

        mRecordingTimer = new Timer();
        mRecordingTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateRecordingInfo();
                    }
                });
            }
        }, 500, 500);
        mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_on2, 0);
        mAudioLevelForeground.setVisibility(View.VISIBLE);
        setAudioLevel(0);
    }

    /**
     * Checks run in order: missing microphone permission (no early return), then no network
     * without a local recognizer (returns), then no recognizer; a later error replaces the bubble
     * of an earlier one.
     */
    private void checkAndShowErrors(boolean ignoreErrorWhileConnecting) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MMMobile.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                showError("No permission to access the microphone was given");
            }
        }
        if ( ! mHasNetwork && ! MMInteractive.getInstance().isLocalRecognizer ) {
            showError("Unable to connect. Please check your network settings.");
            return;
        }

        // The recognizer error appears only when the flag is true: the periodic refresh passes
        // false, while hideMessageMain(true) and failedToLoadRecognizer pass true.
        if ( ! mHasRecognizer && ignoreErrorWhileConnecting ) {
            showError("could not connect to a recognizer");
        }
    }

    /**
     * Runs every 1.5 s from the update timer and after each recognizer or network event; the
     * button is enabled when a recognizer is ready and either the network is up or the recognizer
     * is local, e.g. ready, offline and local still gives enabled.
     */
    private void updateRecordButtonState() {
        if (mRecordButton == null) {
            initLocalData();
        }
        mRecordButton.setEnabled(mHasRecognizer && (mHasNetwork || MMInteractive.getInstance().isLocalRecognizer));

        // From Android 6 (API 23) microphone access is a runtime permission, so a missing grant
        // disables the button whatever the recognizer state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MMMobile.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mRecordButton.setEnabled(false);
            }
        }
        checkAndShowErrors(false);

        // Enabled buttons show mic on or off by recording state; disabled ones show the error icon
        // while an error bubble is up, otherwise the disabled icon.
        if (mRecordButton.isEnabled() ) {

            if (MMInteractive.getInstance().isRecording()) {
                mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_on2, 0);
            } else {
                mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_off, 0);
            }
        } else {
            if (mShowsError) {
                mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_error, 0);
            } else {
                mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_disabled, 0);
            }
        }
    }

    /**
     * Stops recording and marks the recognizer as unavailable before refreshing, so the button is
     * disabled while failover runs; the level bar is hidden and reset to zero width.
     */
    @Override
    public void remoteFailingOver() {
        MMMobile.logMessage("XXXXX 1 XXXX remoteFailingOver");
        stopRecording();
        mHasRecognizer = false;
        hideMessage();
        updateRecordButtonState();

        showInactiveMessage("Connecting to speech recognizer");
        mAudioLevelForeground.setVisibility(View.GONE);
        setAudioLevel(0);
    }

    /**
     * Inflated with no parent so the same view can be added to mMessageBubbleFrame or handed to
     * the delegate; an existing bubble is reused.
     */
    private void newMessageBubbleIfNeeded() {
        initLocalData();

        if (mMessageBubble == null) {
            mMessageBubble = LayoutInflater.from(MMMobile.context).inflate(R.layout.mm_bubble, null);
        } else {
            MMMobile.logMessage("message bubble already visible");
        }
    }

    /**
     * Mini mode path: the delegate removes the bubble from wherever it placed it.
     */
    private void sendMessageHide() {
        if (delegate != null) {
            if (mMessageBubble != null) {
                delegate.hideMessage(mMessageBubble);
            }
        }
    }

    /**
     * Mini mode path: the delegate decides where to display the bubble.
     */
    private void sendMessageShow() {
        if (delegate != null) {
            if (mMessageBubble == null) {
                MMMobile.logMessage("sendMessageShow could not find mMessageFrame !!!");
            } else {
                MMMobile.logMessage("sendMessageShow sending mMessageFrame " + mMessageBubble.toString());
                delegate.showMessage(mMessageBubble);
            }
        }
    }

    /**
     * The level reported by MMSpeechEdit is scaled by 100 and truncated, so 0.375 becomes 37 and
     * then a 37 % bar in setAudioLevel.
     */
    private void updateRecordingInfo() {
        double a =MMSpeechEdit.getInstance().getAudioLevel();
        setAudioLevel((int)(100 * a));
    }

    /**
     * Callable from any thread; on the UI thread the bubble goes at once, elsewhere the removal is
     * posted.
     */
    private void hideMessage() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // do it now (we are on the UI-thread, we shouldn't wait for the runnable
            hideMessageMain(true);
            return;
        }

        // we are not on the UI-thread, so we need to create a Runnable to execute on that UI-thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideMessageMain(true);
            }
        });
    }

    /**
     * When okToShowErrors is true, removing the bubble may immediately show a pending error such
     * as "could not connect to a recognizer" instead.
     */
    private void hideMessageMain(boolean okToShowErrors) {
        if (mMessageBubble == null) {
            return;
        }

        // In mini mode the bubble is kept after the delegate hides it, so the next message reuses
        // the same view.
        if (getMiniMode()) {
            sendMessageHide();
        } else {
            mMessageBubbleFrame.removeView(mMessageBubble);
            mMessageBubble = null;
        }
        mLastMessage = "";  // so the next message is always shown

        if (okToShowErrors) {
            checkAndShowErrors(true);
        }
    }

    /**
     * Cancels any pending countdown so only the latest message's 2.5 s timer can hide the bubble;
     * the TimerTask runs on a timer thread and posts the hide to the main looper.
     */
    private void triggerAutoHide() {
        if (mMessageTimer != null) {
            mMessageTimer.cancel();
        }
        mMessageTimer = new Timer();
        mMessageTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideMessage();
                    }
                });
            }
        }, 2500);
    }

    /**
     * Callable from any thread; inactive messages stay until replaced or hidden, with no auto-hide
     * of their own.
     */
    protected void showInactiveMessage(final String msg) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

            // do it now (we are on the UI-thread, we shouldn't wait for the runnable
            showInactiveMessageMain(msg);

            return;
        }

        // we are not on the UI-thread, so we need to create a Runnable to execute on that UI-thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showInactiveMessageMain(msg);
            }
        });
    }

    /**
     * The current bubble is removed first without error checks, so a pending error does not flash
     * in before this message.
     */
    private void showInactiveMessageMain(String message) {

        hideMessageMain(false);
        newMessageBubbleIfNeeded();

        ImageView bg = (ImageView)mMessageBubble.findViewById(R.id.mm_toolbar_message_background);
        TextView tv = (TextView)mMessageBubble.findViewById(R.id.mm_toolbar_message);

        // When a bubble was showing, hideMessageMain has already reset mLastMessage to "", so the
        // same text is shown again, e.g. each download tick replaces the bubble.
        if (message.equalsIgnoreCase(mLastMessage)) {
            return;
        }
        mLastMessage = message;
        // Stops a pending auto-hide from an earlier info message removing this inactive one.
        if (mMessageTimer != null) {
            mMessageTimer.cancel();
        }
        mShowsError = false;
        mShowsInfo = false;
        mShowsInactive = true;

        bg.setBackgroundResource(R.drawable.ic_mm_toolbar_message_black_left);
        tv.setText(message);
        tv.setContentDescription("Message: " + message);

        if (getMiniMode()) {
            sendMessageShow();
        } else {
            mMessageBubbleFrame.addView(mMessageBubble);
        }
    }

    /**
     * Thread dispatch like showInactiveMessage; info messages hide themselves after 2.5 s.
     */
    private void showInfo(final String message) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

            // do it now (we are on the UI-thread, we shouldn't wait for the runnable
            showInfoMain(message);

            return;
        }

        // we are not on the UI-thread, so we need to create a Runnable to execute on that UI-thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showInfoMain(message);
            }
        });
    }

    /**
     * Same sequence as showInactiveMessageMain, but blue, with the info flag set and an auto-hide
     * started.
     */
    private void showInfoMain(String message) {

        hideMessageMain(false);

        newMessageBubbleIfNeeded();
        ImageView bg = (ImageView)mMessageBubble.findViewById(R.id.mm_toolbar_message_background);
        TextView tv = (TextView)mMessageBubble.findViewById(R.id.mm_toolbar_message);

        if (message.equalsIgnoreCase(mLastMessage)) {
            return;
        }
        mLastMessage = message;
        if (mMessageTimer != null) {
            mMessageTimer.cancel();
        }
        mShowsError = false;
        mShowsInfo = true;
        mShowsInactive = false;

        bg.setBackgroundResource(R.drawable.ic_mm_toolbar_message_blue_left);
        tv.setText(message);
        tv.setContentDescription("Message: " + message);
        triggerAutoHide();

        if (getMiniMode()) {
            sendMessageShow();
        } else {
            mMessageBubbleFrame.addView(mMessageBubble);
        }
    }

    /**
     * Callable from any thread; off the UI thread it posts itself, and the posted run then takes
     * the direct path.
     */
    protected void showError(final String message) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

            // do it now (we are on the UI-thread, we shouldn't wait for the runnable
            showErrorMain(message);

            return;
        }

        // we are not on the UI-thread, so we need to create a Runnable to execute on that UI-thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showError(message);
            }
        });
    }

    /**
     * Besides the red bubble, switches the record button to the error icon right away instead of
     * waiting for the next state refresh.
     */
    private void showErrorMain(String message) {

        hideMessageMain(false);
        newMessageBubbleIfNeeded();

        ImageView bg = (ImageView)mMessageBubble.findViewById(R.id.mm_toolbar_message_background);
        TextView tv = (TextView)mMessageBubble.findViewById(R.id.mm_toolbar_message);

        if (message.equalsIgnoreCase(mLastMessage)) {
            return;
        }
        mLastMessage = message;
        if (mMessageTimer != null) {
            mMessageTimer.cancel();
        }
        mShowsError = true;
        mShowsInfo = false;
        mShowsInactive = false;

        bg.setBackgroundResource(R.drawable.ic_mm_toolbar_message_red_left);
        mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_error, 0);
        tv.setText(message);
        tv.setContentDescription("Message: " + message);

        if (getMiniMode()) {
            sendMessageShow();
        } else {
            mMessageBubbleFrame.addView(mMessageBubble);
        }
    }

    /**
     * Animates the menu button through 12 frames at 100 ms each, a 1.2 s cycle starting after 1
     * ms; while a timer is running, further true calls are ignored.
     */
    private void showBusy(boolean isBusy) {
        if (isBusy) {
            // don't restart if already running
            if (mActivityAnimationTimer != null) {
                return;
            }

            mActivityAnimationIndex = 1;

            mActivityAnimationTimer = new Timer();
            mActivityAnimationTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            switch (mActivityAnimationIndex) {
                                case 1:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation1);
                                    break;
                                case 2:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation2);
                                    break;
                                case 3:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation3);
                                    break;
                                case 4:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation4);
                                    break;
                                case 5:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation5);
                                    break;
                                case 6:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation6);
                                    break;
                                case 7:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation7);
                                    break;
                                case 8:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation8);
                                    break;
                                case 9:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation9);
                                    break;
                                case 10:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation10);
                                    break;
                                case 11:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation11);
                                    break;
                                case 12:
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation12);
                                    break;
                            }
                            // After frame 12 the index goes to 13 and is wrapped back to 1.
                            ++mActivityAnimationIndex;
                            if (mActivityAnimationIndex == 13) {
                                mActivityAnimationIndex = 1;
                            }
                        }
                    });
                }
            }, 1, 100);
        } else {
            // Stopping cancels the frame timer and restores the normal menu icon 100 ms later.
            if (mActivityAnimationTimer != null) {
                mActivityAnimationTimer.cancel();
                mActivityAnimationTimer = null;
            }

            // delay to show the last frame a bit longer
            Timer animRestore = new Timer();
            animRestore.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_menu);
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Restarts progress polling, so repeated download events never leave two pollers running.
     */
    @Override
    public void downloadingRecognizer() {
        if (mDownloadTimer != null) {
            mDownloadTimer.cancel();
        }

        showInactiveMessage("Downloading speech resources. Please wait.");
        mDownloadTimer = new Timer();

        // Makes sure a bubble exists at once, because off the UI thread showInactiveMessage only
        // posts the work for later.
        if (mMessageBubble == null) {
            mMessageBubble = LayoutInflater.from(MMMobile.context).inflate(R.layout.mm_bubble, null);
        }
        mDownloadTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Progress is scaled and truncated to a percentage, e.g. 0.425 shows as 42 %, and
                // the message is refreshed every 1.5 s from the timer thread.
                double progress = MMInteractive.getInstance().getRecognizerDownloadProgress(
                        MMInteractive.getInstance().mDownloadDomain, MMInteractive.getInstance().getAuthor());
                int percent = (int)(progress * 100.0);

                final String info = "Downloading speech resources. Please wait. (" + percent + "%)";

                showInactiveMessage(info);
            }
        }, 1500, 1500);
    }
    @Override
    public void recognizerDownloaded() {
        if (mDownloadTimer != null) {
            mDownloadTimer.cancel();
        }
        mDownloadTimer = null;
        // the record button is updated by the periodic update timer
    }

    /**
     * Reacts only when the cancelled domain matches the current download domain, compared
     * case-insensitively; the info message hides itself after 2.5 s.
     */
    @Override
    public void canceledDownloadFor(String domain) {
        if (domain.equalsIgnoreCase(MMInteractive.getInstance().mDownloadDomain)) {
            if (mDownloadTimer != null) {
                mDownloadTimer.cancel();
            }
            mDownloadTimer = null;
            showInfo("Speech resources download was canceld");
        }
    }

    /**
     * mHasRecognizer is cleared before hideMessage, so removing an existing bubble first shows the
     * recognizer error, which the connecting message then replaces.
     */
    @Override
    public void connectingToRecognizer() {
        MMMobile.logMessage("XXXXX 4 XXXX connectingToRecognizer");
        mHasRecognizer = false;
        hideMessage();
        updateRecordButtonState();

        showInactiveMessage("Connecting to speech recognizer");
    }

    /**
     * Only disables the record button; the bubble is left as it is.
     */
    @Override
    public void disconnectingFromRecognizer() {
        MMMobile.logMessage("XXXXX 5 XXXX disconnectingFromRecognizer");
        mHasRecognizer = false;
        updateRecordButtonState();
    }

    /**
     * Stops through MMInteractive directly and ignores any failure, then disables the button
     * unless a local recognizer is used; the refresh may also show the network error.
     */
    @Override
    public void networkDown() {
        if ( MMInteractive.getInstance().isRecording() ) {
            try {
                MMInteractive.getInstance().stopRecording();
            } catch ( Exception ex ) {
            }
        }
        mHasNetwork = false;
        updateRecordButtonState();
    }

    /**
     * The mic-off icon is set after the refresh and overrides its choice until the next periodic
     * update.
     */
    @Override
    public void networkRestored() {
        mHasNetwork = true;
        hideMessage();
        updateRecordButtonState();
        mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_off, 0);
    }

    /**
     * Recognizer activity animates the menu button until recognizerDone.
     */
    @Override
    public void recognizerActive() {
        showBusy(true);
    }

    @Override
    public void recognizerDone() {
        showBusy(false);
    }

    /**
     * mHasRecognizer is left unchanged here, so the button state is not refreshed by this event.
     */
    @Override
    public void lostRecognizerConnection() {
        hideMessage();
        showError("Lost connection to the recognizer");
    }

    /**
     * The flag is set before hideMessage, so the error check run on hiding finds a recognizer and
     * shows nothing.
     */
    @Override
    public void recognizerReady() {
        MMMobile.logMessage("XXXXX 2 XXXX recognizerReady");
        mHasRecognizer = true;
        hideMessage();
        updateRecordButtonState();
    }

    /**
     * Shows the recognizer error unless a missing network takes precedence, then disables the
     * button.
     */
    @Override
    public void failedToLoadRecognizer() {
        MMMobile.logMessage("XXXXX 3 XXXX failedToLoadRecognizer");
        mHasRecognizer = false;
        checkAndShowErrors(true);
        updateRecordButtonState();
    }

    /**
     * Same sequence as remoteFailingOver, apart from the audio level bar.
     */
    @Override
    public void backgroundDisconnecting() {
        MMMobile.logMessage("XXXXX 6 XXXX backgroundDisconnecting");
        stopRecording();
        mHasRecognizer = false;
        hideMessage();
        updateRecordButtonState();
        showInactiveMessage("Connecting to speech recognizer");
    }

    @Override
    public void backgroundReconnecting() {
        MMMobile.logMessage("XXXXX 7 XXXX backgroundReconnecting");
        stopRecording();
        mHasRecognizer = false;
        hideMessage();
        updateRecordButtonState();
        showInactiveMessage("Connecting to speech recognizer");
    }

    @Override
    public void backgroundReconnected() {
        MMMobile.logMessage("XXXXX 8 XXXX backgroundReconnected");
        mHasRecognizer = true;
        hideMessage();
        updateRecordButtonState();
    }

    /**
     * This and the following interface callbacks have empty bodies; the toolbar does not react to
     * these events.
     */
    @Override
    public void fallingBackToLocalRecognizerUnavailable() {
    }

    @Override
    public void localRecognizerAvailable() {
    }

    @Override
    public void fallingBackToLocalRecognizer() {
    }

    @Override
    public void fallingBackToRemoteRecognizer() {
    }

    /**
     * Editing command feedback appears as a blue info bubble that hides after 2.5 s.
     */
    @Override
    public void executedEditingCommand(MMEditingCommand command, String message) {
        showInfo(message);
    }

    @Override
    public void remoteSessionCanceled() {
    }

    @Override
    public void dictationResult(String text, String error, String audioTag) {
    }

    @Override
    public void interactiveResult(MMResultObject result, String text, String audioTag) {
    }

    @Override
    public void selectDictationField(String field) {
    }

    @Override
    public void newSessionId(String sessionId) {
    }

    @Override
    public void stopRecordingRequest() {
    }

    @Override
    public void audioRouteChangedTo(String route) {
    }

    @Override
    public void wakeWordLoaded() {
    }

    @Override
    public void wakeWordPending() {
    }

    @Override
    public void wakeWordConfirmed() {
    }

    @Override
    public void wakeWordCanceled() {
    }

    @Override
    public void wakeWordResult(String wakeword) {
    }

    @Override
    public void wakeWordResult(MMWakeWordResult wakeWordResult) {
    }

    /**
     * Ignores results of other grammars and those below 0.5 confidence, so 0.49 is dropped and 0.5
     * is accepted; the commandId from the JSON detail is then mapped to its enum constant.
     */
    void processToolbarGrammarResult(MMResultObject resultObject) {
        MMMobile.logMessage("processToolbarGrammarResult");
        String field = resultObject.getField();
        if (field.equalsIgnoreCase(grammarName)) {
            if (resultObject.getConfidence() < 0.5) {
                return;
            }

            String command = resultObject.getCommandIdFromJsonDetail();
            MMMobile.logMessage("command = "+command);
            MMToolbarCommand commandEnum = stringToToolbarCommandEnum(command);

            switch(commandEnum) {
                case mmToolbarWhatCanISay:
                    showWhatCanISay();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the record area on the side chosen in the author settings and the menu on the other;
     * e.g. with mRightSideRecordButton true and a 48 px menu button, the record frame is
     * right-aligned and full width with a 48 px left margin.
     */
    void updateToolbarLayout() {
        if (mMenuButtonBackground == null) {
            initLocalData();
        }

        ImageView bg = null;
        if (mMessageBubble != null) {
            bg = (ImageView)mMessageBubble.findViewById(R.id.mm_toolbar_message_background);
        }

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)mMenuButtonBackground.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)mMenuButton.getLayoutParams();
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)mRecordingFrame.getLayoutParams();
        FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams)mMessageBubbleFrame.getLayoutParams();

        // The record button goes to the side the author chose, the menu button to the other one.
        int menuSide = mRightSideRecordButton ? Gravity.LEFT : Gravity.RIGHT;
        int recordSide = mRightSideRecordButton ? Gravity.RIGHT : Gravity.LEFT;
        params4.gravity = recordSide;
        params1.gravity = menuSide;
        params2.gravity = menuSide;

        // With predictive typing the record frame shrinks to the menu button's width and the
        // prediction view fills the space between them.
        if (mShowPredictiveTyping) {
            mPredictionView.setVisibility(View.VISIBLE);
            params3.width = params2.width;
            params3.gravity = recordSide;
            params3.leftMargin = 0;
            params3.rightMargin = 0;
        } else {
            mPredictionView.setVisibility(View.INVISIBLE);
            params3.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params3.gravity = recordSide;
            params3.leftMargin = mRightSideRecordButton ? params2.width : 0;
            params3.rightMargin = mRightSideRecordButton ? 0 : params2.width;
        }

        // Reapplies the bubble color from the state flags; since each show*Main sets only one
        // flag, at most one branch applies.
        if (bg != null) {
            if (mShowsError) {
                bg.setBackgroundResource(R.drawable.ic_mm_toolbar_message_red_left);
            }
            if (mShowsInactive) {
                bg.setBackgroundResource(R.drawable.ic_mm_toolbar_message_black_left);
            }
            if (mShowsInfo) {
                bg.setBackgroundResource(R.drawable.ic_mm_toolbar_message_blue_left);
            }
        }

        updateRecordButtonState();
    }

    @Deprecated
    public boolean getShowPredictiveTyping() {
        return mShowPredictiveTyping;
    }

    /**
     * Replaces any running poll; when enabled, polls every 800 ms from now, lowercases the
     * editor's left context and asks the delegate for predictions only when it changed, e.g.
     * "Hello Wor" is sent once and unchanged ticks send nothing.
     */
    public void setShowPredictiveTyping(boolean showPredictiveTyping) {
        mShowPredictiveTyping = showPredictiveTyping;
        if (mPredictionTimer != null) {
            mPredictionTimer.cancel();
            mPredictionTimer = null;
        }
        if (mShowPredictiveTyping) {
            mPredictionTimer = new Timer();
            mPredictionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Without a delegate the context is not read and mOldPredictionContext
                            // stays as it is.
                            if (delegate != null) {
                                MMTextContextProvider context;
                                if (mmSpeechEdit) {
                                   context = MMSpeechEdit.getInstance().getCurrentEditor();
                                } else {
                                   context = MMInteractive.getInstance().predictionTextContextProvider;
                                }
                                if (context != null) {
                                    final String leftContext = context.leftContext().toLowerCase();
                                    if (!leftContext.equalsIgnoreCase(mOldPredictionContext)) {
                                        mOldPredictionContext = leftContext;
                                        delegate.requestPredictionsForContext(leftContext);
                                    }
                                }
                            }
                        }
                    });
                }
            }, 0, 800);
        }
    }

    /**
     * Failures such as a prediction view not yet resolved by initLocalData are logged instead of
     * thrown.
     */
    public void newPrediction(String[] predictions) {
        try {
            mPredictionView.setPredictions(predictions);
        } catch (Exception ex) {
            MMMobile.logMessage(ex.getMessage());
        }
    }

    @Deprecated
    public boolean getMiniMode() {
        return mMiniMode;
    }

    /**
     * Enabling mini mode turns predictive typing off first, then the layout and label are
     * recomputed.
     */
    @Deprecated
    public void setMiniMode(boolean miniMode) {
        mMiniMode = miniMode;

        if ( mMiniMode ) {
            // if we go in mini mode, we cannot show the predictive typing
            setShowPredictiveTyping(false);
        }

        initLocalData();

        updateToolbarLayout();
        updateRecodButtonText();
    }

    private boolean mMiniShowsLeft = true;
    /** The author's choice of side for the record button (MMAuthorSdkSettings). */
    boolean mRightSideRecordButton = true;

    public boolean getMiniShowsLeft() {
        return mMiniShowsLeft;
    }

    /**
     * Stores the flag and then recomputes the layout and label.
     */
    public void setMiniShowsLeft(boolean miniShowsLeft) {
        mMiniShowsLeft = miniShowsLeft;
        initLocalData();

        updateToolbarLayout();
        updateRecodButtonText();
    }

    private boolean mMiniMode = false;
    private boolean mShowPredictiveTyping = false;
    /**
     * Starts as an unscheduled Timer so recordingStopped can cancel it before any recording has
     * started.
     */
    private Timer mRecordingTimer = new Timer();
    private final int BUBBLE_MARGIN_BY_RECORD_BUTTON = (int)(36 * getResources().getDisplayMetrics().density + 0.5f);
    private final int MESSAGE_MARGIN_BY_RECORD_BUTTON = (int)(42 * getResources().getDisplayMetrics().density + 0.5f);

    /**
     * Uses the same editor choice as the prediction poll; the prediction is formatted against the
     * text around the cursor and replaces the current selection.
     */
    @Override
    public void predictionSelected(String prediction) {

        MMEditorAccess context;
        if (mmSpeechEdit) {
            context = MMSpeechEdit.getInstance().getCurrentEditor();
        } else {
            context = MMInteractive.getInstance().predictionTextContextProvider;
        }

        if (context == null) {
            return;
        }

        context.replaceSelectionWith(MMInteractive.formatString(prediction, context.leftContext(), context.rightContext()));
    }

    /**
     * Stops the periodic pollers so they no longer post to a detached view; recording is also
     * stopped unless a confirmed wake word is still listening.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mStupidUpdateTimer != null) {
            mStupidUpdateTimer.cancel();
            mStupidUpdateTimer = null;
        }
        if (mPredictionTimer != null) {
            mPredictionTimer.cancel();
            mPredictionTimer = null;
        }

        try {
            if ( MMInteractive.getInstance().isWakeWordConfirmed() ) {
                MMMobile.logMessage("MMToolbar: Do not stop recording bc wakeword is confirmed and listening");
            } else {
                MMMobile.logMessage("MMToolbar: stop recording bc wakeword isn't yet confirmed");
                MMInteractive.getInstance().stopRecording();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The null check on mMenuButton skips the update timer before first initialization, since
     * initLocalData starts it itself; the prediction poll is restarted if predictive typing is
     * still on.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restarts the periodic timers stopped in onDetachedFromWindow.
        if (mMenuButton != null && mStupidUpdateTimer == null) {
            startStupidUpdateTimer();
        }
        if (mShowPredictiveTyping && mPredictionTimer == null) {
            setShowPredictiveTyping(true);
        }
    }

    /**
     * Replaces the field without cancelling an existing timer, so callers first check that
     * mStupidUpdateTimer is null or that this is the first initialization; each tick posts the
     * refresh to the main looper.
     */
    private void startStupidUpdateTimer() {
        mStupidUpdateTimer = new Timer();
        mStupidUpdateTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateRecordButtonState();
                    }
                });
            }
        }, 1500, 1500);
    }

}
