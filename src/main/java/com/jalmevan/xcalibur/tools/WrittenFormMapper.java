package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The recognizer's written-form formatter, which WfnMapping.apply formats written forms with.
 */
public class WrittenFormMapper extends RefObject {
   /**
    * No public constructor; instances only wrap an existing engine handle.
    */
   protected WrittenFormMapper(long handle) { super(handle); }
}
