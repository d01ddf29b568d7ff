/* Stand-in for the JSAPI 1.0 API (not product code): bad vendor-format data. */
package javax.speech;

public class VendorDataException extends SpeechException {
    public VendorDataException(String message) {
        super(message);
    }
}
