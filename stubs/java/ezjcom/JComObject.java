/* Stand-in (not product code): the Windows COM bridge ezjcom (commercial, Windows only), with the
 * members IAmeSpeechControl calls. No COM is here: a call throws UnsupportedOperationException. */
package ezjcom;

public class JComObject {
    public JComVariant JComCallMethod(String name, JComVariant[] args) {
        throw new UnsupportedOperationException("COM (ezjcom) is not available here: " + name);
    }
}
