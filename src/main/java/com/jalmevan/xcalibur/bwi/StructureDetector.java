/*
 * Learns boundary and field detectors from labelled training documents, or receives them from an
 * XML descriptor, and uses them with a document model grammar to split new text into typed report
 * sections. process builds a document, and detectStructure runs every boundary detector over it
 * and lays the hits out as a weighted state graph over the tokens. That graph is parsed against
 * the grammar, and getSections walks the parse into (tag, type, start, end) tuples that are merged
 * into ReportSection objects. setDetectors must run before a non-null grammar is set, and a
 * vocabulary change is pushed into all detectors and the tagger.
 */
package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.parser.RobustGraphParser;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;
import com.talmezo.grammar.IRuleName;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.grammar.IRuleSequence;
import com.talmezo.grammar.IRuleTag;
import com.talmezo.grammar.IRuleToken;
import com.talmezo.nlp.IParser;
import com.talmezo.nlp.ParserFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Detects section boundaries and fields in documents and assembles
 * them into report sections using a document model grammar.
 */
public class StructureDetector
{
    /**
     * These are the words expected as the first half of a two-word grammar tag. Section text is
     * cut out of the document between the start and end positions recorded for that tag.
     */
    public static final String    SECTION_TEXT    = "section.text";
    public static final String    SECTION_TITLE   = "section.title";
    /**
     * Bit flags that are OR-ed together per token in detectStructure. UNKNOWN_TYPE marks a
     * detector whose name has none of the three section prefixes; it adds no state to the graph.
     */
    private static final int      SECTION_CUE    = 1;
    private static final int      BEGIN_SECTION  = 2;
    private static final int      END_SECTION    = 4;
    private static final int      UNKNOWN_TYPE  = 0x8;

    /**
     * Arc labels in the token graph: CR_TOKEN is used for a line-break token and ANY_TOKEN for
     * every other token. getSections counts only these two labels when it tracks positions.
     */
    public static final String    ANY_TOKEN = "x";
    public static final String    CR_TOKEN = "CR";
    
    
    /**
     * Vocabulary shared by the detectors and the tagger; refreshVocab replaces it as a whole when
     * it is nearly full.
     */
    private IDetectorVocab      detVocab_ = null;
    private DocumentTagger      tagger_ = null;
        
    // bounds_ and boundaryType_ keep the same size:
    // boundaryType_[x] is the type of bounds_[x].
    
    private IFieldDetector[]      fields_ = null;
    private IBoundaryDetector[]   bounds_ = null;
    private int[]                 boundaryType_ = null;
    private String[]              name_ = null;
    
    /**
     * While this is null, no parser exists and detectStructure returns null.
     */
    private IGrammarSet         docModel_ = null;
    
    /**
     * Rebuilt by every setGrammar call; detectStructure relies on it being a RobustGraphParser.
     */
    private IParser             parser_ = null;
    
    /**
     * allows loading from an XML object. Don't use it for anything else!
     */ 
    protected StructureDetector()
    {
    }

    /**
     * Collects the label names used by any training document and trains one detector per label.
     * Each FieldBegin_ label gets a field detector paired with its FieldEnd_ label, and every
     * other label gets a boundary detector. minEvents and maxEvents are passed unchanged to both
     * factories.
     */
    public StructureDetector(IDocument[] train, int minEvents, int maxEvents)
    throws IllegalArgumentException
    {
        if (train == null || train.length == 0) {
            throw new IllegalArgumentException("Empty training set");
        }

        detVocab_ = train[0].getVocab();
        
        // A label that appears in several documents collapses to one entry, so it is trained only
        // once.
        HashSet labelSet = new HashSet();
        for (int i = 0; i < train.length; i++) {
            String[] labelNames = train[i].getLabelNames();
            for (int j = 0; j < labelNames.length; j++) {
                labelSet.add(labelNames[j]);
            }        
        }

        // The same thresholds are handed to every boundary detector factory call.
        float threshArray[] = new float[] {
            -.00002f,
            -.00001f,
            .0f,
        };
        

        Vector fieldV = new Vector();
        Vector boundaryV = new Vector();
        for (Iterator i = labelSet.iterator(); i.hasNext(); ) {
            String labelName = (String)i.next();
            
            if (labelName.startsWith("FieldBegin_")) {
                // 11 is the length of "FieldBegin_", so "FieldBegin_Date" yields the field name
                // "Date".
                String fieldName = labelName.substring(11);
                Log.getInfo().write("Training field extractor '"+
                                    fieldName+"'");
                
                IFieldDetector fieldX = 
                    FieldDetectorFactory.construct(fieldName,
                                        labelName,
                                        "FieldEnd_"+fieldName,
                                        train,
                                        minEvents,maxEvents);
                fieldV.add(fieldX);
            }
            else if (labelName.startsWith("FieldEnd_")) {
                // An end label is covered by the field detector built from its matching begin
                // label.
                continue;
            }
            else { // its a boundary
                Log.getInfo().write("Training boundary extractor '"+
                                    labelName+"'");
                
                IBoundaryDetector boundX =
                        BoundaryDetectorFactory .construct(labelName,
                            train, minEvents, maxEvents,threshArray);
                
                boundaryV.add(boundX);
            }
        }
        
        // docModel_ is still null here, so setDetectors only derives the types and the vocabulary,
        // and no parser is built.
        setDetectors(boundaryV,fieldV);
        
        refreshVocab();
    }

    
    /**
     * Returns the sections found in doc, or null when no grammar is set or the graph cannot be
     * parsed.
     */
    private Vector detectStructure(IDocument doc)
    {
        if (docModel_ == null) {
            Log.getInfo().write("No document model set -> no structure detection possible.\n");
            return null;
        }
    
        // There is one slot more than there are tokens, so a boundary can sit after the last
        // token.
        int tokN = doc.getTokenN() + 1;

        // candidates[t] is the list of boundaries detected at t
        
        Vector[] candidates = new Vector[tokN];
        for (int i = 0; i < candidates.length; i++) {
            candidates[i]    = new Vector();
        }
        int[] bounding   = new int[tokN];
        // bounding[t] collects the types of all boundaries detected at t

        for (int iBnd = 0; iBnd < bounds_.length; iBnd++) {
            // A match position is used directly as an index into candidates, so it must lie in
            // 0..tokenN.
            IBoundary[] boundary = bounds_[iBnd].getMatches(doc,0.f);
            int type = boundaryType_[iBnd];
            for (int j = 0; j < boundary.length; j++) {
                int pos = boundary[j].getPosition();
                candidates[pos].add(boundary[j]);
                bounding[pos] |= type;
            }
        }
        
        FsmGraph p = new FsmGraph(((RobustGraphParser)parser_).getVocab());
        p.setInitial(0);
        int refOffset = 0;
        
        for (int t = 0; t < tokN; t++) {
            // each token owns up to four states: before the section end,
            // after the section end, after the section cue and after the
            // section begin; states without boundaries are collapsed
            int tokState = 4*t;
            int endState = tokState + 1;
            int cueState = tokState + 2;
            refOffset = tokState + 3;
            // boundary are added BEFORE the token is encountered
            int bndryType = bounding[t];
            // bit array, SECTION_CUE/BEGIN_SECTION/END_SECTION
            
            if ((bndryType & END_SECTION) == 0) {
                // Each missing boundary kind shifts the later states down by one and merges them
                // with the earlier state. Example: at t=2 with only a SectionBegin_ hit, tokState,
                // endState and cueState are all 8 and refOffset is 9, giving 8 -begin-> 9 -token->
                // 12. With no hit at all, the four states are all 8 and the token arc leaves 8
                // directly.
                endState--; cueState--; refOffset--;
            }
            if ((bndryType & SECTION_CUE) == 0) {
                cueState--; refOffset--;
            }
            if ((bndryType & BEGIN_SECTION) == 0) {
                refOffset--;
            }
            
            Vector b = candidates[t];

            for (Iterator i = b.iterator(); i.hasNext(); ) {
                IBoundary bx = (IBoundary)i.next();
                String boundaryName = bx.getName();
                float weight = bx.getConfidence();
                if (boundaryName.startsWith("SectionEnd_")) {
                    // Confidence is negated into a cost, so a cheaper path uses more confident
                    // boundaries. Within one token, end, cue and begin arcs can only follow one
                    // another in that order.
                    p.put(tokState,boundaryName,-weight,endState);
                }
                else if (boundaryName.startsWith("SectionCue_")) {
                    p.put(endState,boundaryName,-weight,cueState);
                }
                else if (boundaryName.startsWith("SectionBegin_")) {
                    p.put(cueState,boundaryName,-weight,refOffset);
                }
                else {
                    Log.getInfo().write("Skipping unknown label type "+boundaryName);
                }
            }
            
            // The extra last slot has no token, so no token arc leaves it.
            if (t < tokN-1) {
                if (doc.getToken(t).equals("<CR>")) {
                    p.put(refOffset, CR_TOKEN, (float)0,4*(t+1));
                }
                else {
                    p.put(refOffset, ANY_TOKEN, (float)0,4*(t+1));
                }
            }
        }
        // After the loop, refOffset holds the last state of the final slot, reached after all of
        // its boundaries; that state receives cost 0.
        p.setCost(refOffset,(float)0.);
        
        RobustGraphParser graphParser = (RobustGraphParser)parser_;

        IRuleParse parse = graphParser.parse(p);
        // When there is no parse, every candidate boundary is logged with its position and
        // confidence before null is returned.
        if (parse == null) {
            for (int t = 0; t < tokN; t++) {
                Vector b = candidates[t];
    
                for (Iterator i = b.iterator(); i.hasNext(); ) {
                    IBoundary bx = (IBoundary)i.next();
                    String boundaryName = bx.getName();
                    int pos = bx.getPosition();
                    float weight = bx.getConfidence();
                    Log.getInfo().write("  BOUNDARY "+boundaryName+
                                        " at "+pos+" "+weight);
                }
            }
            return null;
        }
        
        Vector sectionTags = new Vector();
        getSections(parse,0,sectionTags,null);
        
        // Now sectionTags is a vector of tuples (tag, section type,
        // start pos, end pos) for every section.
        // 
        // everything is processed according to the tags 
        // (SECTION_TITLE/SECTION_TEXT).
        
        
        Vector report = new Vector();
        ReportSection ra = null;
        
        for (Iterator i = sectionTags.iterator(); i.hasNext(); )
        {
            String tag = (String)i.next();
            String type = (String)i.next();
            int startPos = ((Integer)i.next()).intValue();
            int endPos = ((Integer)i.next()).intValue();
            String sectionText =
                doc.toString(startPos,
                             endPos);
            // A tuple whose type differs from the current section starts a new section. For the
            // same type, a text fills the section only while its text is null. New sections start
            // with title "" rather than null, so a further title of the same type always opens a
            // new section. Example: (title, History), (text, History), (text, History) gives two
            // sections, the second holding only text.
            if (ra == null || !ra.getType().equals(type)) {
                ra = new ReportSection("",type,null);
                report.add(ra);

                // Identity comparison holds here because getSections interns the tag it records,
                // and the constants are string literals.
                if (tag == SECTION_TITLE) {
                    ra.setTitle(sectionText);
                }
                else if (tag == SECTION_TEXT) {
                    ra.setText(sectionText);
                }
                else {
                    Log.getInfo().write("Ignoring unrecognized tag:"
                                        +tag+"\n");
                }
            }
            else { // continue section
                if (tag == SECTION_TITLE) {
                    if (ra == null || ra.getTitle() != null) {
                        ra = new ReportSection("",type,null);
                        report.add(ra);
                    }
                    ra.setTitle(sectionText);
                }
                else if (tag == SECTION_TEXT) {
                    if (ra == null || ra.getText() != null) {
                        ra = new ReportSection("",type,null);
                        report.add(ra);
                    }
                    ra.setText(sectionText);
                }
                else {
                    Log.getInfo().write("Ignoring unrecognized tag:"
                                        +tag+"\n");
                }
            }
        }

        return report;
    }
    

    /**
     * Recursively collects the IRuleTags in a IRuleParse structure.
     * Returns the token count after the given rule.
     */ 
    private int getSections(IRule r, int currentTokN,
                            Vector resultVector, StringBuffer resultText)
    {
        // currentTokN is the number of token arcs consumed before r, and the return value is that
        // number after r. When resultText is not null, it receives the text of every token under
        // r.
        if (r instanceof IRuleParse) {
            IRule r2 = ((IRuleParse)r).getRule();
            return getSections(r2,currentTokN,resultVector,resultText);
        }
        else if (r instanceof IRuleToken) {
            IRuleToken rt = (IRuleToken)r;
            String tok = rt.getText();
            
            // Only graph token arcs advance the position; boundary names matched in the parse
            // leave it unchanged. As a result, start and end are token indexes that can be passed
            // to doc.toString.
            if (tok.equals(ANY_TOKEN) ||
                tok.equals(CR_TOKEN)) {
                currentTokN++;
            }
            
            if (resultText != null) {
                resultText.append(tok);
                resultText.append(' ');
            }
            return currentTokN;
         }
        else if (r instanceof IRuleTag) {
            IRuleTag rt = (IRuleTag)r;
            String tag = rt.getTag();
            // Tags are split on whitespace. The one-word tag "<inserted/>" collects the text of
            // material the parser inserted. A two-word tag is a (tag, section type) pair. A tag of
            // three or more words starting with "<deleted>" has the words between its first and
            // last one logged.
            String[] tagTokens = tag.split("\\s");
            StringBuffer documentText = null;

            if (tagTokens.length == 0) {
                Log.getInfo().write("EMPTY tag in document model. Funny.\n");
            }
            else if (tagTokens.length == 1) {
                if (tagTokens[0].equals("<inserted/>")) {
                    documentText = new StringBuffer();
                }
                else {
                    Log.getInfo().write("Unrecognized tag:"
                                    +tag+"\n");
                }
            }
            else if (tagTokens.length == 2) {
                ; // registered after the recursion
            }
            else {
                if (tagTokens[0].equals("<deleted>")) {
                    StringBuffer skippedText = new StringBuffer();
                    skippedText.append("DetectionProblem skipped_: ");
                    for (int i = 1; i < tagTokens.length-1; i++) {
                        skippedText.append(tagTokens[i]);
                        skippedText.append(' ');
                    }
                    Log.getInfo().write(new String(skippedText));
                }
                else {
                    Log.getInfo().write("Unrecognized tag:"
                                        +tag+"\n");
                }
            }

            // The child is walked with documentText instead of resultText, so inserted text is
            // gathered separately and added to the caller's text only afterwards.
            int refOffset = getSections(rt.getRule(),currentTokN,
                                        resultVector,documentText);

            if (documentText != null) {
                Log.getInfo().write("DetectionProblem inserted: "+new String(documentText));
                if (resultText != null) {
                    resultText.append(documentText);
                }
            }

            // registers current run
            if (tagTokens.length == 2) {
                String type = tagTokens[1];
                String tag1 = tagTokens[0];
                resultVector.add(tag1.intern());
                resultVector.add(type);
                resultVector.add(new Integer(currentTokN));
                resultVector.add(new Integer(refOffset));
            }
            
            return refOffset;
        }
        else if (r instanceof IRuleSequence) {
            IRuleSequence rs = (IRuleSequence)r;
            IRule[] subR = rs.getRules();
            for (int i = 0; i < subR.length; i++) {
                currentTokN = getSections(subR[i],currentTokN,resultVector,
                                          resultText);
            }
            return currentTokN;
        }
        else if (r instanceof IRuleAlternatives) {
            IRuleAlternatives ra = (IRuleAlternatives)r;
            IRule[] subR = ra.getRules();
            // Every listed alternative is walked, and the position is carried through all of them.
            for (int i = 0; i < subR.length; i++) {
                currentTokN = getSections(subR[i],currentTokN,resultVector,
                                          resultText);
            }
            return currentTokN;
        }
        else if (r instanceof IRuleName) {
            return currentTokN;
        }
        else {
            return currentTokN;
        }
    }
    
    /**
     * When fewer than 5000 vocabulary entries remain free, a fresh vocabulary replaces the old one
     * in every detector and the tagger. In either case, the parser is then rebuilt from the
     * current grammar.
     */
    private synchronized void refreshVocab()
    {
        if (detVocab_.getMaxSize() - detVocab_.getSize() < 5000) {
            detVocab_  = DocumentFactory.constructVocab();
            for (int i = 0; i < bounds_.length; i++) {
                bounds_[i].replaceVocab(detVocab_);
            }
            for (int i = 0; i < fields_.length; i++) {
                fields_[i].replaceVocab(detVocab_);
            }
            if (tagger_ != null) {
                tagger_.replaceVocab(detVocab_);
            }
        }
        setGrammar(docModel_);
    }
    
    /**
     * Each boundary type comes from the detector's name prefix. The vocabulary is taken from the
     * first boundary detector, or else the first field detector; with neither, a
     * NullPointerException is thrown.
     */
    private void setDetectors(Vector boundaryV, Vector fieldV) {
        bounds_ = (IBoundaryDetector[])boundaryV.toArray(new IBoundaryDetector[boundaryV.size()]);
        fields_ = (IFieldDetector[])fieldV.toArray(new IFieldDetector[fieldV.size()]);
        boundaryType_ = new int[bounds_.length];
        for (int i = 0; i < bounds_.length; i++) {
            String name = bounds_[i].getName();
            int bndType =
                name.startsWith("SectionBegin_")?BEGIN_SECTION:
                 (name.startsWith("SectionEnd_")?END_SECTION:
                  (name.startsWith("SectionCue_")?SECTION_CUE:
                   UNKNOWN_TYPE));
            boundaryType_[i] = bndType;
        }
        
        if (bounds_.length > 0) {
            detVocab_ = bounds_[0].getVocab();
        }
        else if (fields_.length > 0) {
            detVocab_ = fields_[0].getVocab();
        }
        else {
            throw new NullPointerException("No vocab");
        }
        setGrammar(docModel_);
    }
    
    
    /**
     * 
     * @return the Document object containing all the labels
     */    
    public IDocument markup(String rawMarkupText) {
        // Each boundary detector's matches are stored as labels under the detector's name, and a
        // detector with no match sets no label. Unlike process, this needs no grammar.
        IDocument iDoc = DocumentFactory.construct(rawMarkupText,
                detVocab_,tagger_);
        iDoc.getTokenN();
        
        for (int i = 0; i < bounds_.length; i++)
        {
            IBoundary[] boundary = bounds_[i].getMatches(iDoc,
                0.f);
            if (boundary.length > 0) {
                int[] position = new int[boundary.length];
                for (int j = 0; j < position.length; j++) {
                    position[j] = boundary[j].getPosition();
                }
                iDoc.setLabels(bounds_[i].getName(),
                position);
            }
        }
        
        return iDoc;
    }
    
    /**
     * Builds a document from the given text and detects its sections.
     * @param originalText
     * @return an array of ReportSection objects in the detected document,
     * or null if no structure could be detected.
     */
    public synchronized ReportSection[] process(String originalText) {
        IDocument iDoc = DocumentFactory.construct(originalText,
                detVocab_,tagger_);
        
        Vector sections = detectStructure(iDoc);
        if (sections == null) {
            return null;
        }
        // The sections keep the order in which detectStructure produced them.
        ReportSection[] res = new ReportSection[sections.size()];
        int i = 0;
        for (Iterator j = sections.iterator(); j.hasNext(); i++) {
            res[i] = (ReportSection) j.next();
        }
        return res;
    }
    
    /**
     * Any previous parser is disposed first, so a null grammar leaves no parser. The penalties are
     * initial values: insertion 2 and deletion 1 for each section-end boundary, and 1 for both
     * penalties of the header and footer begin boundaries. This method reads bounds_, so detectors
     * must be set before a non-null grammar is given.
     */
    public synchronized void setGrammar(IGrammarSet grammar)  {
        docModel_ = grammar;
        if (parser_ != null) {
            parser_.dispose();
            parser_ = null;
        }
        if (grammar == null) return;
        
        parser_ = ParserFactory.construct();
        parser_.setGrammarSet(docModel_);
        parser_.setAnnotateParse(true);
        
        for (int i = 0; i < bounds_.length; i++) {
            if (boundaryType_[i] == END_SECTION) {
                // initialize parameter with guess
                parser_.setInsertionPenalty(bounds_[i].getName(),2);
                parser_.setDeletionPenalty(bounds_[i].getName(),1);
            }
        }
        parser_.setDeletionPenalty("SectionBegin_Footer",1);
        parser_.setDeletionPenalty("SectionBegin_Header",1);
        parser_.setInsertionPenalty("SectionBegin_Footer",1);
        parser_.setInsertionPenalty("SectionBegin_Header",1);

            
        parser_.setActive(true);
    }
    
    /**
     * A non-null tagger is switched to the current vocabulary; null is stored as it is.
     */
    public synchronized void setTagger(DocumentTagger tagger) {
        this.tagger_ = tagger;
        if (tagger != null) {
            tagger.replaceVocab(detVocab_);
        }
    }
    

    /**
     * Writes only the detectors, each referring to the vocabulary element with id dvocab; the
     * grammar and the tagger are not written. Each detector must be a BoundaryDetector or a
     * FieldDetector, or its cast fails.
     */
    public void writeXml(Writer out)
    throws IOException{
        out.write("<?xml version=\"1.0\"?>\n");
        out.write("<!DOCTYPE XCalibur SYSTEM \"mmodal://XCalibur.dtd\" [] >\n");
        out.write("<XCalibur>\n");
        out.write("<DetectorVocab id=\"dvocab\"/>\n");
        out.write("<StructureDetector id='main'>\n");
        for (int i = 0; i < bounds_.length; i++) {
            BoundaryDetector bd = (BoundaryDetector)bounds_[i];
            out.write(bd.toXmlString("dvocab"));
            out.write("\n");
        }
        for (int i = 0; i < fields_.length; i++) {
            FieldDetector fd = (FieldDetector)fields_[i];
            out.write(fd.toXmlString("dvocab"));
            out.write("\n");
        }
        out.write("</StructureDetector>\n");
        out.write("</XCalibur>\n");
    }
    
    
    /**
     * XML descriptor that builds a StructureDetector from its child nodes.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String tag, Attributes attr, Node node, Document doc) {
            super(tag,attr,node,doc);
        }

        /**
         * Each child node is built with the new detector as its context and sorted by interface;
         * children of other kinds are dropped. setDetectors then derives the types and the
         * vocabulary, and the result is registered with setObject only when stable is true.
         */
        public Object buildObject(boolean stable)
        throws Throwable {
            Vector boundaries = new Vector();
            Vector fields = new Vector();
            NodeList nodeL = getChildNodes();
            int nodeN = nodeL.getLength();
            
            StructureDetector stru =new StructureDetector();
            for (int i = 0; i < nodeN; i++)
            {
                Object child = buildNode(nodeL.item(i),stru,stable);
                if (child instanceof IBoundaryDetector) {
                    boundaries.add(child);
                }
                else if (child instanceof IFieldDetector) {
                    fields.add(child);
                }
            }
            stru.setDetectors(boundaries,fields);
            
            if (stable) {
                setObject(stru);
            }
            return stru;
        }
        
        public final Class getType() { return (StructureDetector.class); }
    }


    
    /**
     * Mutable holder of one detected section. As an inner class, each instance belongs to a
     * StructureDetector.
     */
    public class ReportSection {
        String title_;
        String type_;
        String text_;
        
        public ReportSection(String title, String type, String text) {
            title_ = title;
            type_ = type;
            text_ = text;
        }
        
        public String getText() {return text_;}
        public String getTitle() {return title_;}
        public String getType() {return type_;}
        
        public void setText(String text) {text_ = text;}
        public void setTitle(String title) {title_ = title;}
        public void setType(String type) {type_ = type;}
    }   

}
