/*
 * Stand-in engine (not product code): the dictation device (a hand-held microphone with buttons and
 * a display), driven by calls: attach(recorder) connects a device whose buttons drive that
 * recorder and gives its IDeviceHandler; press(button) presses a button of the device connected
 * last. Buttons: RECORD starts an OVERWRITE recording or, while recording, stops it; INSERT
 * starts an INSERT recording or stops one; STOP stops recording and playback; PLAY starts playback
 * at speed 1; REWIND and FORWARD move the position 1 s back or on; EOL (end of letter) concludes
 * the recording. A disabled device (setEnabled(false), the microphone off) ignores its buttons.
 * Each press goes to the device listeners as buttonPressed(String button), after the recorder
 * action. setEnabled(b, i) also stores i; setDisplayState stores the display state (shown only
 * on an enabled device: the result); updateStatus shows the recorder's state (ICaptureRecorder's
 * RecorderState codes) on the display; reset stops the recorder and clears the display.
 */
package anymodal.capture;

import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.capture.ICaptureRecorder;
import com.talmezo.cds.capture.IDeviceHandler;

import anymodal.Handles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Device {
    public static final String RECORD = "RECORD", INSERT = "INSERT", STOP = "STOP", PLAY = "PLAY",
            REWIND = "REWIND", FORWARD = "FORWARD", EOL = "EOL";

    private static Device connected_;

    final ICaptureRecorderNatives.Recorder recorder;
    boolean enabled = true;
    int enabledFlags;
    int display;
    final List<JavaEventBridge> bridges = new ArrayList<>();

    Device(ICaptureRecorderNatives.Recorder recorder) {
        this.recorder = recorder;
    }

    /** Connects a device driving recorder; gives its handler. */
    public static synchronized IDeviceHandler attach(ICaptureRecorder recorder) {
        connected_ = new Device(ICaptureRecorderNatives.state(recorder));
        return Handles.wrap(IDeviceHandler.class, connected_);
    }

    /** Presses a button (case-insensitive) of the device connected last. */
    public static void press(String button) throws IOException {
        Device d;
        synchronized (Device.class) {
            d = connected_;
        }
        if (d == null)
            throw new IllegalStateException("no dictation device connected (anymodal.capture.Device.attach)");
        d.pressed(button.toUpperCase(Locale.ROOT));
    }

    /** The display state of the device connected last. */
    public static synchronized int display() {
        return (connected_ == null) ? 0 : connected_.display;
    }

    /** Whether the device connected last is enabled. */
    public static synchronized boolean enabled() {
        return connected_ != null && connected_.enabled;
    }

    void pressed(String button) throws IOException {
        ICaptureRecorderNatives.Recorder r = recorder;
        synchronized (this) {
            if (!enabled)
                return;
        }
        switch (button) {
        case RECORD:
        case INSERT:
            if (r.state == ICaptureRecorderNatives.RECORDING)
                r.stop();
            else
                r.start(RECORD.equals(button) ? 0 : 1);
            break;
        case STOP:
            r.stop();
            r.stopPlay();
            break;
        case PLAY:
            r.play(1f);
            break;
        case REWIND:
            r.move(-1f);
            break;
        case FORWARD:
            r.move(1f);
            break;
        case EOL:
            r.conclude();
            break;
        default:
            throw new IllegalArgumentException("no button " + button + " on the dictation device");
        }
        fire("buttonPressed", button);
    }

    void fire(String event, Object... args) {
        List<JavaEventBridge> bs;
        synchronized (this) {
            bs = new ArrayList<>(bridges);
        }
        for (JavaEventBridge b : bs) {
            try {
                b.fire(event, args);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }
    }
}
