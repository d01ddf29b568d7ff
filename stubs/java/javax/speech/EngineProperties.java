/* Stand-in for the JSAPI 1.0 API (not product code): the properties of an engine. */
package javax.speech;

import java.awt.Component;
import java.beans.PropertyChangeListener;

public interface EngineProperties {
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    Component getControlComponent();

    void reset();
}
