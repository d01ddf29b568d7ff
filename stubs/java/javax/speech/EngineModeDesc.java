/* Stand-in for the JSAPI 1.0 API (not product code): description of an engine mode. */
package javax.speech;

public class EngineModeDesc {
}
