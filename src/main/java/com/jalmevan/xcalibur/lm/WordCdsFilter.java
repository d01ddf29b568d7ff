/*
 * Normalises whitespace-separated tokens by stripping marker prefixes, looking each token up in
 * the inherited word map, and then reducing group values and splitting multi-word tokens. Both
 * filter methods first pass input through an optional prior filter. They then split it on runs of
 * whitespace, send every token through _filter and rejoin the results with single spaces. Marker
 * removal runs before the map lookup, so "unr_paris" is looked up as "paris", and the group and
 * multi-word rules then act on the mapped value. The Descriptor builds and configures an instance
 * from XML attributes and can load its word map from a file.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * This class implements a WordMap specialization.
 * The corrector maps classes, groups and members according to different strategies.
 */
public class WordCdsFilter extends WordMapFilter {
	
	public static enum ClassMappingRule { MAP2CLASS, MAP2MEMBER, NOMAPPING }
	
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String name,
				Attributes attrs,
				com.jalmevan.xcalibur.xml.Node parent,
				Document doc) {
			super(name, attrs, parent, doc);
		}

		/**
		 * Build a new Object for this XML descriptor and put it in the XML symbol table.
		 * @param isSingleton a boolean value
		 * @return a WordCdsFilter
		 * @throws Throwable 
		 */
		public Object buildObject(boolean isSingleton) throws Throwable {
			String name = getAttribute("name", false);
			
			WordCdsFilter wmf = new WordCdsFilter(name);
			
			String s = getAttribute("wordMapFile", false);
			String mappingRule = getAttribute("classMappingRule", false);
			Boolean removePttMarker = getBooleanAttribute("removePttMarker", true);
			Boolean removeUnkMarker = getBooleanAttribute("removeUnkMarker", true);
			Boolean splitMultiWords = getBooleanAttribute("splitMultiWords", true);
			
			// Each setting below is applied only when its attribute yields a non-null value, so
			// absent attributes leave the constructor defaults in place.
			if( mappingRule != null ) {
				ClassMappingRule rule;
				
				// The attribute must spell an enum constant exactly; any other text fails the
				// whole build.
				if( mappingRule.equals("MAP2CLASS") )
					rule = ClassMappingRule.MAP2CLASS;
				else if( mappingRule.equals("MAP2MEMBER") )
					rule = ClassMappingRule.MAP2MEMBER;
				else if( mappingRule.equals("NOMAPPING") )
					rule = ClassMappingRule.NOMAPPING;
				else
					throw new IllegalArgumentException("Unknown value for classMappingRule_");
				
				wmf.setClassMappingRule(rule);
			}
				
			if( removePttMarker != null )
				wmf.setRemovePttMarker(removePttMarker);

			if( removeUnkMarker != null )
				wmf.setRemoveUnkMarker(removeUnkMarker);

			if( splitMultiWords != null )
				wmf.setSplitMultiWords(splitMultiWords);

			// Without a wordMapFile attribute the filter keeps an empty word table and prefix
			// tree.
			if( s != null ) {
				// read the dictionary
				TextReader r = new TextReader(href2fileName(s));
				wmf.loadMap(r);
				r.close();
			}
			
			if( isSingleton )
				setObject(wmf);
			
			return wmf;
		}

		@Override
		public final Class getType() {
			return WordCdsFilter.class;
		}
	}

	/**
	 * Separate from the superclass's private name; the one-argument constructor sets only this
	 * field, because the superclass is built by its no-argument constructor.
	 */
	private String name_;
	private ClassMappingRule classMappingRule_;
	private boolean doRemovePttMarker_;
	private boolean doRemoveUnkMarker_;
	private boolean doSplitMultiWords_;
	/**
	 * When set, it runs on input before tokenising; null means the input is used as given.
	 */
	private TextFilter priorTextFilter_;

    public WordCdsFilter() {
        doRemovePttMarker_ = true;
        doRemoveUnkMarker_ = true;
        doSplitMultiWords_ = true;
        classMappingRule_ = ClassMappingRule.MAP2CLASS;
        name_ = "NONE";
    }

    public WordCdsFilter(String name_) {
        this.name_ = name_;
        doRemovePttMarker_ = true;
        doRemoveUnkMarker_ = true;
        doSplitMultiWords_ = true;
        classMappingRule_ = ClassMappingRule.MAP2CLASS;
    }

    private String _filter(String s) {
        String cls = s;

        // With both flags on, at most one marker of each kind is removed, and in this order, so
        // "unr_UNK_x" becomes "x" but "UNK_unr_x" becomes "unr_x".
        if (doRemovePttMarker_ && (cls.startsWith("unr_") || cls.startsWith("rel_")))
            cls = cls.substring(4);

        if (doRemoveUnkMarker_ && cls.startsWith("UNK_"))
            cls = cls.substring(4);

        // map returns the token itself when nothing matches, so cls stays non-null for the checks
        // below.
        cls = super.map(cls);

        // if the class is mapped to a group
        if( cls.startsWith("@@") ) {
        	switch( classMappingRule_ ) {
        	case MAP2CLASS:
        		// Searching from index 2 skips the leading "@@", so the cut falls at the '@' that
        		// ends the group name.
        		cls = cls.substring(0, cls.indexOf('@', 2) + 1);
        		break;
        	case MAP2MEMBER:
        		cls = cls.substring(cls.indexOf('@', 2) + 1);
        		break;
        	case NOMAPPING:
        		// pass
        		break;
        	default:
        		throw new IllegalArgumentException("Unknown value for classMappingRule_");
        	}
        }

        // Runs after group reduction, so a member part such as "__new_york" is split as well.
        if (doSplitMultiWords_ && cls.startsWith("__"))
            cls = cls.substring(2).replace("_", " ");

        return cls;
    }

    @Override
    public String filter(String text) {
    	String s;
    	
    	if( priorTextFilter_ != null )
    		s = priorTextFilter_.filter(text);
    	else
    		s = text;

        // A null from the prior filter is passed on unchanged.
        if (s == null) return null;

        StringBuffer sb = new StringBuffer(s.length());
        String[] tokens = s.split("\\s+");

        // Only a string made entirely of whitespace splits into zero tokens; it gives an empty
        // result.
        if (tokens.length == 0) return "";

        // The loop stops after the last token, so no trailing space is written.
        for (int i = 0; ; i++) {
            sb.append(_filter(tokens[i]));

            if (i == (tokens.length - 1)) break;

            sb.append(' ');
        }
        return sb.toString();
    }

	@Override
	public void filter(Reader is, Writer os) throws IOException {
        BufferedReader bfInputStream_ =
                (is instanceof BufferedReader) ? (BufferedReader) is : new BufferedReader(is);
        BufferedWriter bfOutputStream_ =
                (os instanceof BufferedWriter) ? (BufferedWriter) os : new BufferedWriter(os);
        
        TextFilter priorTextFilter = priorTextFilter_;

        String line;
        while ((line = bfInputStream_.readLine()) != null) {

            if (priorTextFilter != null) line = priorTextFilter.filter(line);

            // A line that the prior filter turns into null is dropped, and no output line is
            // written for it.
            if (line == null) continue;

            String[] tokens = line.split("\\s+");

            // A line made only of whitespace has no tokens; it gives an empty output line.
            if (tokens.length == 0) {
                bfOutputStream_.newLine();
                continue;
            }

            for (int i = 0; ; i++) {
                bfOutputStream_.append(_filter(tokens[i]));

                if (i == (tokens.length - 1)) break;

                bfOutputStream_.append(' ');
            }
            bfOutputStream_.newLine();
        }
        // Flushes but leaves both streams open for the caller.
        bfOutputStream_.flush();
    }
    
    public ClassMappingRule getClassMappingRule() {
    	return classMappingRule_;
    }
    
    public boolean getRemovePttMarker() {
    	return doRemovePttMarker_;
    }
    
    public boolean getRemoveUnkMarker() {
    	return doRemoveUnkMarker_;
    }

    public boolean getSplitMultiWords() {
    	return doSplitMultiWords_;
    }

    public void setClassMappingRule(ClassMappingRule rule) {
    	classMappingRule_ = rule;
    }

    /**
     * Set an input filter to provide this filter with pre-filtered input.
     * @param tf a TextFilter
     */
    public void setPriorTextFilter(TextFilter tf) {
        priorTextFilter_ = tf;
    }
    
    public void setRemovePttMarker(boolean b) {
    	doRemovePttMarker_ = b;
    }

    public void setRemoveUnkMarker(boolean b) {
    	doRemoveUnkMarker_ = b;
    }
    
    public void setSplitMultiWords(boolean b) {
    	doSplitMultiWords_ = b;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Only the inherited map and prefix tree are printed; the flags and this class's name are
        // not.
        sb.append("<WordCdsFilter>").append(super.toString()).append("</WordCdsFilter>");

        return sb.toString();
    }
}
