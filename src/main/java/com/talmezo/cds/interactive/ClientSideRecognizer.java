/*
 * Local recognizer built around an IRecognizer and a storage manager. The public constructor
 * creates the native object through ClientSideRecognizer_ with the fixed channel name "local" and
 * passes the handle to LocalRecognizer. Session logging, user manager access and
 * spoken-versus-replacement checks are all native calls.
 */
package com.talmezo.cds.interactive;

import com.talmezo.recognition.IRecognizer;

/**
 * Object that represents a client side (local) recognizer.
 */
public class ClientSideRecognizer extends LocalRecognizer {
	protected ClientSideRecognizer(long handle) {
		super(handle);
	}

	public ClientSideRecognizer(IRecognizer recognizer, IStorageManager storageManager) {
		super(ClientSideRecognizer_(recognizer, storageManager, "local"));
	}
	
	public native static long ClientSideRecognizer_(IRecognizer recognizer, IStorageManager storageManager, String channelName);
	
	/**
	 * Configures session logging.
	 */
	public native void configureSessionLogging(int maxSessionLogCount, int maxSessionStreamBytes, boolean logUserIDs, boolean logToConsole, boolean logAudio);
	public void configureSessionLogging(int maxSessionLogCount, int maxSessionStreamBytes, boolean logUserIDs, boolean logToConsole) {
		// The four-argument form turns audio logging on by passing true for logAudio.
		configureSessionLogging(maxSessionLogCount, maxSessionStreamBytes, logUserIDs, logToConsole, true);		
	}

	public native IUserManager getUserManager();
	public native boolean isTrivialVariation(String spoken, String replacement);
	@Deprecated
	public native static SessionLog readSessionLog(String filePath);
	public native void setUserManager(IUserManager userManager);
}
