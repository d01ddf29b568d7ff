/*
 * Attaches a device handler to a capture recorder and presses named buttons through Device. It
 * checks that the presses start and stop recording, rewind, insert, play and conclude. It also
 * covers the display value, the enabled flag and the names reported to a button listener. The
 * samples, WAV files and microphone come from the CaptureRecorderTest helpers.
 */
package com.talmezo.cds.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import anymodal.capture.Device;
import anymodal.capture.ICaptureRecorderNatives;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeviceHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void noMicrophone() {
        System.clearProperty("anymodal.recorder");
    }

    public static class Buttons implements IDeviceListener {
        final List<String> seen = new ArrayList<>();

        public void buttonPressed(String button) {
            seen.add(button);
        }
    }

    /** The device's buttons drive recording through the device handler. */
    @Test
    public void buttonsDriveRecording() throws Exception {
        short[] a = CaptureRecorderTest.samples(800, 37, 0);  // 100 ms
        short[] b = CaptureRecorderTest.samples(400, 53, 7);  // 50 ms
        File es = new File(tmp.getRoot(), "dictation.es");
        ICaptureRecorder r = ICaptureRecorderNatives.open(es.getPath(), null);
        IDeviceHandler d = Device.attach(r);
        Buttons buttons = new Buttons();
        d.addDeviceListener(buttons);
        assertTrue(d.isEnabled());

        CaptureRecorderTest.microphone(CaptureRecorderTest.wav(tmp, "a.wav", a));
        // The first RECORD press starts a recording from a.wav; the later lower-case "record"
        // stops it, so the button names are matched without regard to case.
        Device.press("RECORD");
        assertEquals(ICaptureRecorder.RecorderState.RECORDING.intValue(), r.getState());
        // updateStatus pushes the recorder state to the device display.
        d.updateStatus();
        assertEquals(ICaptureRecorder.RecorderState.RECORDING.intValue(), Device.display());
        Device.press("record");
        assertEquals(ICaptureRecorder.RecorderState.IDLE.intValue(), r.getState());

        Device.press("REWIND");
        assertEquals(0, r.getCurrentPos());
        CaptureRecorderTest.microphone(CaptureRecorderTest.wav(tmp, "b.wav", b));
        // The first INSERT starts an insert of b at 0 and the second stops it, leaving the cursor
        // at 50 ms.
        Device.press("INSERT");
        Device.press("INSERT");
        assertEquals(50, r.getCurrentPos());
        // Playback starts from the cursor at 50 ms; b fills 0 to 50 ms, so what plays is exactly
        // a.
        Device.press("PLAY");
        assertArrayEquals(a, ICaptureRecorderNatives.played(r));
        Device.press("STOP");

        // While disabled, setDisplayState returns false, yet the display shows 7, and a RECORD
        // press leaves the recorder IDLE.
        d.setEnabled(false);
        assertFalse(d.isEnabled());
        assertFalse(d.setDisplayState(7));
        Device.press("RECORD");                      // microphone off: ignored
        assertEquals(ICaptureRecorder.RecorderState.IDLE.intValue(), r.getState());
        assertEquals(7, Device.display());
        d.setEnabled(true, 1);
        assertTrue(d.setDisplayState(5));
        // reset returns the display to 0.
        d.reset();
        assertEquals(0, Device.display());

        // EOL concludes the recording, and the file holds b followed by a.
        Device.press("EOL");
        assertEquals(ICaptureRecorder.RecorderState.INACTIVE.intValue(), r.getState());
        assertArrayEquals(CaptureRecorderTest.concat(b, a), CaptureRecorderTest.editStream(tmp, es));
        // Nine presses give eight entries, all upper case, with two RECORD; so one of the three
        // RECORD presses is not reported.
        assertEquals(Arrays.asList("RECORD", "RECORD", "REWIND", "INSERT", "INSERT", "PLAY", "STOP", "EOL"), buttons.seen);
    }
}
