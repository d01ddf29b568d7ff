package com.jalmevan.xcalibur.bwi;

/**
 * Tags the documents that DocumentFactory makes from raw text: it enters their tokens in its
 * vocabulary, so that the detectors sharing that vocabulary know them.
 */
public class DocumentTagger {
    private IDetectorVocab vocab_;

    public DocumentTagger(IDetectorVocab vocab) {
        vocab_ = vocab;
    }

    public void replaceVocab(IDetectorVocab vocab) {
        vocab_ = vocab;
    }

    /**
     * Enters the tokens in this tagger's vocabulary, which need not be the document's own. The
     * document itself is left unchanged.
     */
    public void tag(IDocument doc) {
        for (String token : doc.getTokens())
            vocab_.add(token);
    }
}
