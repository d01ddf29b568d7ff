/* Stand-in for the JSAPI 1.0 API (not product code): a vocabulary word. */
package javax.speech;

public class Word {
    private String writtenForm;
    private String spokenForm;
    private String[] pronunciations;
    private long categories;

    public String getWrittenForm() {
        return writtenForm;
    }

    public void setWrittenForm(String writtenForm) {
        this.writtenForm = writtenForm;
    }

    public String getSpokenForm() {
        return spokenForm;
    }

    public void setSpokenForm(String spokenForm) {
        this.spokenForm = spokenForm;
    }

    public String[] getPronunciations() {
        return pronunciations;
    }

    public void setPronunciations(String[] pronunciations) {
        this.pronunciations = pronunciations;
    }

    public long getCategories() {
        return categories;
    }

    public void setCategories(long categories) {
        this.categories = categories;
    }
}
