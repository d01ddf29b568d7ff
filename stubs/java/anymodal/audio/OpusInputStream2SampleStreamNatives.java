/* Stand-in engine (not product code): OpusInputStream2SampleStream; no Opus decoder is served here. */
package anymodal.audio;

import com.jalmevan.xcalibur.audio.OpusInputStream2SampleStream;
import com.jalmevan.xcalibur.base.IInputStream;

public final class OpusInputStream2SampleStreamNatives {
    private OpusInputStream2SampleStreamNatives() {
    }

    static OpusInputStream2SampleStream construct(IInputStream in) {
        throw new UnsupportedOperationException("the stand-in engine cannot decode Opus");
    }
}
