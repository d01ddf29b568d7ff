/* Stand-in engine (not product code): RnnEmbedding, its feature, network and properties; computing an embedding needs the network, which the stand-in does not evaluate. */
package anymodal.connect;

import anymodal.Handles;
import com.jalmevan.xcalibur.connect.Rnn;
import com.jalmevan.xcalibur.connect.RnnEmbedding;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.tools.AcousticEmbedding;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.audio.ISampleStream;

public final class RnnEmbeddingNatives {
    /** The state: what the embedding was built from, and the stream it was reset on. */
    static final class Embedder {
        final Feature feature;
        final Object rnn;
        final Properties properties;
        ISampleStream stream;

        Embedder(Feature feature, Object rnn, Properties properties) {
            this.feature = feature;
            this.rnn = rnn;
            this.properties = properties;
        }
    }

    private RnnEmbeddingNatives() {
    }

    static long RnnEmbedding_(Feature feature, Rnn rnn, Properties properties) {
        return Handles.add(new Embedder(feature, Handles.get(rnn), properties));
    }

    static Feature getFeature(RnnEmbedding self) {
        return Handles.<Embedder>get(self).feature;
    }

    static Properties getProperties(RnnEmbedding self) {
        return Handles.<Embedder>get(self).properties;
    }

    static Rnn getRnn(RnnEmbedding self) {
        return Handles.wrap(Rnn.class, Handles.<Embedder>get(self).rnn);
    }

    static void reset(RnnEmbedding self, ISampleStream stream) {
        Handles.<Embedder>get(self).stream = stream;
    }

    static AcousticEmbedding.Embedding compute(RnnEmbedding self, long offset, long length) {
        throw new UnsupportedOperationException("the stand-in engine does not evaluate the embedding network");
    }

    static String toString(RnnEmbedding self) {
        Embedder e = Handles.get(self);
        return "RnnEmbedding over " + e.feature + (e.stream == null ? "" : ", reset on a stream");
    }
}
