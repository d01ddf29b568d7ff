/* Stand-in engine (not product code): SpeexInputStream2SampleStream; no Speex decoder is served here. */
package anymodal.audio;

import com.jalmevan.xcalibur.base.IInputStream;

public final class SpeexInputStream2SampleStreamNatives {
    private SpeexInputStream2SampleStreamNatives() {
    }

    static long SpeexInputStream2SampleStream_(IInputStream in) {
        throw new UnsupportedOperationException("the stand-in engine cannot decode Speex");
    }
}
