/*
 * Plays the C# app under Robolectric. Each test registers per-type factories with TypeManager, so
 * constructing an adapter or renderer creates its peer. It then drives the SDK against a CdsServer
 * or Relay started locally and checks what reached the peer. Recording peers are dynamic proxies
 * that append each call to heard, and await polls heard while idling the main looper, where many
 * events arrive. start saves the SDK singletons' delegates and toolbar; stop unregisters every
 * managed type, clears recorder properties, stops the server and restores those fields, so the
 * tests do not depend on each other's order.
 */
package altato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import anymodal.audioRelay.Relay;
import anymodal.cdslib.CdsServer;

import com.talmezo.cds.audioRelay.AudioConsumer;
import com.talmezo.cds.audioRelay.AudioProducer;
import com.talmezo.mobile.MMAudioProducerListener;
import com.talmezo.mobile.MMAudioProducerListenerBridge;
import com.talmezo.mobile.MMAuthor;
import com.talmezo.mobile.MMEditTextAdapter;
import com.talmezo.mobile.MMEditingCommand;
import com.talmezo.mobile.MMEditingCommandsDelegate;
import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MMInteractiveProtocol;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.MMRecognizerConnectionType;
import com.talmezo.mobile.MMServerConnection;
import com.talmezo.mobile.MMSpeechEdit;
import com.talmezo.mobile.MMSpeechEditProtocol;
import com.talmezo.mobile.MMToolbar;
import com.talmezo.mobile.MMWakeWordResult;
import com.talmezo.mobile.MMWebViewAdapter;
import com.talmezo.mobile.MobileHost;
import com.talmezo.mobile.R;

import crc643f46942d9dd1fff9.ViewRenderer_2;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;


import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The altato peers as the C# app uses them: this test plays the app, registering with the Mono
 * stand-in a Java object for each C# object (the "peer"), handing the adapters to the SDK and
 * creating the renderers; what the SDK calls on an adapter reaches the peer through its n_* native.
 */
@RunWith(RobolectricTestRunner.class)
public class XamarinPeersTest {
    /**
     * Used both to start the server in login and to open the connection there, so the SDK talks to
     * that server.
     */
    private static final String BASE = "https://cds-xamarin.example.test/cds";
    /**
     * Every managed type name a test registers a factory for; stop unregisters each one, so no
     * factory outlives its test.
     */
    private static final String[] MANAGED = {"mmMobile.Droid.MMSpeechEditProtocolAdapter", "mmMobile.Droid.MMInteractiveProtocolAdapter",
            "mmMobile.Droid.MMEditingCommandsDelegateAdapter", "mmMobile.Droid.MMAudioProducerProtocolAdapter",
            "mmMobile.Droid.MMEditorRenderer", "mmMobile.Droid.MMEntryRenderer", "mmMobile.Droid.MMWebViewRenderer",
            "mmMobile.Droid.MMToolbarRenderer", "mmMobile.Droid.MMMessageBubbleRenderer"};

    /**
     * Gives MobileHost.speak a fresh directory per test, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The calls a peer got, as "method arg ...". */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Set only by login; stop ends it when a test started one.
     */
    private CdsServer server;
    // the SDK's singletons as other tests leave them, restored afterwards
    private MMSpeechEditProtocol speechEditDelegate;
    private MMInteractiveProtocol interactiveDelegate, assistantCaptureDelegate;
    private MMEditingCommandsDelegate editingCommandsDelegate;
    private MMToolbar toolbar;

    @Before
    public void start() {
        // Granting record-audio on the shadow application lets the recording tests start without a
        // permission prompt.
        MMMobile.initialize(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Saved before any test replaces them; the interactive test also clears mCurrentToolbar
        // and assistantCaptureDelegate, so those are saved too.
        speechEditDelegate = MMSpeechEdit.getInstance().delegate;
        MMInteractive interactive = MMInteractive.getInstance();
        interactiveDelegate = interactive.delegate;
        assistantCaptureDelegate = interactive.assistantCaptureDelegate;
        editingCommandsDelegate = interactive.editingCommandsDelegate;
        toolbar = interactive.mCurrentToolbar;
    }

    @After
    public void stop() {
        // Registering null removes each factory, so a later adapter or renderer gets no peer
        // unless a test registers one again.
        for (String type : MANAGED)
            TypeManager.register(type, null);
        // Clears the recorder system properties so a recording setup does not carry over into the
        // next test.
        System.clearProperty("anymodal.recorder");
        System.clearProperty("anymodal.recorder.mic-1");
        // Null when the test never called login.
        if (server != null)
            server.stop();
        MMSpeechEdit.getInstance().delegate = speechEditDelegate;
        MMInteractive interactive = MMInteractive.getInstance();
        interactive.delegate = interactiveDelegate;
        interactive.assistantCaptureDelegate = assistantCaptureDelegate;
        interactive.editingCommandsDelegate = editingCommandsDelegate;
        interactive.mCurrentToolbar = toolbar;
    }

    /** A peer implementing listener that records each call in heard, then passes it to target (if any). */
    private <T> T recording(Class<T> listener, Object target) {
        // The handler answers equals, hashCode and toString itself, so printing the proxy or
        // putting it in a collection adds nothing to heard.
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener}, (proxy, m, a) -> {
            switch (m.getName()) {
            case "equals": return proxy == a[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return listener.getSimpleName() + " peer";
            default:
                StringBuilder call = new StringBuilder(m.getName());
                // A call without arguments gets a null array, replaced by an empty one, so
                // recordingStarted is recorded as its bare name; a null argument appends as
                // "null".
                for (Object arg : a == null ? new Object[0] : a)
                    call.append(' ').append(arg);
                heard.add(call.toString());
                // With no target every call returns null; with one, the same Method is invoked on
                // it, so the target must implement listener.
                return target == null ? null : m.invoke(target, a);
            }
        }));
    }

    /** The first call starting with prefix, waited for (main looper idled) up to 5 s. */
    private String await(String prefix) throws InterruptedException {
        // Polls every 10 ms for up to 5000 ms, idling the main looper first in each round so
        // events posted to it reach the peer before heard is scanned; returns the earliest
        // matching entry.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : heard)
                if (e.startsWith(prefix))
                    return e;
        }
        // fail throws, so the return after it is never reached; the message lists everything
        // heard.
        fail("the peer heard no " + prefix + " in " + heard);
        return null;
    }

    private MMServerConnection login() throws Exception {
        // Keeps the server in the field so stop can end it even when the test fails.
        server = CdsServer.start(BASE, Path.of("stubs/cds-server.txt"));
        return new MMServerConnection(BASE, "alice", "alice-pw", "home-alice");
    }

    /** How many natives of a peer class Runtime.register bound. */
    private static long bound(Class<?> peerClass) {
        // The fixed counts the tests expect (32, 36, 46, 24) make any native left unbound fail the
        // test.
        return Runtime.entries(peerClass).stream().filter(Runtime.Entry::isBound).count();
    }

    private static void idleWhile(java.util.function.BooleanSupplier recording) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s, while the supplier still reports recording; the
        // final idle delivers what the stop posted.
        for (int i = 0; i < 200 && recording.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speechEditEventsOfADictationReachTheAppsPeer() throws Exception {
        // Each new adapter gets a recording peer with no target, so its calls are only recorded.
        TypeManager.register("mmMobile.Droid.MMSpeechEditProtocolAdapter", (self, args) -> recording(MMSpeechEditProtocol.class, null));
        MMSpeechEditProtocolAdapter adapter = new MMSpeechEditProtocolAdapter();
        // The constructor created the peer through the factory registered just above.
        assertNotNull(TypeManager.peerOf(adapter));
        assertEquals("mmMobile.Droid.MMSpeechEditProtocolAdapter, mmMobile.Droid", Runtime.managedType(MMSpeechEditProtocolAdapter.class));
        // All 32 natives of this adapter are bound; one more or one fewer fails here.
        assertEquals(32, bound(MMSpeechEditProtocolAdapter.class));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        edit.setText("History. Allergies: none.");
        // The cursor sits right after "History.", so the dictated words land between the two
        // sentences, as the text assertion below expects.
        edit.setSelection("History.".length());
        MMServerConnection conn = login();
        MMAuthor author = MMAuthor.getAuthorForFDUser(conn, "alice", "home-alice");
        MMSpeechEdit speechEdit = MMSpeechEdit.getInstance();
        speechEdit.delegate = adapter;
        speechEdit.configure(new MMEditTextAdapter(edit), conn);
        speechEdit.prepareForAuthor(author, "en_US", MMRecognizerConnectionType.mmRecognizerConnectionRemote);
        speechEdit.connectToSpeechServer();
        speechEdit.enableEditingCommands();

        // Supplies two utterances, the dictation first and then the spoken command, under the
        // temporary folder.
        MobileHost.speak(tmp.getRoot(), "the patient is stable", "select previous word");
        speechEdit.startRecording();
        // Waits until the recording ends, at most about 4 s.
        idleWhile(speechEdit::isRecording);

        assertEquals("History. The patient is stable Allergies: none.", edit.getText().toString());
        await("recognizerReady");
        // indexOf gives -1 for a missing entry, so requiring 0 <= started < stopped proves both
        // events arrived, start first.
        int started = heard.indexOf("recordingStarted"), stopped = heard.indexOf("recordingStopped");
        assertTrue(heard.toString(), 0 <= started && started < stopped);
        String command = await("executedEditingCommand");
        // The event carries the command constant and the phrase that triggered it.
        assertEquals("executedEditingCommand " + MMEditingCommand.mmSelectPreviousWords + " select previous word", command);
        // The command was executed while recording, before the stop event.
        assertTrue(heard.indexOf(command) < stopped);

        // the two wakeWordResult natives reach the overload of their own signature, with null too
        heard.clear();
        MMWakeWordResult wake = new MMWakeWordResult("hello");
        adapter.wakeWordResult(wake);
        adapter.wakeWordResult((String) null);
        adapter.wakeWordResult((MMWakeWordResult) null);
        adapter.grammarResult(null, "grammar", "{}");
        // The list form also proves nothing else was heard; both null overloads record the same
        // "wakeWordResult null".
        assertEquals(List.of("wakeWordResult " + wake, "wakeWordResult null", "wakeWordResult null", "grammarResult null grammar {}"), heard);

        // an adapter whose C# object is missing: the call is not dropped
        TypeManager.register("mmMobile.Droid.MMSpeechEditProtocolAdapter", null);
        // No factory is registered any more, so this adapter has no peer.
        MMSpeechEditProtocolAdapter orphan = new MMSpeechEditProtocolAdapter();
        assertNull(TypeManager.peerOf(orphan));
        try {
            // The call must throw rather than vanish, and its message names the managed type.
            orphan.recordingStarted();
            fail("a call without a peer was dropped");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("mmMobile.Droid.MMSpeechEditProtocolAdapter"));
        }
    }

    @Test
    public void interactiveEventsAndSpokenEditingCommandsReachTheAppsPeers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        edit.setText("History. Allergies: none known.");
        edit.setSelection("History.".length());
        MMEditTextAdapter editor = new MMEditTextAdapter(edit);
        // the app's C# objects: one hears the interactive events, one runs the commands on the editor
        TypeManager.register("mmMobile.Droid.MMInteractiveProtocolAdapter", (self, args) -> recording(MMInteractiveProtocol.class, null));
        // With the editor as target, each command is recorded and also carried out on the
        // EditText.
        TypeManager.register("mmMobile.Droid.MMEditingCommandsDelegateAdapter", (self, args) -> recording(MMEditingCommandsDelegate.class, editor));

        MMServerConnection conn = login();
        MMAuthor author = MMAuthor.getAuthorForFDUser(conn, "alice", "home-alice");
        MMInteractive interactive = MMInteractive.getInstance();
        // Cleared so no toolbar or capture delegate left by another test receives the session;
        // stop restores both.
        interactive.mCurrentToolbar = null;
        interactive.assistantCaptureDelegate = null;
        interactive.configure(conn);
        // The adapter's peer is created here by the factory registered above.
        interactive.delegate = new MMInteractiveProtocolAdapter();
        interactive.prepareSessionForAuthor(author, "en_US", MMRecognizerConnectionType.mmRecognizerConnectionRemote);
        interactive.connect();
        interactive.enableEditingCommandsWithContextProvider(editor);
        interactive.editingCommandsDelegate = new MMEditingCommandsDelegateAdapter();
        // 36 and 46 natives bound for the two adapters.
        assertEquals(List.of(36L, 46L), List.of(bound(MMInteractiveProtocolAdapter.class), bound(MMEditingCommandsDelegateAdapter.class)));

        // The spoken "two" must reach the peer as the count 2.
        MobileHost.speak(tmp.getRoot(), "the patient is stable", "delete next two words");
        interactive.startRecording();
        idleWhile(interactive::isRecording);

        await("connectingToRecognizer");
        await("recognizerReady");
        // (text, error, audio tag: whatever tag MMSpeechEdit left, if another test used it)
        assertTrue(await("dictationResult").startsWith("dictationResult the patient is stable null "));
        assertEquals("deleteNextWords 2", await("deleteNextWords"));
        // The executed event carries the command constant and the phrase that triggered it.
        assertEquals("executedEditingCommand " + MMEditingCommand.mmDeleteNextWords + " delete next two words", await("executedEditingCommand"));
        await("recordingStopped");
        // the peer carried the command out on the editor
        assertEquals("History. known.", edit.getText().toString());
        // Ending the connection must produce the disconnecting event awaited next.
        interactive.terminateConnection();
        await("disconnectingFromRecognizer");
    }

    @Test
    public void audioRelayProducerEventsReachTheAppsPeer() throws Exception {
        // The producer's listener peer only records the calls.
        TypeManager.register("mmMobile.Droid.MMAudioProducerProtocolAdapter", (self, args) -> recording(MMAudioProducerListener.class, null));
        // The finally block stops the relay even when an assertion fails.
        Relay relay = Relay.start("relay-xamarin.example.test:8443");
        try {
            AudioProducer producer = AudioProducer.construct();
            // The bridge hands the producer's listener events to the adapter, which passes them to
            // its peer.
            producer.addAudioProducerListener(new MMAudioProducerListenerBridge(new MMAudioProducerProtocolAdapter()));
            assertEquals(24, bound(MMAudioProducerProtocolAdapter.class));
            producer.connect("relay-xamarin.example.test", 8443, "", "", "phone-7", "mic-1", "", "");
            producer.updateAudioProducerInfo("phone-7", "Ward phone", "letter", "mic-1,mic-2");
            AudioConsumer consumer = AudioConsumer.construct();
            consumer.connectToAudioRelayServer("wss://relay-xamarin.example.test:8443/relay", "dr.smith", "", 0, 0, "desk-1");
            // Producer and consumer pair with the same secret, which the relay accepts as unique.
            producer.requestAuthorIdForInitialPairing("4711");
            consumer.sendSecretForInitialPairing("4711");
            assertEquals(Relay.AUDIO_CONSUMER_ACCEPTED, consumer.isLastSentSecretUnique("4711"));

            // Registration reports the consumer's device id as given in its connect call.
            assertEquals("registerAudioConsumer desk-1", await("registerAudioConsumer"));
            await("ntpStatusChange NTP_AVAILABLE");
            consumer.selectRecordingDevice("mic-2");
            // A device the consumer selects reaches the producer's peer as a selection request.
            assertEquals("recordingDeviceSelectionRequest mic-2", await("recordingDeviceSelectionRequest"));
            consumer.sendCustomMessage("{\"to\":\"phone\"}");
            assertEquals("customMessageReceived {\"to\":\"phone\"}", await("customMessageReceived"));
            producer.requestConfiguration("dictation");
            consumer.respondToConfigurationRequest("{\"language\":\"en-US\"}");
            // The consumer's answer to the producer's request reaches the peer unchanged.
            assertEquals("responseToConfigurationRequest {\"language\":\"en-US\"}", await("responseToConfigurationRequest"));
            producer.disconnect();
            // Disconnecting the producer unregisters the same consumer id.
            assertEquals("unregisterAudioConsumer desk-1", await("unregisterAudioConsumer"));
        } finally {
            relay.stop();
        }
    }

    @Test
    public void renderersConstructMeasureAndLayOutTheControlsTheirPeersHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's renderers: each builds its native control and hosts it in the renderer
        BiFunction<Object, View, Object> host = (renderer, control) -> {
            ((ViewRenderer_2) renderer).setNativeControl(control);
            // Returning the control lets the toolbar and bubble factories use the view itself as
            // the peer.
            return control;
        };
        TypeManager.register("mmMobile.Droid.MMEditorRenderer", (self, args) -> {
            EditText text = new EditText((Context) args[0]);
            host.apply(self, text);
            // For editors the peer is an adapter over the hosted EditText, not a View, so the
            // identity check below skips it.
            return new MMEditTextAdapter(text);
        });
        TypeManager.register("mmMobile.Droid.MMEntryRenderer", (self, args) -> {
            EditText text = new EditText((Context) args[0]);
            // Single-line input is all that sets the entry's control apart from the editor's.
            text.setSingleLine(true);
            host.apply(self, text);
            return new MMEditTextAdapter(text);
        });
        TypeManager.register("mmMobile.Droid.MMWebViewRenderer", (self, args) -> {
            WebView web = new WebView((Context) args[0]);
            host.apply(self, web);
            try {
                return new MMWebViewAdapter(web);
            } catch (com.talmezo.mobile.MMException e) {
                // The checked MMException is rethrown as an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
        });
        // The inflated layout is both the hosted control and the peer, so the later assertSame
        // holds for it.
        TypeManager.register("mmMobile.Droid.MMToolbarRenderer",
                (self, args) -> host.apply(self, LayoutInflater.from((Context) args[0]).inflate(R.layout.mm_toolbar, null)));
        TypeManager.register("mmMobile.Droid.MMMessageBubbleRenderer",
                (self, args) -> host.apply(self, LayoutInflater.from((Context) args[0]).inflate(R.layout.mm_bubble, null)));

        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // Three constructors for each of five renderers, in the order of controls, so i / 3 picks
        // the expected control type; e.g. i = 7 is the second web view renderer, and 7 / 3 = 2
        // gives WebView.
        List<ViewRenderer_2> renderers = List.of(new MMEditorRenderer(activity), new MMEditorRenderer(activity, attrs), new MMEditorRenderer(activity, attrs, 0),
                new MMEntryRenderer(activity), new MMEntryRenderer(activity, attrs), new MMEntryRenderer(activity, attrs, 0),
                new MMWebViewRenderer(activity), new MMWebViewRenderer(activity, attrs), new MMWebViewRenderer(activity, attrs, 0),
                new MMToolbarRenderer(activity), new MMToolbarRenderer(activity, attrs), new MMToolbarRenderer(activity, attrs, 0),
                new MMMessageBubbleRenderer(activity), new MMMessageBubbleRenderer(activity, attrs), new MMMessageBubbleRenderer(activity, attrs, 0));
        // The bubble's control is checked only as a ViewGroup.
        List<Class<? extends View>> controls = List.of(EditText.class, EditText.class, WebView.class, MMToolbar.class, ViewGroup.class);
        for (int i = 0; i < renderers.size(); i++) {
            ViewRenderer_2 renderer = renderers.get(i);
            assertNotNull(Runtime.managedType(renderer.getClass()));
            // The renderers have no natives bound.
            assertTrue(Runtime.entries(renderer.getClass()).isEmpty());
            // The only child is the control the factory passed to setNativeControl.
            assertEquals(1, renderer.getChildCount());
            View control = renderer.getChildAt(0);
            assertTrue(renderer.getClass() + " hosts " + control, controls.get(i / 3).isInstance(control));
            Object peer = TypeManager.peerOf(renderer);
            assertNotNull(peer);
            // Only the toolbar and bubble peers are Views, and those must be the hosted control
            // itself.
            if (peer instanceof View)
                assertSame(control, peer);

            // Exact 480 by 120 specs with a frame at 0,0 to 480,120; renderer and control must
            // both measure 480 by 120.
            renderer.measureAndLayout(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), 0, 0, 480, 120);
            assertEquals(renderer.getClass().getSimpleName() + " " + i, Arrays.asList(480, 120, 480, 120), Arrays.asList(renderer.getMeasuredWidth(), renderer.getMeasuredHeight(),
                    control.getMeasuredWidth(), control.getMeasuredHeight()));
            // (Robolectric's WebView keeps no frame: its setFrame goes to a provider that has none)
            if (!(control instanceof WebView))
                assertEquals(Arrays.asList(0, 0, 480, 120), Arrays.asList(control.getLeft(), control.getTop(), control.getRight(), control.getBottom()));
        }
        // the toolbar's record button and the bubble's message are laid out inside their renderer
        assertNotNull(renderers.get(9).findViewById(R.id.mm_toolbar_record_button));
        // Index 12 is the first bubble renderer (4 * 3), as index 9 is the first toolbar renderer;
        // the bubble's message uses the mm_toolbar_message id.
        TextView message = renderers.get(12).findViewById(R.id.mm_toolbar_message);
        // The message got a positive width no wider than the 480-pixel renderer.
        assertTrue(message.getWidth() > 0 && message.getWidth() <= 480);

        // a renderer the app has no C# renderer for is a plain, empty view group
        TypeManager.register("mmMobile.Droid.MMEntryRenderer", null);
        // With the factory removed, the renderer gets no peer and no child.
        MMEntryRenderer plain = new MMEntryRenderer(activity, attrs);
        assertNull(TypeManager.peerOf(plain));
        assertEquals(0, plain.getChildCount());
        // Even without a control it measures and lays out like any view group: 200 wide.
        plain.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        plain.layout(0, 0, 200, 50);
        assertEquals(200, plain.getWidth());
        // In the activity's own hierarchy, the idle runs a layout pass that gives the first editor
        // renderer's EditText a positive width.
        activity.setContentView(renderers.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(renderers.get(0).getChildAt(0).getWidth() > 0);
    }
}
