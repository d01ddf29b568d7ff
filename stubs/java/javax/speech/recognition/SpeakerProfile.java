/* Stand-in for the JSAPI 1.0 API (not product code): a speaker profile (id, name, variant). */
package javax.speech.recognition;

import java.util.Objects;

public class SpeakerProfile {
    private String id;
    private String name;
    private String variant;

    public SpeakerProfile(String id, String name, String variant) {
        this.id = id;
        this.name = name;
        this.variant = variant;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    // hashCode stays identity on purpose: the product mutates profiles that are Hashtable keys.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpeakerProfile)) {
            return false;
        }
        SpeakerProfile p = (SpeakerProfile) o;
        return Objects.equals(id, p.id) && Objects.equals(name, p.name)
                && Objects.equals(variant, p.variant);
    }
}
