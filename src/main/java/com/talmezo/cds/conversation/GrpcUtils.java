/*
 * Static native accessors that read and replace a CA certificate path string; no state is kept on
 * the Java side.
 */
package com.talmezo.cds.conversation;

public class GrpcUtils {
	public native static String getCaCertificatePath();
	public native static void setCaCertificatePath(String path);
}
