/*
 * Stand-in engine (not product code): the state of an InstMap: inst names with their attribute
 * values, read from a text file of lines "name attrib=value ..." (# comments, blank lines
 * skipped). Attributes and each attribute's values are indexed in order of first appearance.
 */
package anymodal.inducer;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class InstMapState {
    private final List<String> names = new ArrayList<>();
    private final Map<String, Integer> index = new HashMap<>();
    private final List<String> attribs = new ArrayList<>();
    private final Map<String, Integer> attribIndex = new HashMap<>();
    /** Per attribute, its values by index. */
    private final List<Map<String, Integer>> valueIndex = new ArrayList<>();
    /** Per inst, the value index of each attribute (-1: none); attributes added later are beyond its end. */
    private final List<int[]> values = new ArrayList<>();

    static InstMapState load(String fileName) throws IOException {
        InstMapState map = new InstMapState();
        try (BufferedReader in = Files.newBufferedReader(Paths.get(fileName))) {
            int lineN = 0;
            for (String line; (line = in.readLine()) != null; ) {
                lineN++;
                StringTokenizer t = new StringTokenizer(line);
                if (!t.hasMoreTokens() || line.trim().startsWith("#"))
                    continue;
                String name = t.nextToken();
                if (map.index.containsKey(name))
                    throw new IOException(fileName + ":" + lineN + ": inst '" + name + "' defined twice");
                List<int[]> av = new ArrayList<>();
                while (t.hasMoreTokens()) {
                    String[] kv = t.nextToken().split("=", 2);
                    if (kv.length < 2 || kv[0].isEmpty())
                        throw new IOException(fileName + ":" + lineN + ": expected attrib=value, got '" + kv[0] + "'");
                    int a = map.attribIndex.computeIfAbsent(kv[0], k -> {
                        map.attribs.add(k);
                        map.valueIndex.add(new HashMap<>());
                        return map.attribs.size() - 1;
                    });
                    Map<String, Integer> vi = map.valueIndex.get(a);
                    av.add(new int[] {a, vi.computeIfAbsent(kv[1], k -> vi.size())});
                }
                int[] v = new int[map.attribs.size()];
                Arrays.fill(v, -1);
                for (int[] p : av)
                    v[p[0]] = p[1];
                map.add(name, v);
            }
        }
        return map;
    }

    private int add(String name, int[] v) {
        index.put(name, names.size());
        names.add(name);
        values.add(v);
        return names.size() - 1;
    }

    /** The attribute indices inst has a value for. */
    int[] attribs(int inst) {
        int[] v = values.get(inst);
        return java.util.stream.IntStream.range(0, v.length).filter(a -> v[a] >= 0).toArray();
    }

    int attribIndex(String attrib) {
        Integer a = attribIndex.get(attrib);
        if (a == null)
            throw new IllegalArgumentException("InstMap: no attribute '" + attrib + "'");
        return a;
    }

    /** The inst desc+"+"+instName: desc's values with instName's on top; created if new. */
    int concatenate(String desc, String instName) {
        String name = desc + "+" + instName;
        Integer i = index.get(name);
        if (i != null)
            return i;
        int base = forName(desc), top = forName(instName);
        int[] v = new int[attribs.size()];
        for (int a = 0; a < v.length; a++)
            v[a] = (value(top, a) >= 0) ? value(top, a) : value(base, a);
        return add(name, v);
    }

    /** The index of the inst named name, -1 if there is none. */
    public int find(String name) {
        return index.getOrDefault(name, -1);
    }

    int forName(String name) {
        Integer i = index.get(name);
        if (i == null)
            throw new IllegalArgumentException("InstMap: no inst '" + name + "'");
        return i;
    }

    int[] indices(String instNames) {
        StringTokenizer t = new StringTokenizer(instNames);
        int[] r = new int[t.countTokens()];
        for (int i = 0; i < r.length; i++)
            r[i] = forName(t.nextToken());
        return r;
    }

    /** The name (description) of inst i. */
    public String name(int i) {
        return names.get(i);
    }

    public int size() {
        return names.size();
    }

    /** The value index of attribute attrib of inst, -1 if it has none. */
    int value(int inst, int attrib) {
        int[] v = values.get(inst);
        return (attrib >= 0 && attrib < v.length) ? v[attrib] : -1;
    }
}
