/* Stand-in for the JSAPI 1.0 API (not product code): description of a recognizer mode. */
package javax.speech.recognition;

import javax.speech.EngineModeDesc;

public class RecognizerModeDesc extends EngineModeDesc {
}
