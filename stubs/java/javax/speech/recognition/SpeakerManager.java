/* Stand-in for the JSAPI 1.0 API (not product code): manages speaker profiles. */
package javax.speech.recognition;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.speech.VendorDataException;

public interface SpeakerManager {
    void deleteSpeaker(SpeakerProfile speaker);

    Component getControlComponent();

    SpeakerProfile getCurrentSpeaker();

    void setCurrentSpeaker(SpeakerProfile speaker);

    SpeakerProfile[] listKnownSpeakers();

    SpeakerProfile newSpeakerProfile(SpeakerProfile profile);

    SpeakerProfile readVendorSpeakerProfile(InputStream input)
            throws IOException, VendorDataException;

    void writeVendorSpeakerProfile(OutputStream output, SpeakerProfile speaker)
            throws IOException;

    void revertCurrentSpeaker();

    void saveCurrentSpeakerProfile();
}
