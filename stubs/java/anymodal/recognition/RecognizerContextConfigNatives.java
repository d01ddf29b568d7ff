/*
 * Stand-in engine (not product code): RecognizerContextConfig, its decoder parameters by name (a
 * LinkedHashMap of Float, Integer, Boolean, float[] and String[] values). A new config holds the
 * defaults its class documents (dictWeight 1, lmWeight 20, fsmCacheN 50, cleanUpN 0, nBestLattice
 * false, revivalFrameN and the timeouts -1) and speedVsAccuracy 0.5 (JSAPI's default); other values
 * read as 0, false or null until set.
 * A scalar getter matching a *Range setter (getBeamWidth for setBeamWidthRange, ...) reads the range
 * at the current speedVsAccuracy s, clamped to [0, 1]: the range's values stand at evenly spaced
 * points of 0..1, the first at 0 and the last at 1, and the value at s is interpolated linearly
 * between its two neighbours (an int getter rounds it); a range never set reads 0.
 * setAutoPunctPenalty(v) sets autoPunctPenaltyRange to {v}.
 * saveObject writes, through the stream's DataOutputStream: "RecognizerContextConfig", the number
 * of values, then per value its name, a type letter (F float, I int, Z boolean, R float[], S String[])
 * and the value (arrays as their length and elements); the (ObjectInputStream) factory reads it back.
 */
package anymodal.recognition;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.recognition.RecognizerContextConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RecognizerContextConfigNatives {
    private static final String MAGIC = "RecognizerContextConfig";

    private RecognizerContextConfigNatives() {
    }

    static long RecognizerContextConfig_() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("speedVsAccuracy", 0.5f);
        values.put("dictWeight", 1f);
        values.put("lmWeight", 20f);
        values.put("fsmCacheN", 50);
        values.put("cleanUpN", 0);
        values.put("nBestLattice", false);
        for (String name : new String[] {"revivalFrameN", "incompleteTimeout", "completeTimeout", "finalTimeout"})
            values.put(name, -1);
        return Handles.add(values);
    }

    static long RecognizerContextConfig_(ObjectInputStream is) throws IOException {
        DataInputStream in = Handles.get(is);
        if (!in.readUTF().equals(MAGIC))
            throw new IOException("not a saved RecognizerContextConfig");
        Map<String, Object> values = new LinkedHashMap<>();
        for (int n = in.readInt(); n > 0; n--) {
            String name = in.readUTF();
            char type = in.readChar();
            if (type == 'F')
                values.put(name, in.readFloat());
            else if (type == 'I')
                values.put(name, in.readInt());
            else if (type == 'Z')
                values.put(name, in.readBoolean());
            else if (type == 'R') {
                float[] r = new float[in.readInt()];
                for (int i = 0; i < r.length; i++)
                    r[i] = in.readFloat();
                values.put(name, r);
            } else if (type == 'S') {
                String[] s = new String[in.readInt()];
                for (int i = 0; i < s.length; i++)
                    s[i] = in.readUTF();
                values.put(name, s);
            } else
                throw new IOException("unknown type " + type + " of RecognizerContextConfig value " + name);
        }
        return Handles.add(values);
    }

    static void saveObject(RecognizerContextConfig self, ObjectOutputStream os) throws IOException {
        DataOutputStream out = Handles.get(os);
        Map<String, Object> values = Handles.get(self);
        out.writeUTF(MAGIC);
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey());
            Object v = e.getValue();
            if (v instanceof Float) {
                out.writeChar('F');
                out.writeFloat((Float) v);
            } else if (v instanceof Integer) {
                out.writeChar('I');
                out.writeInt((Integer) v);
            } else if (v instanceof Boolean) {
                out.writeChar('Z');
                out.writeBoolean((Boolean) v);
            } else if (v instanceof float[]) {
                out.writeChar('R');
                out.writeInt(((float[]) v).length);
                for (float f : (float[]) v)
                    out.writeFloat(f);
            } else {
                out.writeChar('S');
                out.writeInt(((String[]) v).length);
                for (String s : (String[]) v)
                    out.writeUTF(s);
            }
        }
        out.flush();
    }

    private static void set(RecognizerContextConfig self, String name, Object value) {
        Handles.<Map<String, Object>>get(self).put(name, value);
    }

    private static Object get(RecognizerContextConfig self, String name, Object unset) {
        return Handles.<Map<String, Object>>get(self).getOrDefault(name, unset);
    }

    private static float f(RecognizerContextConfig self, String name) {
        return ((Number) get(self, name, 0f)).floatValue();
    }

    private static int i(RecognizerContextConfig self, String name) {
        return ((Number) get(self, name, 0)).intValue();
    }

    private static boolean z(RecognizerContextConfig self, String name) {
        return (Boolean) get(self, name, false);
    }

    /** The value of range name at the current speedVsAccuracy (see the comment at the top). */
    private static float atSpeed(RecognizerContextConfig self, String name) {
        float[] r = (float[]) get(self, name, null);
        if (r == null || r.length == 0)
            return 0;
        float p = Math.max(0, Math.min(1, f(self, "speedVsAccuracy"))) * (r.length - 1);
        int k = (int) p;
        return (k >= r.length - 1) ? r[r.length - 1] : r[k] + (p - k) * (r[k + 1] - r[k]);
    }

    static void setDictWeight(RecognizerContextConfig self, float v) { set(self, "dictWeight", v); }
    static void setLmWeight(RecognizerContextConfig self, float v) { set(self, "lmWeight", v); }
    static void setSpeedVsAccuracy(RecognizerContextConfig self, float v) { set(self, "speedVsAccuracy", v); }
    static void setLmPenalty(RecognizerContextConfig self, float v) { set(self, "lmPenalty", v); }
    static void setLookAheadN(RecognizerContextConfig self, int v) { set(self, "lookAheadN", v); }
    static void setFillerCost(RecognizerContextConfig self, float v) { set(self, "fillerCost", v); }
    static void setFsmCacheN(RecognizerContextConfig self, int v) { set(self, "fsmCacheN", v); }
    static void setCleanUpN(RecognizerContextConfig self, int v) { set(self, "cleanUpN", v); }
    static void setNBestLattice(RecognizerContextConfig self, boolean v) { set(self, "nBestLattice", v); }
    static void setLatticeBeamWidth(RecognizerContextConfig self, float v) { set(self, "latticeBeamWidth", v); }
    static void setCnfNetScale(RecognizerContextConfig self, float v) { set(self, "cnfNetScale", v); }
    static void setAcousticScoreFactor(RecognizerContextConfig self, float v) { set(self, "acousticScoreFactor", v); }
    static void setAcousticScorePenalty(RecognizerContextConfig self, float v) { set(self, "acousticScorePenalty", v); }
    static void setActiveDecoderBeamWidth(RecognizerContextConfig self, float v) { set(self, "activeDecoderBeamWidth", v); }
    static void setPassiveDecoderBeamWidth(RecognizerContextConfig self, float v) { set(self, "passiveDecoderBeamWidth", v); }
    static void setRevivalFrameN(RecognizerContextConfig self, int v) { set(self, "revivalFrameN", v); }
    static void setIncompleteTimeout(RecognizerContextConfig self, int v) { set(self, "incompleteTimeout", v); }
    static void setCompleteTimeout(RecognizerContextConfig self, int v) { set(self, "completeTimeout", v); }
    static void setFinalTimeout(RecognizerContextConfig self, int v) { set(self, "finalTimeout", v); }
    static void setActiveTrellisNodeCapacity(RecognizerContextConfig self, int v) { set(self, "activeTrellisNodeCapacity", v); }
    static void setBeamWidthRange(RecognizerContextConfig self, float[] v) { set(self, "beamWidthRange", v.clone()); }
    static void setWordBeamWidthRange(RecognizerContextConfig self, float[] v) { set(self, "wordBeamWidthRange", v.clone()); }
    static void setHeapBeamWidthRange(RecognizerContextConfig self, float[] v) { set(self, "heapBeamWidthRange", v.clone()); }
    static void setHeapTopNRange(RecognizerContextConfig self, float[] v) { set(self, "heapTopNRange", v.clone()); }
    static void setExpandSkipNRange(RecognizerContextConfig self, float[] v) { set(self, "expandSkipNRange", v.clone()); }
    static void setExpandSkipTopNRange(RecognizerContextConfig self, float[] v) { set(self, "expandSkipTopNRange", v.clone()); }
    static void setTopNRange(RecognizerContextConfig self, float[] v) { set(self, "topNRange", v.clone()); }
    static void setGlobalTopNRange(RecognizerContextConfig self, float[] v) { set(self, "globalTopNRange", v.clone()); }
    static void setGlobalMinTopNRange(RecognizerContextConfig self, float[] v) { set(self, "globalMinTopNRange", v.clone()); }
    static void setFastMatchWeightRange(RecognizerContextConfig self, float[] v) { set(self, "fastMatchWeightRange", v.clone()); }
    static void setAutoPunctPenalty(RecognizerContextConfig self, float v) { set(self, "autoPunctPenaltyRange", new float[] {v}); }
    static void setAutoPunctPenaltyRange(RecognizerContextConfig self, float[] v) { set(self, "autoPunctPenaltyRange", v.clone()); }
    static void setAutoPunctBeamWidthRange(RecognizerContextConfig self, float[] v) { set(self, "autoPunctBeamWidthRange", v.clone()); }
    static void setAutoPunctLevel(RecognizerContextConfig self, float v) { set(self, "autoPunctLevel", v); }
    static void setAutoPunctTokens(RecognizerContextConfig self, String[] v) { set(self, "autoPunctTokens", v.clone()); }
    static void setInsertAutoPunctTokens(RecognizerContextConfig self, boolean v) { set(self, "insertAutoPunctTokens", v); }
    static void setCostTreeDept(RecognizerContextConfig self, int v) { set(self, "costTreeDept", v); }

    static float getDictWeight(RecognizerContextConfig self) { return f(self, "dictWeight"); }
    static float getLmWeight(RecognizerContextConfig self) { return f(self, "lmWeight"); }
    static float getSpeedVsAccuracy(RecognizerContextConfig self) { return f(self, "speedVsAccuracy"); }
    static float getLmPenalty(RecognizerContextConfig self) { return f(self, "lmPenalty"); }
    static int getLookAheadN(RecognizerContextConfig self) { return i(self, "lookAheadN"); }
    static float getFillerCost(RecognizerContextConfig self) { return f(self, "fillerCost"); }
    static int getFsmCacheN(RecognizerContextConfig self) { return i(self, "fsmCacheN"); }
    static int getCleanUpN(RecognizerContextConfig self) { return i(self, "cleanUpN"); }
    static boolean isNBestLattice(RecognizerContextConfig self) { return z(self, "nBestLattice"); }
    static float getLatticeBeamWidth(RecognizerContextConfig self) { return f(self, "latticeBeamWidth"); }
    static float getCnfNetScale(RecognizerContextConfig self) { return f(self, "cnfNetScale"); }
    static float getAcousticScoreFactor(RecognizerContextConfig self) { return f(self, "acousticScoreFactor"); }
    static float getAcousticScorePenalty(RecognizerContextConfig self) { return f(self, "acousticScorePenalty"); }
    static float getActiveDecoderBeamWidth(RecognizerContextConfig self) { return f(self, "activeDecoderBeamWidth"); }
    static float getPassiveDecoderBeamWidth(RecognizerContextConfig self) { return f(self, "passiveDecoderBeamWidth"); }
    static int getRevivalFrameN(RecognizerContextConfig self) { return i(self, "revivalFrameN"); }
    static int getIncompleteTimeout(RecognizerContextConfig self) { return i(self, "incompleteTimeout"); }
    static int getCompleteTimeout(RecognizerContextConfig self) { return i(self, "completeTimeout"); }
    static int getFinalTimeout(RecognizerContextConfig self) { return i(self, "finalTimeout"); }
    static int getActiveTrellisNodeCapacity(RecognizerContextConfig self) { return i(self, "activeTrellisNodeCapacity"); }
    static float getBeamWidth(RecognizerContextConfig self) { return atSpeed(self, "beamWidthRange"); }
    static float getWordBeamWidth(RecognizerContextConfig self) { return atSpeed(self, "wordBeamWidthRange"); }
    static float getHeapBeamWidth(RecognizerContextConfig self) { return atSpeed(self, "heapBeamWidthRange"); }
    static int getHeapTopN(RecognizerContextConfig self) { return Math.round(atSpeed(self, "heapTopNRange")); }
    static int getExpandSkipN(RecognizerContextConfig self) { return Math.round(atSpeed(self, "expandSkipNRange")); }
    static int getExpandSkipTopN(RecognizerContextConfig self) { return Math.round(atSpeed(self, "expandSkipTopNRange")); }
    static int getTopN(RecognizerContextConfig self) { return Math.round(atSpeed(self, "topNRange")); }
    static int getGlobalTopN(RecognizerContextConfig self) { return Math.round(atSpeed(self, "globalTopNRange")); }
    static int getGlobalMinTopN(RecognizerContextConfig self) { return Math.round(atSpeed(self, "globalMinTopNRange")); }
    static float getFastMatchWeight(RecognizerContextConfig self) { return atSpeed(self, "fastMatchWeightRange"); }
    static float getAutoPunctBeamWidth(RecognizerContextConfig self) { return atSpeed(self, "autoPunctBeamWidthRange"); }
    static float getAutoPunctLevel(RecognizerContextConfig self) { return f(self, "autoPunctLevel"); }
    static float getAutoPunctPenalty(RecognizerContextConfig self) { return atSpeed(self, "autoPunctPenaltyRange"); }
    static String[] getAutoPunctTokens(RecognizerContextConfig self) {
        String[] v = (String[]) get(self, "autoPunctTokens", null);
        return (v == null) ? null : v.clone();
    }
    static boolean getInsertAutoPunctTokens(RecognizerContextConfig self) { return z(self, "insertAutoPunctTokens"); }
    static int getCostTreeDept(RecognizerContextConfig self) { return i(self, "costTreeDept"); }
}
