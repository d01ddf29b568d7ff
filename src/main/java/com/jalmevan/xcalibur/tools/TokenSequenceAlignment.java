/*
 * Wraps a native alignment between a source and a target TokenSequence, holding a begin and an end
 * value for each source index i plus an overall cost. Instances come from an object stream or
 * file, from one or two sequences, or from explicit begin and end arrays. They can be copied,
 * appended, sliced with subseq and saved. Only equals is written in Java; it compares both
 * sequences and then the begin and end of every source index.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;

public class TokenSequenceAlignment extends RefObject {
   // Static methods 
   static private native long TokenSequenceAlignment_(ObjectInputStream in);
   /**
    * Closes the object stream once the constructor has read it, then disposes both the file-stream
    * wrapper and the object-stream wrapper.
    */
   static public TokenSequenceAlignment loadObject(String fileName) {
      FileInputStream fin = new FileInputStream(fileName);
      ObjectInputStream in =  new ObjectInputStream(fin);
      TokenSequenceAlignment obj = new TokenSequenceAlignment(in);
      in.close();
      fin.dispose();
      in.dispose();
      return obj;
   } 
   public TokenSequenceAlignment(ObjectInputStream in) {
      super(TokenSequenceAlignment_(in));
   } 

   static private native long TokenSequenceAlignment_(TokenSequence source);
   public TokenSequenceAlignment(TokenSequence source) {
      super(TokenSequenceAlignment_(source));
   } 

   static private native long TokenSequenceAlignment_(TokenSequence source, TokenSequence target);
   public TokenSequenceAlignment(TokenSequence source, TokenSequence target) {
      super(TokenSequenceAlignment_(source, target));
   } 

   static private native long TokenSequenceAlignment_(TokenSequence source, TokenSequence target, int[] begins, int[] ends);
   public TokenSequenceAlignment(TokenSequence source, TokenSequence target, int[] begins, int[] ends) {
      super(TokenSequenceAlignment_(source, target, begins, ends));
   } 

   // Constructor 
   protected TokenSequenceAlignment(long handle) { super(handle); }

   // Public methods 
   public native void append(TokenSequenceAlignment tokenSeqAlign);
   public native TokenSequenceAlignment copy();
   /**
    * Two alignments are equal when their sources and targets are equal and getBegin and getEnd
    * agree for each index below the source length. For example, alignments over the same sequences
    * with ends {2,3} and {2,4} differ at index 1. Any other kind of object, including null, gives
    * false. The four sequence handles fetched here are disposed just before returning true.
    */
   public boolean equals(Object o) {
      if (o instanceof TokenSequenceAlignment) {
         TokenSequenceAlignment a2 = (TokenSequenceAlignment)o;
         TokenSequence src1 = getSource();
         TokenSequence src2 = a2.getSource();
         TokenSequence trg1 = getTarget();
         TokenSequence trg2 = a2.getTarget();
         if (!src2.equals(src1)) {
            return false;
         }
         if (!trg2.equals(trg1)) {
            return false;
         }
         for (int i=0; i<src1.getLength(); i++) {
            if (a2.getBegin(i) != getBegin(i)) {
               return false;
            }
            if (a2.getEnd(i) != getEnd(i)) {
               return false;
            }
         }
         src1.dispose();
         trg1.dispose();
         src2.dispose();
         trg2.dispose();
         return true;
      } else {
	 return false;
      }
   }
   public native int getBegin(int i);
   public native float getCost();
   public native int getEnd(int i);
   public native TokenSequence getSource();
   public native TokenSequence getTarget();
   public native int getTokenSequenceVersion();
   public native boolean isIdentity(int i);
   public native void makeIdentity(int i);
   public native void saveObject(ObjectOutputStream out);
   /**
    * Uses the same close-then-dispose order as loadObject, here for writing.
    */
   public void saveObject(String fileName) {
      FileOutputStream fout = new FileOutputStream(fileName);
      ObjectOutputStream out = new ObjectOutputStream(fout);
      saveObject(out);
      out.close();
      fout.dispose();
      out.dispose();
   } 
   public native void setBegin(int i, int begin);
   public native void setCost(float cost);
   public native void setEnd(int i, int end);
   public native TokenSequenceAlignment subseq(int start, int end);
}
