/*
 * Runs a JavaScript snippet in a WebView and blocks the caller until the page hands a value back
 * through setValue, or one second passes. getJSValue resets a one-count latch and the shared
 * returnValue before evaluating, and setValue stores the value and releases that latch. getJSValue
 * is synchronized, so calls on one instance wait their turn.
 */
package com.talmezo.mobile;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 *
 * A synchronous class to return the value from Javascript code for a web page.
 *
 */

    public class MMSynchronousJavascriptInterface {
        private String returnValue;
        private CountDownLatch latch = null;
        public static final String interfaceName = "mmMobileSDK";

        // Synchronously query execution state
        public synchronized String getJSValue(WebView pView, String javascript) {
            String value = "";
            try {
                latch = new CountDownLatch(1);
                returnValue = "";

                // Below KitKat nothing is evaluated and the result is always "".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                   // The result callback is null, so a value arrives only if the script itself
                   // calls setValue.
                   pView.evaluateJavascript(javascript, null);

                    try {
                        // If no value arrives within one second the method returns "".
                        if (!latch.await(1, TimeUnit.SECONDS)) {
                            return "";
                        }
                        value = returnValue;
                        returnValue = "";
                        return value;
                    } catch (InterruptedException e) {
                      MMMobile.logMessage("JAVASCRIPT: waiting error:" + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                MMMobile.logMessage(ex.toString());
            }
            return value;
        }

        @JavascriptInterface
        public void setValue(String value) {
            // Null and the text "undefined" both become "", the same as an empty result.
            if ((value == null) || value.equals("undefined")) {
                returnValue = "";
            } else {
                returnValue = value;
            }
            try {
                // If setValue runs before any getJSValue call, latch is still null and the
                // exception is logged.
                latch.countDown();
            } catch (Exception ex) {
                MMMobile.logMessage("JAVASCRIPT: setValue error" + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
    }
