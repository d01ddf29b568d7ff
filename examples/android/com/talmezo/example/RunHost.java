package com.talmezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import anymodal.cdslib.CdsServer;
import assistant.AssistantStandInServer;
import com.talmezo.mobile.MMHelpActivity;
import com.talmezo.mobile.assistant.MMAssistant;
import com.talmezo.mobile.assistant.MMAssistantDelegate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Runs HostActivity under Robolectric (the stand-in for a device): starts the stand-in CDS server on
 * a free loopback port, lets the microphone play a recording whose words are "the patient is
 * stable" and then "select previous word", records once, and prints what happened; the toolbar's
 * picture goes to target/toolbar.png, and the toolbar menu's "what can I say" prints how many commands
 * its help screen lists. It also plays the C# app behind the altato peers: the app's
 * MMSpeechEditProtocolAdapter, the SDK's delegate once the SDK has started, prints each event it
 * gets ("app:"). Last it asks the loopback assistant server a question and prints the reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunHost {
    @Test
    public void dictate() throws Exception {
        // Recording needs RECORD_AUDIO, which is granted on the application before the activity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int port;
        // Port 0 makes the OS pick a free port. The socket is closed at once so the CDS server can
        // bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String cds = "http://127.0.0.1:" + port + "/cds";
        CdsServer server = CdsServer.start(cds, Path.of("stubs/cds-server.txt"));
        File wav = new File("target/host-microphone.wav");
        // This writes 64000 zero bytes at 16 kHz, 16-bit mono. That is 2 bytes per frame, so 32000
        // frames, or 2 seconds of silence.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[64000]), new AudioFormat(16000, 16, 1, true, false), 32000),
                AudioFileFormat.Type.WAVE, wav);
        Files.writeString(Path.of("target/host-microphone.txt"), "the patient is stable\nselect previous word\n");
        // The recorder property is cleared in the outer finally so it does not outlive this test.
        System.setProperty("anymodal.recorder", wav.getPath());
        // the C# app's object behind altato.MMSpeechEditProtocolAdapter, and the adapter handed to the SDK
        TypeManager.register("mmMobile.Droid.MMSpeechEditProtocolAdapter", (adapter, args) -> Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {com.talmezo.mobile.MMSpeechEditProtocol.class}, (peer, method, a) -> {
                    // Every protocol method the SDK calls on the adapter is printed with its
                    // arguments, and the handler returns null for all of them.
                    System.out.println("app:      " + method.getName() + (a == null ? "" : " " + Arrays.toString(a)));
                    return null;
                }));
        try {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class).putExtra("cds", cds)
                    .putExtra("login", "alice").putExtra("password", "alice-pw").putExtra("location", "home-alice");
            // setup() runs onCreate, which starts the SDK, logs in and connects dictation.
            HostActivity host = Robolectric.buildActivity(HostActivity.class, start).setup().visible().get();
            // The delegate is set only after setup(), so the SDK has already started when this
            // adapter takes over.
            com.talmezo.mobile.MMSpeechEdit.getInstance().delegate = new altato.MMSpeechEditProtocolAdapter();
            host.editText.setText("History. Allergies: none.");
            // The caret goes right after "History." (offset 8), so dictated text lands between the
            // two sentences.
            host.editText.setSelection("History.".length());
            System.out.println("before:   " + host.editText.getText());

            // a tap on the record button: recording runs until the microphone's recording ends
            View record = host.toolbar.findViewById(com.talmezo.mobile.R.id.mm_toolbar_record_button);
            long t = SystemClock.uptimeMillis();
            // DOWN and UP 50 ms apart at view coordinates (1, 1) make a tap on the button.
            record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            record.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            // This waits at most 200 × 20 ms = 4 s for recording to stop. The main looper is idled
            // each turn so posted callbacks run.
            for (int i = 0; i < 200 && com.talmezo.mobile.MMSpeechEdit.getInstance().isRecording(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("after:    " + host.editText.getText());
            System.out.println("selected: " + host.editText.getText().subSequence(host.editText.getSelectionStart(), host.editText.getSelectionEnd()));

            View toolbar = host.toolbar;
            // Math.max(1, ...) keeps the bitmap valid when the toolbar has no laid-out size,
            // because createBitmap rejects a zero width or height.
            Bitmap picture = Bitmap.createBitmap(Math.max(1, toolbar.getWidth()), Math.max(1, toolbar.getHeight()), Bitmap.Config.ARGB_8888);
            toolbar.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/toolbar.png")) {
                // Quality 100 is ignored for PNG, which is lossless.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("toolbar:  target/toolbar.png (" + picture.getWidth() + "x" + picture.getHeight() + ")");

            // the toolbar menu's "what can I say": the help screen lists the commands that can be said
            View menuButton = host.toolbar.findViewById(com.talmezo.mobile.R.id.mm_toolbar_menu);
            menuButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // The main looper is idled so the popup the press opens exists before it is fetched.
            shadowOf(Looper.getMainLooper()).idle();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The click listener is invoked directly with the whatcanisay item instead of tapping
            // the popup.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(com.talmezo.mobile.R.id.mm_toolbar_whatcanisay));
            // The help activity is built from the intent the click started, since Robolectric does
            // not launch it by itself.
            Activity help = Robolectric.buildActivity(MMHelpActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // The commands are the lines of the TextView inside the ScrollView that is the content
            // view's first child.
            String[] commands = ((TextView) ((ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString().split("\n");
            // commands[6] needs at least seven lines, or this throws
            // ArrayIndexOutOfBoundsException.
            System.out.println("help:     " + commands.length + " commands: " + commands[0] + "; " + commands[6] + "; ...");

            // an assistant conversation with the loopback assistant server
            AssistantStandInServer assistantServer = AssistantStandInServer.start(0);
            try {
                // The list is synchronized because replies and errors are added from callbacks
                // while the loop below reads it.
                final List<String> reply = Collections.synchronizedList(new ArrayList<>());
                MMAssistant assistant = MMAssistant.getInstance();
                assistant.setAssistantUrl(new URL(assistantServer.url()));
                // This reuses the connection and author from the activity's login, so the session
                // runs as the same user.
                assistant.setServerConnection(com.talmezo.mobile.MMInteractive.getInstance().getServerConnection());
                assistant.setAuthor(com.talmezo.mobile.MMSpeechEdit.getInstance().getAuthor());
                assistant.setDelegate((MMAssistantDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {MMAssistantDelegate.class}, (peer, method, a) -> {
                            // Only newResults carries reply text, in its first argument. Every
                            // other delegate call is ignored.
                            if (method.getName().equals("newResults"))
                                reply.add((String) a[0]);
                            return null;
                        }));
                // The question is sent only once the session has started. An error in either step
                // becomes the reply and ends the wait.
                assistant.startSession(started -> assistant.sendText("what is the latest potassium", sent -> { }, error -> reply.add(error)),
                        error -> reply.add(error));
                // This waits at most 250 × 20 ms = 5 s for the first reply.
                for (int i = 0; i < 250 && reply.isEmpty(); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                System.out.println("assistant: " + (reply.isEmpty() ? "(no reply)" : reply.get(0)));
            } finally {
                // The assistant server is stopped even if the conversation throws.
                assistantServer.stop();
            }
        } finally {
            System.clearProperty("anymodal.recorder");
            server.stop();
        }
    }
}
