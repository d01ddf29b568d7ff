/* Stand-in for the JSAPI 1.0 API (not product code): a word of a rule. */
package javax.speech.recognition;

public class RuleToken extends Rule {
    private final String text;

    public RuleToken(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        boolean quote = text != null && text.chars().anyMatch(Character::isWhitespace);
        return quote ? "\"" + text + "\"" : text;
    }
}
