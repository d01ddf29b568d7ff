package com.jalmevan.xcalibur.bwi;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Makes documents from text: a labelled file (see LabelledDocument) or raw text. The words of the
 * text are the tokens, and each line break is a "&lt;CR&gt;" token.
 */
public class DocumentFactory {
    private DocumentFactory() {
    }

    public static IDetectorVocab constructVocab() {
        return new DetectorVocab();
    }

    /**
     * Reads a labelled file: each "{{Name}}" marker labels the boundary before the next token.
     */
    public static IDocument construct(Reader in, IDetectorVocab vocab) {
        StringWriter text = new StringWriter();
        try (Reader r = in) {
            // Reads the whole text first. The reader is closed even on failure, and an IOException
            // comes out unchecked.
            r.transferTo(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TreeMap<String, List<Integer>> labels = new TreeMap<String, List<Integer>>();
        IDocument doc = new LabelledDocument(tokenize(text.toString(), labels), vocab);
        // Positions were added in reading order, so each list is already ascending; setLabels
        // sorts them again anyway.
        for (String name : labels.keySet())
            doc.setLabels(name, labels.get(name).stream().mapToInt(Integer::intValue).toArray());
        return doc;
    }

    /**
     * Tokenises raw text; the tagger, if any, tags the document.
     */
    public static IDocument construct(String rawText, IDetectorVocab vocab, DocumentTagger tagger) {
        // With no label map, "{{Name}}" markers stay ordinary tokens.
        IDocument doc = new LabelledDocument(tokenize(rawText, null), vocab);
        if (tagger != null)
            tagger.tag(doc);
        return doc;
    }

    /** The tokens of text; with labels, markers go there instead. */
    private static String[] tokenize(String text, TreeMap<String, List<Integer>> labels) {
        List<String> tokens = new ArrayList<String>();
        // A limit of -1 keeps trailing empty lines. A text ending in a line break therefore ends
        // with a "<CR>" token, and "a\nb" gives a, <CR>, b.
        String[] lines = text.split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0)
                tokens.add(LabelledDocument.CR);
            // Trimming stops leading blanks from making an empty first word. A blank line still
            // yields one empty word, which is dropped below.
            for (String word : lines[i].trim().split("\\s+")) {
                // A marker gets the current token count: the boundary before the next token, or
                // getTokenN() at the end. "{{}}" (length 4) is kept as a token.
                if (labels != null && word.startsWith("{{") && word.endsWith("}}") && word.length() > 4)
                    labels.computeIfAbsent(word.substring(2, word.length() - 2), k -> new ArrayList<Integer>()).add(tokens.size());
                else if (!word.isEmpty())
                    tokens.add(word);
            }
        }
        return tokens.toArray(new String[0]);
    }
}
