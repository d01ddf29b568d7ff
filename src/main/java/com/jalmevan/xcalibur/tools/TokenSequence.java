package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An engine sequence of tokens.
 */
public class TokenSequence extends RefObject {
   protected TokenSequence(long handle) { super(handle); }

   public native int getLength();
}
