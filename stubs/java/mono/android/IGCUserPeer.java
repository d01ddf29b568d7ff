/* Stand-in (not product code) for Mono for Android's IGCUserPeer: the GC bridge's keep-alive calls that
 * every Java peer of a C# object offers. */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
