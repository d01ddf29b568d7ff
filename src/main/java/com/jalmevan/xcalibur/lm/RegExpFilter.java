package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class implements rules encoded as Java RegExp (regular expressions).
 *
 */
public class RegExpFilter implements TextFilter {

	/**
	 * Builds a RegExpFilter from its XML element, with the substitutions supplied by the caller.
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String name,
				Attributes attrs,
				Node parent,
				Document doc) {
			super(name, attrs, parent, doc);
		}

		/**
		 * Build a new Object for this XML descriptor and put it in the XML symbol table.
		 * @param substitutions the substitutions to add, in order
		 * @param isSingleton a boolean value
		 * @return a RegExpFilter
		 * @throws Throwable 
		 */
		public Object buildObject(RegExpSub[] substitutions, boolean isSingleton) throws Throwable {
			String name = getAttribute("name", false);
			
			RegExpFilter filter = new RegExpFilter(name);
			// A missing doRuleCounting attribute is passed on as false here, unlike the
			// no-argument constructors, which default counting to true.
			filter.setDoRuleCounting(getBooleanAttribute("doRuleCounting", false));
			
			int n = substitutions.length;
			// Substitutions are added in array order, and that order is the order they are applied
			// in.
			for( int i = 0; i < n; i++ ) {
				filter.addSubstitution(substitutions[i]);
			}
			
			// Only singleton descriptors record the filter in the XML symbol table; other callers
			// just get the new object back.
			if( isSingleton )
				setObject(filter);
			
			return filter;
		}

		@Override
		public final Class getType() {
			return RegExpFilter.class;
		}
	}

	private String name_;
	private ArrayList<RegExpSub> regExpSubsA_;
	private boolean doRuleCounting_;

    private TextFilter priorTextFilter_;

    public RegExpFilter() {
    	regExpSubsA_ = new ArrayList<RegExpSub>(128);
        doRuleCounting_ = true;
        name_ = "NONE";
    }

    public RegExpFilter(String name_) {
        regExpSubsA_ = new ArrayList<RegExpSub>(128);
        doRuleCounting_ = true;
        this.name_ = name_;
    }

    /**
     * Applies every substitution to the output of the one before it, so a later rule sees text
     * already rewritten by earlier ones. Null input gives null.
     */
    private String _filter(String text) {
        if (text == null) return null;
        
        RegExpSub regExpSub_;
        Matcher m;
        Pattern ptrn_;
        String substs_;
        String s = text;
        // Copied once so that one call either counts for every rule or for none.
        final boolean rc = doRuleCounting_;

        //
        // Apply _in order_ all the substitutions.
        final int n = regExpSubsA_.size();
        for (int i = 0; i < n; i++) {
            regExpSub_ = regExpSubsA_.get(i);

            ptrn_ = regExpSub_.pattern_;
            substs_ = regExpSub_.substitution_;

            m = ptrn_.matcher(s);
            
            // Counts inputs in which the rule matched at least once, not the number of matches.
            // For example, "aaa" against "a" adds 1, not 3.
            if( rc && m.find() ) regExpSub_.ruleCounter_++;
            
            // replaceAll treats '$' and '\' in the substitution as group references and escapes.
            s = m.replaceAll(substs_);
        }

        return s;
    }

    private void addSubstitution(RegExpSub regExpSub) {
        regExpSubsA_.add(regExpSub);
    }

    private void addSubstitution(RegExpSub[] a) {
    	final int n = a.length;
    	for( int i = 0; i < n; i++ )
    		regExpSubsA_.add(a[i]);
    }

    /**
     * Add a new regular expression to this corrector. The order of addition is
     * important.
     * @param id this is the regular expression id;
     * @param regex this is the regular expression to be matched;
     * @param substitution this is the substitution for the string
     * matching regular expression <code>regex</code>.
     * @param useBackReferences whether the substitution uses back references.
     */
    public void addSubstitution(String id, String regex, String substitution, boolean useBackReferences) {
        RegExpSub regExpSub = new RegExpSub(id, regex, substitution, useBackReferences);
        regExpSubsA_.add(regExpSub);
    }
    
    public void clearRuleCounters() {
    	final int n = regExpSubsA_.size();
    	for( int i = 0; i < n; i++ )
    		regExpSubsA_.get(i).ruleCounter_ = 0;
    }

    /**
     * The prior filter, if set, runs first, and this filter's rules run on its output.
     */
    @Override
	public String filter(String text) {
    	TextFilter f = priorTextFilter_;
    	String s;
    	if( f != null )
    		s = f.filter(text);
    	else
    		s = text;
    	
    	return _filter(s);
    }

	@Override
	public void filter(Reader is, Writer os) throws IOException {
        BufferedReader bfInputStream_ =
                (is instanceof BufferedReader) ? (BufferedReader) is : new BufferedReader(is);
        BufferedWriter bfOutputStream_ =
                (os instanceof BufferedWriter) ? (BufferedWriter) os : new BufferedWriter(os);
        
        TextFilter priorTextFilter = priorTextFilter_;

        // Lines are read until the end of the stream, waiting for input when none is buffered.
        String line;
        while ((line = bfInputStream_.readLine()) != null) {

            if (priorTextFilter != null) line = priorTextFilter.filter(line);

            String cline = _filter(line);

            // Each input line gives exactly one output line, ended by the platform line separator.
            bfOutputStream_.append(cline);
            bfOutputStream_.newLine();
        }
        // The writer is flushed but left open; closing it is up to the caller.
        bfOutputStream_.flush();
    }
    
    /**
     * Is rule coutning enabled?
     * @param b a boolean value
     * @return a boolean
     */
    public boolean getDoRuleCounting(boolean b) {
    	return doRuleCounting_;
    }

    public void setDoRuleCounting(boolean b) {
    	doRuleCounting_ = b;
    }

    /**
     * Set an input filter to provide this filter with pre-filtered input.
     * @param tf a TextFilter
     */
    public void setPriorTextFilter(TextFilter tf) {
        priorTextFilter_ = tf;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("<RegExpFilter name=\"").append(name_).
        append("\" doRuleCounting=\"").append(doRuleCounting_).append("\">\n");

        final int n = regExpSubsA_.size();
        for (int i = 0; i < n; i++ ) {
            sb.append(regExpSubsA_.get(i).toString()).append("\n");
        }

        sb.append("</RegExpFilter>");

        return sb.toString();
    }
}
