/* Stand-in engine (not product code): TopoMap, TopoStates by name over an InstMapState. */
package anymodal.hmm;

import anymodal.Handles;
import anymodal.inducer.InstMapState;
import com.jalmevan.xcalibur.hmm.Topo;
import com.jalmevan.xcalibur.hmm.TopoMap;
import com.jalmevan.xcalibur.inducer.InstMap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TopoMapNatives {
    private TopoMapNatives() {
    }

    static final class State {
        final InstMapState instMap;
        final Map<String, TopoState> topos = new LinkedHashMap<>();

        State(InstMapState instMap) {
            this.instMap = instMap;
        }
    }

    static long TopoMap_(InstMap instMap) {
        return Handles.add(new State(Handles.get(instMap)));
    }

    static Topo find(TopoMap self, String name) {
        Topo topo = get(self, name);
        if (topo != null)
            return topo;
        try {
            java.lang.reflect.Constructor<Topo> c = Topo.class.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The wrapper is of the class that created the topology, as the engine's would be. */
    static Topo get(TopoMap self, String name) {
        TopoState t = Handles.<State>get(self).topos.get(name);
        return (t == null) ? null : Handles.wrap(t.type, t);
    }

    static InstMap getInstMap(TopoMap self) {
        return Handles.wrap(InstMap.class, Handles.<State>get(self).instMap);
    }

    static void put(TopoMap self, Topo topo) {
        TopoState t = Handles.get(topo);
        Handles.<State>get(self).topos.put(t.name, t);
    }
}
