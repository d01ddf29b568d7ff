/* Stand-in (not product code): ezjcom's COM object (the commercial bridge is Windows only), with the
 * members IAmeSpeechControl.connect calls. No COM is here: a JComObject stands for AME's speech
 * control, the editor object connect is given. It records every method call it gets, in order;
 * answers GetInterfaceVersion with the version it was made with; StoreInGIT(object) puts the object
 * in the process's Global Interface Table (a stand-in table here) and answers its cookie,
 * RemoveFromGIT(cookie) takes it out again. The stand-in engine reaches the editor from the cookie
 * through getInterfaceFromGlobal, as the engine does with the Windows GIT. Other calls are the
 * editor's commands: recorded, answered with an empty variant. */
package ezjcom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JComObject {
    private static final Map<Integer, JComObject> git_ = new HashMap<>();
    private static int nextCookie_ = 0x100;

    private final int interfaceVersion_;
    private final List<String> calls_ = new ArrayList<>();

    /** An AME speech control (editor object) of the given interface version. */
    public JComObject(int interfaceVersion) {
        interfaceVersion_ = interfaceVersion;
    }

    public JComVariant JComCallMethod(String name, JComVariant[] args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
            call.append(i == 0 ? "" : ", ").append(args[i]);
        synchronized (this) {
            calls_.add(call.append(')').toString());
        }
        switch (name) {
        case "GetInterfaceVersion":
            return new JComVariant(interfaceVersion_);
        case "StoreInGIT":
            synchronized (JComObject.class) {
                git_.put(nextCookie_, (JComObject) args[0].value());
                return new JComVariant(nextCookie_++);
            }
        case "RemoveFromGIT":
            synchronized (JComObject.class) {
                if (git_.remove(args[0].getInt()) == null)
                    throw new IllegalArgumentException("no Global Interface Table entry " + args[0]);
            }
            return new JComVariant((Object) null);
        default:
            return new JComVariant((Object) null);
        }
    }

    /** The method calls this object got, in order, each as {@code Name(arg, ...)}. */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls_);
    }

    /** The object stored in the Global Interface Table under cookie, null if none. */
    public static synchronized JComObject getInterfaceFromGlobal(int cookie) {
        return git_.get(cookie);
    }

    @Override
    public String toString() {
        return "AmeSpeechControl(" + interfaceVersion_ + ")";
    }
}
