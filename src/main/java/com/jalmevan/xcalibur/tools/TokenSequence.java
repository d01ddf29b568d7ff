package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine sequence of tokens. Sequences are equal when they hold the same tokens.
 */
public class TokenSequence extends RefObject {
   protected TokenSequence(long handle) { super(handle); }

   public native int getLength();

   private native boolean hasSameTokens(TokenSequence other);

   @Override
   public boolean equals(Object o) {
      // The instanceof test also makes null and other types unequal.
      return (o instanceof TokenSequence) && hasSameTokens((TokenSequence)o);
   }

   @Override
   public int hashCode() {
      // Equal sequences hold the same tokens, hence the same length, so equal sequences get equal
      // hash codes; sequences of one length share a hash code.
      return getLength();
   }
}
