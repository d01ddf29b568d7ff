package com.jalmevan.xcalibur.itf;

/**
 * Java peer of a C++ value type, which the engine holds in a RefPObject&lt;T&gt; wrapper; the
 * generated glue copies such values in and out.
 */
public class DllObject extends RefObject {
  /**
   * Wraps a handle to the RefPObject<T> wrapper that holds the value in the engine.
   */
  protected DllObject(long handle) {
    super(handle);
  }
}
