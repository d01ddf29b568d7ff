/*
 * Java wrapper around a natively implemented speech control that is linked to a COM automation
 * object and delivers events to Java listeners. Listeners are fanned out through a lazily created
 * JavaEventBridge: the first addListener builds the bridge and an
 * AmeSpeechControlListenerJavaAdapter around it and registers the adapter natively, while later
 * listeners only join the bridge. connect and connectSWT do the same job through two COM bindings,
 * ezjcom and SWT OLE: they store the object with StoreInGIT, pass the returned int cookie to
 * connect2, and call RemoveFromGIT afterwards even when connect2 throws. The remaining members are
 * native getters, setters and document commands.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class IAmeSpeechControl extends RefObject {
	protected IAmeSpeechControl(long handle) {
		super(handle);
	}

	/**
	 * Both fields stay null until the first addListener call and are then set together; a non-null
	 * eventBridge_ is the test used to tell whether that has happened.
	 */
	private AmeSpeechControlListenerJavaAdapter eventAdapter_ = null;
	private JavaEventBridge eventBridge_ = null;
		
	/**
	 * Called only from addListener, and only when the bridge is first created, so the adapter is
	 * registered natively at most once per instance.
	 */
	private native void addListener_(RefObject listener);
	
	/**
	 * Adds the specified listener to the adapter / bridge pair
	 * @param listener the new listener
	 */
	public synchronized void addListener(IAmeSpeechControlListener listener) {
		// The method is synchronized so two threads cannot both see a null bridge and register two
		// adapters with native code.
		if ( eventBridge_ == null) {
			eventBridge_ = new JavaEventBridge();
			eventAdapter_ = new AmeSpeechControlListenerJavaAdapter(eventBridge_);		
			addListener_(eventAdapter_);
		}
		eventBridge_.addListener(listener);
	}
	
	public void connect(IAsyncRecognizer recognizer, ezjcom.JComObject ameSpeechControlObject) {
		ezjcom.JComVariant interfaceVersion = ameSpeechControlObject.JComCallMethod("GetInterfaceVersion", new ezjcom.JComVariant[0]);
		// Interface version 3 or higher is required; lower versions raise an Error, not an
		// Exception, so ordinary catch (Exception) blocks will not stop it.
		if (interfaceVersion.getInt() < 3 ) {
			throw new Error("This AME version does not support the Java AmeSpeechControl implementation. Register AME >= 3.3.2293, or 3.3.2290");
		}
		ezjcom.JComVariant args[] = new ezjcom.JComVariant[1];
		args[0] = new ezjcom.JComVariant(ameSpeechControlObject);
		// The cookie is passed to native code as an int and must be passed back to RemoveFromGIT.
		int ptr = ameSpeechControlObject.JComCallMethod("StoreInGIT", args).getInt();
		// guarantee cleanup via the try / finally
		try {
			connect2(recognizer, ptr);
		} finally {
			// Reuses the one-slot array, replacing the object with the cookie before calling
			// RemoveFromGIT.
			args[0] = new ezjcom.JComVariant(ptr);
			ameSpeechControlObject.JComCallMethod("RemoveFromGIT", args);
		}
	}

	public void connectSWT(IAsyncRecognizer recognizer, org.eclipse.swt.ole.win32.OleAutomation ameSpeechControlObject) throws Exception {
		// Unlike connect, this path does no interface version check; it resolves both method names
		// to dispatch ids first.
		int[] methodIds = ameSpeechControlObject.getIDsOfNames(new String[]{"StoreInGIT"});
		int[] methodIdsRemove = ameSpeechControlObject.getIDsOfNames(new String[]{"RemoveFromGIT"});
		// A null id array from either lookup stops the connect before StoreInGIT is invoked, so
		// there is no cookie to remove.
		if (methodIds == null || methodIdsRemove == null) {
			throw new Exception("this version of AME does not support API method StoreInGIT");
		}		
		int methodIdStoreInGit = methodIds[0];
		int methodIdRemoveFromGit = methodIdsRemove[0];
		org.eclipse.swt.ole.win32.Variant[] args = new org.eclipse.swt.ole.win32.Variant[1];
		args[0] = new org.eclipse.swt.ole.win32.Variant(ameSpeechControlObject);		
		int ptr = ameSpeechControlObject.invoke(methodIdStoreInGit, args).getInt();
		// guarantee cleanup via the try / finally
		try {
			connect2(recognizer, ptr);
		} finally {
			// As in connect, the single argument slot is overwritten with the cookie for the
			// removal call.
			args[0] = new org.eclipse.swt.ole.win32.Variant(ptr);		
			ameSpeechControlObject.invoke(methodIdRemoveFromGit, args);
		}
	}	

	/**
	 * Receives the cookie, not an object reference; both callers hand the same cookie to
	 * RemoveFromGIT once this returns or throws.
	 */
	private native void connect2(IAsyncRecognizer recognizer, int ameSpeechControlObjectStoredInGitPtr);
	/**
	 * Disconnects from the AME speech control.
	 */	
	public native void disconnect();
	public native void execCommand(String command);
	/**
	 * Same as execCommand, but also passes an int confidence for the command.
	 */
	public native void execCommand2(String command, int commandConfidence);

	/**
	 * Note: If overriding finalize, include a call to super.finalize() for predictable behavior in the base class.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Clears the bridge's listener list before the base finalizer runs; skipped when no
		// listener was ever added, since then the bridge was never created.
		if (eventBridge_ != null) {
			eventBridge_.removeAllListeners();
		}

		super.finalize();
	}
	
	public native void finalizeDocument();
	public native boolean getAllCapsOnToCapslockKeyState();
	public native boolean getAudioReplacementEnabled();
	public native boolean getCaretBrowsingEnabled();
	public native float getCommandConfidenceThreshold();
	public native boolean getCommandsEnabled();
	public native boolean getCorrectionCommandsEnabled();
	public native boolean getDictationEnabled();
	public native boolean getDisableAlternativeMethodForStructureListCreation();
	public native boolean getFormFillingFieldsEnabled();
	public native boolean getSqrListItemCreationEnabled();
	public native int getMaxAsyncResults();
	public native String getProperty(String key);

	public native void initializeDocument(String XmlImageOfDocument);
	public native void insertDictatedTextWithTimestamps(AsyncResult recognized, int playbackTime);
	public native void insertNormalWithTimestamps(String commandOrNormalText, AsyncResult recognized, int playbackTime);
	
	public synchronized void removeListener(IAmeSpeechControlListener listener) {
		// remove the listener from the bridge
		if ( eventBridge_ == null) {
			// Nothing to remove when addListener has never run, because only addListener creates
			// the bridge.
			return;
		}
		eventBridge_.removeListener(listener);
	}
	
	public native void setAllCapsOnToCapslockKeyState(boolean on);
	public native void setAudioReplacementEnabled(boolean enable);
	public native void setCaretBrowsingEnabled(boolean enable);
	public native void setCommandConfidenceThreshold(float confidenceThreshold);
	public native void setCommandsEnabled(boolean enable);
	public native void setCorrectionCommandsEnabled(boolean enable);
	public native void setDictationEnabled(boolean enable);
	public native void setDisableAlternativeMethodForStructureListCreation(boolean skip);
	public native void setFormFillingFieldToolTipEnabled(boolean enable);
	public native void setFormFillingFieldsEnabled(boolean enable);
	public native void setMaxAsyncResults(int numberofResults);
	public native void setProperty(String key, String Value);
	public native void setSqrListItemCreationEnabled(boolean enable);
	public native void updateCaretPositionAfter(AsyncResult recognized);
	
	/**
	 * No-op.
	 */
	@Deprecated
	public void updateScreenContentGrammar() {
		
	}
}
