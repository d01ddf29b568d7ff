/*
 * Wraps a native mapping that pairs a spoken form with a written form under a rule name, together
 * with capitalization and spacing hints and a postfix. It applies itself to a partial-result token
 * sequence through a WrittenFormMapper.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;

public class WfnMapping extends RefObject {
   static private native long WfnMapping_(String text, String ruleName, String spokenForm, String writtenForm, int capitalizationHint, int spacingHint, String postFix);
   /**
    * All seven values go straight to the native constructor; the two hints are passed as plain
    * ints.
    */
   public WfnMapping(String text, String ruleName, String spokenForm, String writtenForm, int capitalizationHint, int spacingHint, String postFix) {
      super(WfnMapping_(text, ruleName, spokenForm, writtenForm, capitalizationHint, spacingHint, postFix));
   }

   protected WfnMapping(long handle) { super(handle); }
   public native void apply(PartialResultTokenSequence tokenSeq, WrittenFormMapper writtenFormMapper);
   public native int getCapitalizationHint();
   public native String getLeftContext();
   public native String getRightContext();
   public native String getName();
   public native int getSpacingHint();
   public native String getSpokenForm();
   public native String getWrittenForm();
   public native String toString();
}
