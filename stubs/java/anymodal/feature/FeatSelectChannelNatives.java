/* Stand-in engine (not product code): FeatSelectChannel, stores the selected channels, the merge flag and the channel mapping; dims and rate of the input; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.feature.FeatSelectChannel;
import com.jalmevan.xcalibur.feature.Feature;

import java.util.Map;
import java.util.TreeMap;

/**
 * Parameters: "channelIds" (int[], null for all channels of the source), "merge", "channelMap"
 * (from channel to channel, set by map) and "channelN", the number of output channels: the number
 * selected (1 when merged, -1 for all), set by resize to the highest mapped target + 1.
 */
public final class FeatSelectChannelNatives {
    private FeatSelectChannelNatives() {
    }

    private static long select(Feature sourceFeat, int[] channelIds, boolean merge) {
        if (sourceFeat == null)
            throw new IllegalArgumentException("FeatSelectChannel: no source feature");
        if (channelIds != null)
            for (int c : channelIds)
                if (c < 0)
                    throw new IllegalArgumentException("FeatSelectChannel: negative channel id " + c);
        Node in = Handles.get(sourceFeat);
        Node n = new Node(FeatSelectChannel.class, new Node[] { in }, in.dimN, in.fps, Node.unsupported("FeatSelectChannel"));
        n.params.put("channelIds", (channelIds == null) ? null : channelIds.clone());
        n.params.put("merge", merge);
        n.params.put("channelMap", new TreeMap<Integer, Integer>());
        n.params.put("channelN", (channelIds == null) ? -1 : merge ? 1 : channelIds.length);
        return Handles.add(n);
    }

    static long FeatSelectChannel_(Feature sourceFeat, int[] channelsN, boolean mergeFlag) {
        return select(sourceFeat, channelsN, mergeFlag);
    }

    static long FeatSelectChannel_(Feature sourceFeat) {
        return select(sourceFeat, null, false);
    }

    static long FeatSelectChannel_(Feature sourceFeat, int channelId) {
        return select(sourceFeat, new int[] { channelId }, false);
    }

    static long FeatSelectChannel_(ObjectInputStream in) {
        throw new UnsupportedOperationException(
                "FeatSelectChannel: the stand-in engine defines no serialized form, so it cannot be read from a stream");
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, Integer> channelMap(Node n) {
        return (Map<Integer, Integer>) n.params.get("channelMap");
    }

    static void map(FeatSelectChannel self, int fromChannelN, int toChannelN) {
        if (fromChannelN < 0 || toChannelN < 0)
            throw new IllegalArgumentException("FeatSelectChannel.map: negative channel " + Math.min(fromChannelN, toChannelN));
        channelMap(Handles.get(self)).put(fromChannelN, toChannelN);
    }

    static void resize(FeatSelectChannel self) {
        Node n = Handles.get(self);
        Map<Integer, Integer> m = channelMap(n);
        if (!m.isEmpty())
            n.params.put("channelN", m.values().stream().mapToInt(Integer::intValue).max().getAsInt() + 1);
    }

    static boolean nextFrame(FeatSelectChannel self) {
        return FeatureNatives.nextFrame(self);
    }
}
