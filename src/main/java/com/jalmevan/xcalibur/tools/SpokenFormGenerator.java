/*
 * Wraps a native generator that uses a vocabulary and grammar set to turn a written form into a
 * spoken-form string or rule, with help from a tokenizer and a table of written-to-spoken
 * mappings. The Java side adds two text loaders: readExceptions gives the tokenizer the first word
 * of each line as an exception token, and readMappings passes written/spoken pairs to addMapping.
 * The nested Descriptor builds an instance from XML attributes in one of two ways. It either
 * creates a fresh one from a vocabulary and grammar set and configures the tokenizer, grammar
 * names, through token and both files, or it loads a serialized instance named by href.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammar;
import com.talmezo.grammar.IRuleParse;

public class SpokenFormGenerator extends RefObject {
   static private native long SpokenFormGenerator_(ObjectInputStream in);
   public SpokenFormGenerator(ObjectInputStream in) {
      super(SpokenFormGenerator_(in));
   }

   /**
    * Reads a serialized generator from the file and closes the stream once the constructor has
    * consumed it.
    */
   static public SpokenFormGenerator loadObject(String fileName) {
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
      SpokenFormGenerator obj = new SpokenFormGenerator(in);
      in.close();
      return obj;
   }

   static public native long SpokenFormGenerator_(Vocab vocab, GrammarSet set);
   public SpokenFormGenerator(Vocab vocab, GrammarSet set) {
      super(SpokenFormGenerator_(vocab, set));
   }

   protected SpokenFormGenerator(long handle) { super(handle); }
   public native void addMapping(String writtenForm, String spokenForm);
   public native String generateSpokenForm();
   public native IRule generateSpokenFormRule();
   public native GrammarSet getGrammarSet();
   public native boolean getIgnoreGrammarWeights();
   public native IRule getMapping(String writtenForm);
   public native String getNumberGrammarName();
   public native String getSpellingGrammarName();
   public native String getSymbolGrammarName();
   public native String getThroughToken();
   public native SfgTokenSequence getTokenSequence();
   public native SfgTokenizer getTokenizer();
   public native Vocab getVocab();
   public native String getWrittenForm();
   static public native int getSelectionEndPos(IRuleParse ruleParse);
   static public native int getSelectionStartPos(IRuleParse ruleParse);
   public native boolean hasMapping(String writtenForm);
   /**
    * Adds the first whitespace-separated word of each line as an exception token on the tokenizer
    * returned by getTokenizer, and drops the rest of the line: "etc. some note" adds only "etc.".
    * The reader is wrapped in a BufferedReader only when it is not one already, and it is not
    * closed here.
    */
   public void readExceptions(java.io.Reader reader) throws java.io.IOException {
      java.io.BufferedReader inputReader = (reader instanceof java.io.BufferedReader) ? (java.io.BufferedReader) reader : new java.io.BufferedReader(reader); 
      SfgTokenizer tokenizer = getTokenizer();
      for ( String line; (line = inputReader.readLine()) != null; ) {
         String[] chunks = line.trim().split("\\s+"); // trim() removes leading and trailing spaces. split("\\s+") splits into tokens using as separator one or more spaces (\s -> space, + -> one or more)
         if (chunks.length > 0) {
            tokenizer.addExceptionToken(chunks[0]);
         }
      }
   }
   /**
    * Each trimmed line is split at its first run of whitespace into a written form and a spoken
    * form, so the spoken form keeps its inner spaces: "Dr. doctor of" calls addMapping("Dr.",
    * "doctor of"). A line with a single word, or an empty line, yields fewer than two chunks and
    * is logged and skipped.
    */
   public void readMappings(java.io.Reader reader) throws java.io.IOException {
      java.io.BufferedReader inputReader = (reader instanceof java.io.BufferedReader) ? (java.io.BufferedReader) reader : new java.io.BufferedReader(reader); 
      for ( String line; (line = inputReader.readLine()) != null; ) {
         line = line.trim();
         String[] chunks = line.split("\\s+", 2); // trim() removes leading and trailing spaces. split("\\s+", 2) splits into 2 tokens (max) using as separator one or more spaces (\s -> space, + -> one or more)
         if (chunks.length > 1) {
            addMapping(chunks[0], chunks[1]);
         } else {
            Log.getInfo().write("Ignoring line " + line + '\n');
         }
      }
   }
   public native void saveObject(ObjectOutputStream out);
   public void saveObject(String fileName) {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
      saveObject(out);
      out.close();
   }
   public native void setIgnoreGrammarWeights(boolean ignoreGrammarWeights);
   public native void setNumberGrammarName(String number);
   public native void setSpellingGrammarName(String spelling);
   public native void setSymbolGrammarName(String spelling);
   public native void setThroughToken(String throughToken);
   public native void setTokenizer(SfgTokenizer tokenizer);
   public native void setVocab(Vocab vocab);
   public native void setWrittenForm(String writtenForm);
   public native void updateSelectionRule(IRuleGrammar grammar, String x, int y, boolean selectionRule);
   public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
      public Descriptor(String nodeName, Attributes attrs, Node parent, Document doc) { super(nodeName, attrs, parent, doc); }
      /**
       * Builds a new generator, sets the vocabulary on its tokenizer and applies each optional
       * attribute only when it is present, so absent attributes keep the native defaults. An href
       * is only logged here, not loaded. The single encoding attribute is used for both the
       * exceptions file and the mappings file, whose paths are resolved through href2fileName.
       */
      public Object buildObject(Vocab vocab, GrammarSet grammarSet, boolean program) throws Throwable {
         SpokenFormGenerator obj = new SpokenFormGenerator(vocab, grammarSet);
         Log.getInfo().write("setting vocabulary on tokenizer!!\n");
         SfgTokenizer tokenizer = obj.getTokenizer();
         tokenizer.setVocab(vocab);
         String decimalNumberRegex = getAttribute("decimalNumberRegex", null); 
         if (decimalNumberRegex != null) {
            tokenizer.setDecimalNumberRegex(decimalNumberRegex); 
         }
         // The tokenizer is set back on the generator after its vocabulary and regex have been
         // applied.
         obj.setTokenizer(tokenizer);
         String href = getAttribute("href", null);
         if (href != null) {
            Log.getInfo().write("SpokenFormGenerator Ignoring href=\"" + href+ "\"/>\n");
         }
         String encoding = getAttribute("encoding");
         Log.getInfo().write("XXXXXXXXXXXXXXXXXXXXXXXX " + encoding + '\n');
         String numberGrammarName = getAttribute("numberGrammarName", null);
         if (numberGrammarName != null) {
            obj.setNumberGrammarName(numberGrammarName);
         }
         String symbolGrammarName = getAttribute("symbolGrammarName", null);
         if (symbolGrammarName != null) {
            obj.setSymbolGrammarName(symbolGrammarName);
         }     
         String spellingGrammarName = getAttribute("spellingGrammarName", null);
         if (spellingGrammarName != null) {
            obj.setSpellingGrammarName(spellingGrammarName);
         }
         String throughToken = getAttribute("throughToken", null);
         if (throughToken != null) {
            obj.setThroughToken(throughToken);
         }
         String exceptionsFile = getAttribute("exceptionsFile", null);
         if (exceptionsFile != null) {
            TextReader r = new TextReader(href2fileName(exceptionsFile), encoding);
            obj.readExceptions(r);
         }
         String mappingsFile = getAttribute("mappingsFile", null);
         if (mappingsFile != null) {
            TextReader r = new TextReader(href2fileName(mappingsFile), encoding);
            obj.readMappings(r);
         }
         // Logs an opening tag that echoes the settings in effect. Grammar names are read back
         // from the generator. The regex appears only when the attribute was given and the
         // tokenizer returns a non-null one. File names appear exactly as given in the attributes.
         StringBuffer sb = new StringBuffer("<SpokenFormGenerator");
         if (obj.getNumberGrammarName() != null) {
            sb.append(" numberGrammarName=\"" + obj.getNumberGrammarName() + "\"");
         }
         if (obj.getSymbolGrammarName() != null) {
            sb.append(" symbolGrammarName=\"" + obj.getSymbolGrammarName() + "\"");
         }
         if (obj.getSpellingGrammarName() != null) {
            sb.append(" spellingGrammarName=\"" + obj.getSpellingGrammarName() + "\"");
         }
         if (decimalNumberRegex != null) {
            if (tokenizer.getDecimalNumberRegex() != null) {
               sb.append(" decimalNumberRegex=\"" + tokenizer.getDecimalNumberRegex() + "\"");
            }
         }
         if (throughToken != null) {
            sb.append(" throughToken=\"" + obj.getThroughToken() + "\"");
         }
         if (exceptionsFile != null) {
            sb.append(" exceptionsFile=\"" + exceptionsFile + "\"");
         }
         if (mappingsFile != null) {
            sb.append(" mappingsFile=\"" + mappingsFile + "\"");
         }
         Log.getInfo().writeln(sb.toString()); 
         // When program is set, the object is registered with setObject before the child nodes are
         // built with it.
         if (program) {
            setObject(obj);
         }
         buildNodes(obj, program);
         Log.getInfo().writeln("</SpokenFormGenerator>");
         return obj;
      }
      /**
       * Loads a serialized generator from the file named by href. Without an href attribute
       * nothing is loaded, and null is passed on to setObject and buildNodes and then returned.
       */
      public Object buildObject(boolean program) throws Throwable {
         String href = getAttribute("href");
         SpokenFormGenerator obj = null;
         if (href != null) {
            Log.getInfo().writeln("<SpokenFormGenerator href=\"" + href + "\"/>"); 
            obj = SpokenFormGenerator.loadObject(href2fileName(href));
         }
         if (program) {
            setObject(obj);
         }
         buildNodes(obj, program);
         return obj;
      }
      public Class getType() { return SpokenFormGenerator.class; }
   }
}
