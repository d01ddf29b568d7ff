package com.talmezo.cds.cdslib;

/**
 * Calling init() forces this class to load, which runs the static block and loads the native
 * library first.
 */
public class Library {
  static {
      try {
          // Any native method in the package fails with UnsatisfiedLinkError until this library is
          // loaded.
          System.loadLibrary("AnyModalCapture");
      } catch (UnsatisfiedLinkError e) {
          System.err.println("=========================================================");
          System.err.println("Failed to load AnyModalCaptureCtrl.");
          // Diagnostics go partly to stdout; the "Path" key matches the Windows variable name, and
          // on other platforms the lookup may return null.
          System.out.println("java.library.path = " + System.getProperty("java.library.path"));
          System.out.println("PATH = " + System.getenv().get("Path"));
          e.printStackTrace(System.err);
          // The error is rethrown so class initialisation fails instead of leaving the library
          // half loaded.
          throw e;
      }
  }
  public static void init() {}
}
