package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each ServerConnection event to every client registered on
 * a JavaEventBridge.
 */
public class IServerConnectionListenerJavaAdapter extends RefObject {
  protected IServerConnectionListenerJavaAdapter(long ptr) {
    super(ptr);
  }
  public IServerConnectionListenerJavaAdapter(JavaEventBridge context) {
    // Creates a new native adapter bound to context, and this object takes that adapter's handle.
    super(IServerConnectionListenerJavaAdapter_(context));
  }
  public static native long IServerConnectionListenerJavaAdapter_(JavaEventBridge context);
}
