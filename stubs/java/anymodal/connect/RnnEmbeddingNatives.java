/*
 * Stand-in engine (not product code): RnnEmbedding, its feature, network and properties; computing
 * an embedding needs the network, which the stand-in does not evaluate. No product code saves one:
 * saveObject(embedding, out) writes the form RnnEmbedding_(ObjectInputStream) reads: "RNNE", the
 * properties (int count, -1 for none, then UTF key and value each), and the feature's dimension
 * and frame rate (boolean, int, float). The stand-in saves no feature graph and no network: an
 * embedding read back has a FeatFeatureVector of that dimension and rate as its feature, and no Rnn.
 */
package anymodal.connect;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.connect.Rnn;
import com.jalmevan.xcalibur.connect.RnnEmbedding;
import com.jalmevan.xcalibur.feature.FeatFeatureVector;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.tools.AcousticEmbedding;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.audio.ISampleStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class RnnEmbeddingNatives {
    private static final String SAVED = "RNNE";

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

    static long RnnEmbedding_(ObjectInputStream inputStream) throws IOException {
        DataInputStream in = Handles.get(inputStream);
        byte[] magic = new byte[SAVED.length()];
        in.readFully(magic);
        if (!SAVED.equals(new String(magic, StandardCharsets.US_ASCII)))
            throw new IOException("not a saved RnnEmbedding");
        Properties properties = null;
        int n = in.readInt();
        if (n >= 0)
            properties = new Properties();
        for (; n > 0; n--)
            properties.setProperty(in.readUTF(), in.readUTF());
        Feature feature = in.readBoolean() ? new FeatFeatureVector(in.readInt(), in.readFloat()) : null;
        return Handles.add(new Embedder(feature, null, properties));
    }

    /** Writes embedding in the form RnnEmbedding_(ObjectInputStream) reads. */
    public static void saveObject(RnnEmbedding embedding, ObjectOutputStream out) throws IOException {
        Embedder e = Handles.get(embedding);
        DataOutputStream o = Handles.get(out);
        o.writeBytes(SAVED);
        Map<String, String> properties = Handles.get(e.properties);
        o.writeInt((properties == null) ? -1 : properties.size());
        if (properties != null)
            for (Map.Entry<String, String> p : properties.entrySet()) {
                o.writeUTF(p.getKey());
                o.writeUTF(p.getValue());
            }
        o.writeBoolean(e.feature != null);
        if (e.feature != null) {
            o.writeInt(e.feature.getDimN());
            o.writeFloat(e.feature.getFramesPerSecond());
        }
        o.flush();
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
