/*
 * Wraps a natively implemented tokenizer, held through a handle passed to RefObject, that splits
 * an utterance into an SfgTokenSequence via process. It can be built empty or read from an object
 * stream, and it round-trips to a file through loadObject and saveObject. Exception tokens, a
 * decimal-number regex and a vocabulary are configured through the native setters.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;

public class SfgTokenizer extends RefObject {
   static public native long SfgTokenizer_();
   public SfgTokenizer() {
      super(SfgTokenizer_());
   }

   static private native long SfgTokenizer_(ObjectInputStream in);
   public SfgTokenizer(ObjectInputStream in) {
      super(SfgTokenizer_(in));
   }

   /**
    * Opens the file, lets the stream constructor read the native state, and then closes the stream
    * before returning the object.
    */
   static public SfgTokenizer loadObject(String fileName) {
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
      SfgTokenizer obj = new SfgTokenizer(in);
      in.close();
      return obj;
   }

   protected SfgTokenizer(long handle) { super(handle); }
   public native void addExceptionToken(String exceptionToken);
   public native String[] getExceptionTokens();
   public native String getDecimalNumberRegex();
   public native SfgTokenSequence process(String utterance);
   public native void saveObject(ObjectOutputStream out);
   public void saveObject(String fileName) {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
      saveObject(out);
      out.close();
   }
   public native void setDecimalNumberRegex(String decimalNumberRegex);
   public native void setVocab(Vocab vocab);
   public native void updateRegexExceptions();
}
