/* Stand-in engine (not product code): Graph, an IGraphNatives.Network over a dictionary, empty or over a given FsmGraph. */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.base.IInstallableNatives;
import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.recognition.DictionaryBase;
import com.jalmevan.xcalibur.recognition.Graph;
import com.talmezo.recognition.IDictionary;

public final class GraphNatives {
    private GraphNatives() {
    }

    static long Graph_(IDictionary dictionary) {
        return Graph_(dictionary, IGraphNatives.emptyFsm());
    }

    static long Graph_(IDictionary dictionary, FsmGraph fsm) {
        IGraphNatives.Network graph = new IGraphNatives.Network(Handles.get(dictionary), Handles.get(fsm));
        return Handles.add(IInstallableNatives.record(graph, Graph.class, "dictionary",
                (graph.dictionary == null) ? null : graph.dictionary.name));
    }

    static FsmGraph getFsm(Graph self) {
        return Handles.wrap(FsmGraph.class, Handles.<IGraphNatives.Network>get(self).fsm);
    }

    static DictionaryBase getDictionary(Graph self) {
        return Handles.wrap(DictionaryBase.class, Handles.<IGraphNatives.Network>get(self).dictionary);
    }
}
