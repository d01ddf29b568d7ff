/*
 * Wraps a native JSGF rule grammar and loads grammars into a GrammarSet whose token vocabulary
 * every new grammar shares. Loading by name turns the dotted name into a .gram resource and looks
 * for it under the context URL, then on the system class path. Failing both, it uses a compiled
 * .gram.xc file found by ResourceLocator. For a text grammar, the header is read first to pick
 * locale and encoding, and then the Reader overload parses the full text. Each loaded grammar is
 * put into the set, and loadImports keeps loading the names resolveImports reports until none
 * remain.
 */
package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ResourceLocator;
import com.jalmevan.xcalibur.base.StringReader;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammar;
import com.talmezo.grammar.IRuleGrammarJsgf;
import com.talmezo.grammar.IRuleName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.GrammarSyntaxDetail;

public class RuleGrammarJsgf extends IRuleGrammarJsgf 
{

    /**
     * Any other version in the first header field only logs a warning, and loading goes on.
     */
    public static final String JSGF_VERSION = "V1.0";

    /**
     * Taken from the third header field of a text grammar loaded by name. It stays null for binary
     * loads and for direct Reader loads.
     */
    private String locale_;

    /**
     * Holds the second header field when present, else the platform default reported by
     * InputStreamReader.getEncoding. It stays null for binary loads and direct Reader loads.
     */
    private String encoding_;

    /**
     * Base URL that loadImports passes to the name loader, so imported .gram files are looked up
     * relative to it.
     */
    private URL context_;

    protected RuleGrammarJsgf(long handle) 
    {
        super(handle);
        locale_ = null;
        encoding_ = null;
        context_ = null;
    }

    private native static long RuleGrammarJsgf_(ObjectInputStream objectinputstream, CFGTokenVocab cfgtokenvocab);

    private native static long RuleGrammarJsgf_(String s, CFGTokenVocab cfgtokenvocab);

    private RuleGrammarJsgf(ObjectInputStream in, CFGTokenVocab tokenVocab) {
        super(RuleGrammarJsgf_(in, tokenVocab));
        this.locale_ = null;
        this.encoding_ = null;
        this.context_ = null;
    }

    private RuleGrammarJsgf(String grammarName, CFGTokenVocab tokenVocab) {
        super(RuleGrammarJsgf_(grammarName, tokenVocab));
        this.locale_ = null;
        this.encoding_ = null;
        this.context_ = null;
    }

    public static RuleGrammarJsgf loadJsgf(ObjectInputStream in, 
    		boolean loadImports, GrammarSet grammars) throws IOException,
            GrammarException {
    	
        RuleGrammarJsgf grammar = new RuleGrammarJsgf(in, grammars
                .getTokenVocab());
        grammars.putGrammar(grammar, true);
        if (loadImports)
            grammar.loadImports(grammars);
        return grammar;
    }

    public static RuleGrammarJsgf loadJsgf(Reader in, boolean loadImports,
            GrammarSet grammars) throws IOException,
            GrammarException {
        return loadJsgf(null, in, loadImports, grammars);
    }

    public static RuleGrammarJsgf loadJsgf(URL context, 
    		Reader rin, boolean imports, GrammarSet grammars) 
    		throws IOException, GrammarException 
    {
        // The whole reader is copied into a string line by line, with a newline after each line,
        // so parsing runs on an in-memory StringReader.
        StringWriter sw = new StringWriter();
        BufferedReader br = rin instanceof BufferedReader ? ((BufferedReader) rin)
                : new BufferedReader(rin);
        String container;
        while ((container = br.readLine()) != null) {
            sw.write(container);
            sw.write("\n");
        }
        
        StringReader sr = new StringReader(sw.toString());
        JsgfReader in = new JsgfReader(sr, 1);
        // Any exception from the header is ignored, and reading goes on with the grammar name.
        try {
            in.readHeader();
        }catch (Exception e) {
        }
        String grammarName = in.readGrammarName();
        // The name declared in the text becomes the grammar's name, whatever resource it came
        // from; loadImports compares against this name.
        RuleGrammarJsgf grammar = new RuleGrammarJsgf(grammarName, grammars.getTokenVocab());
        String docComment = in.getLastDocComment();
        if (docComment != null)
            grammar.setGrammarDocComment(docComment);
        try {
            grammar.loadJsgfBody(in);
        }
        catch (GrammarException e) {
        	
            // A body parse error is enriched with the grammar name, the context URL and the
            // reader's current line and character, then rethrown. The grammar is not put into the
            // set in that case.
            GrammarSyntaxDetail detail = new GrammarSyntaxDetail();
            detail.grammarName = grammar.getGrammarName();
            detail.grammarLocation = context;
            detail.lineNumber = in.getLineNumber();
            detail.message = e.getMessage();
            detail.charNumber = in.getLineCharacter();
            e.addDetail(detail);
            throw e;
        }
        // Registered as top-level here. When the name loader calls this with imports off, it
        // re-registers the grammar with its own topLevel flag and loads the imports itself.
        grammars.putGrammar(grammar, true);
        grammar.setContext(context);
        if (imports)
            grammar.loadImports(grammars);
        return grammar;
    }

    public static RuleGrammarJsgf loadJsgf(URL context, String grammarName,
            boolean imports, GrammarSet grammars) throws IOException,
            GrammarException,
            MalformedURLException, UnsupportedEncodingException 
    {
    	
        return loadJsgf(context, grammarName, imports, grammars, true);
    }

    private static RuleGrammarJsgf loadJsgf(URL context, 
    		String grammarName, boolean imports, GrammarSet grammars, boolean asTopLevel) 
    				throws IOException, GrammarException,
            MalformedURLException, 
            UnsupportedEncodingException 
    {
    	
        // Example: the name cmd.digits becomes the resource cmd/digits.gram.
        String resourceName = grammarName.replace('.', '/') + ".gram";
        boolean topLevel = asTopLevel;
        
        // A grammar already in the set as top-level stays top-level even when it is loaded again
        // as an import. Otherwise the asTopLevel flag decides.
        if (!grammars.contains(grammarName))
        	topLevel = asTopLevel;
          
        else {
            if (asTopLevel || grammars.isTopLevel(grammarName))
              	topLevel = true;
            else
              	topLevel = false;
        }
        // Two streams are opened on the same resource. The first, is, is used only to read the
        // header, because the header decides the encoding. The second, isb, is then decoded with
        // that encoding for the full parse.
        InputStream isb;
        InputStream is;
        String locale;
        
        if (context != null) {
            URL url = new URL(context, resourceName);
            try {
                is = url.openStream();
                // If opening either stream fails, both are set to null so the class path is tried
                // next.
                isb = url.openStream();
            } catch (IOException e) {
                is = null;
                isb = null;
            }
        } 
        else 
        {
        	is = null;
        	isb = null;
        }
        if (is == null) 
        {
            is = ClassLoader.getSystemResourceAsStream(resourceName);
            isb = ClassLoader.getSystemResourceAsStream(resourceName);
        }
        RuleGrammarJsgf grammar;
        
        if (is != null) 
        {
            locale = null;
            Log.getInfo().writeln(
                    "Loading grammar '" + grammarName + "' from text file '"
                            + resourceName + "'\n");
            String encoding;
            StringWriter sw = new StringWriter();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String container;
            // only the first lines are needed to read the header
            for (int i = 0; (container = br.readLine()) != null && i < 10; i++) {
                sw.write(container);
                sw.write("\n");
            }

            StringReader sr = new StringReader(sw.toString());
            JsgfReader in = new JsgfReader(sr, 1);
            // Fields are used as [0] version, [1] encoding and [2] locale. An empty result stops
            // loading with a GrammarException.
            String[] grammar_info = in.readHeader();
            if (grammar_info.length == 0)
                throw new GrammarException(
                        "RuleGrammarJsgf.loadJsgf: missing header");
            if (!grammar_info[0].equals(JSGF_VERSION))
                Log.getInfo().writeln(
                        "Warning: unsupported JSGF-version " + grammar_info[0]
                                + "\n");
            if (grammar_info.length > 2)
                locale = grammar_info[2];
            InputStreamReader rin;
            // With fewer than two fields the platform default charset decodes the text. Otherwise
            // the declared name is used, and InputStreamReader throws UnsupportedEncodingException
            // for a name it does not know.
            if (grammar_info.length < 2) {
                rin = new InputStreamReader(isb);
                encoding = rin.getEncoding();
            } else {
                rin = new InputStreamReader(isb, grammar_info[1]);
                encoding = grammar_info[1];
            }
            // Imports are off here so the grammar gets its final topLevel flag before any import
            // loads.
            grammar = loadJsgf(context, rin, false, grammars);
            grammar.setLocale(locale);
            grammar.setEncoding(encoding);
        }else{
            // With no text resource, a compiled file is searched under $(CLASSPATH). A null path
            // becomes an IOException, which loadImports reports as an unresolved import.
            String pathname = ResourceLocator.locateResource("$(CLASSPATH)", grammarName, ".gram.xc");
            if (pathname == null)
                throw new IOException("Can't locate grammar :" + grammarName);
            Log.getInfo().writeln(
                    "Loading grammar '" + grammarName + "' from binary file '"
                            + pathname + "'\n");
            FileInputStream fin = new FileInputStream(pathname);
            ObjectInputStream objIn = new ObjectInputStream(fin);
            grammar = loadJsgf(objIn, false, grammars);
        }
        
        grammar.setContext(context);
        
       	// This second registration uses the computed flag. For an import that was not already
       	// top-level, it is false.
       	grammars.putGrammar(grammar, topLevel);
       	
       	if (imports)
       		grammar.loadImports(grammars);
       	return grammar;
    }

    public native void loadJsgfBody(JsgfReader jsgfreader)
    throws GrammarException;

    public static native IRule ruleForJsgf(String s)
    throws GrammarException;

    public native String getPackageName();

    public native void addImport(RuleName rulename);

    public native void removeImport(RuleName rulename)
    throws IllegalArgumentException;

    public native IRuleName[] listImports();

    public native IRuleName[] listImplicitImports();

    public native void setImportDocComment(RuleName rulename, String s);

    public native void setRuleDocComment(RuleName rulename, String s);

    public native void appendRuleDocComment(RuleName rulename, String s);

    public native void setGrammarDocComment(String s);

    public native String getImportDocComment(RuleName rulename);

    public native String getRuleDocComment(String s);

    public native String getGrammarDocComment();

    public native CFGTokenVocab getTokenVocab();

    public native CFGTagVocab getStringTable();

    public native IRuleGrammar copy(CFGTokenVocab tokenVocab, boolean copyStringTables);

    /**
     * Puts this grammar into the set as non-top-level if it is absent. Each pass then loads every
     * name from resolveImports with asTopLevel false and imports true, so nested imports load
     * recursively. The loop ends only when resolveImports returns an empty array.
     */
    public void loadImports(GrammarSet grammars) throws GrammarException {
        if (!grammars.contains(getGrammarName()))
            grammars.putGrammar(this, false);
        do {
            String[] imports_ = resolveImports(grammars);
            if (imports_.length <= 0)
                break;
            for (int i = 0; i < imports_.length; i++) {
                RuleGrammarJsgf grammar_;
                try {
                    grammar_ = loadJsgf(context_, imports_[i], true, grammars, false);
                } catch (IOException e) {
                    GrammarException gx1 = new GrammarException(
                            "Can't resolve import :" + imports_[i] + " error:" + e);
                    gx1.addDetail(new GrammarSyntaxDetail(getGrammarName(),
                            context_, null, null, -1, -1, "Unresolved import of grammar "
                                    + imports_[i]));
                    throw gx1;
                }
                GrammarException gx2;
                // Example: asking for a.digits and getting a file that declares a.numbers throws
                // here, even though the loader has already put that grammar into the set.
                if (!grammar_.getGrammarName().equals(imports_[i]))
                {
                    gx2 = new GrammarException("When loading imported grammar '" + imports_[i]
                            + "' found grammar:'" + grammar_.getGrammarName()
                            + "'. Wrong grammar respectively file name?");
                    throw gx2;
                }
            }

        } while (true);
    }

    public native String[] resolveImports(GrammarSet grammarset)
    throws GrammarException;

    public native String toMsSapiString(int indent);
    
    public native String toString();

    public native String toFormatedString();

    public native static String toString(IRule rule);

    public native static String toString(IRuleGrammar grammar);

    public native String getSimpleGrammarName();

    public URL getContext() 
    {
        return context_;
    }

    /**
     * A null context makes the name loader skip the URL lookup and go straight to the class path.
     */
    public void setContext(URL context) 
    {
        context_ = context;
    }

    public String getLocale() 
    {
        return locale_;
    }

    public void setLocale(String string) 
    {
        locale_ = string;
    }

    public String getEncoding() 
    {
        return encoding_;
    }

    public void setEncoding(String string) 
    {
        encoding_ = string;
    }
}
