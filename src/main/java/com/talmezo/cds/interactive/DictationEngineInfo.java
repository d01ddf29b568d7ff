/*
 * Natively backed description of a dictation engine server: address, port, server id and name,
 * connection limit, code version, quality-of-service entries, recognizer descriptors and a JSON
 * attribute string. An instance is either created fresh or read from an ObjectInputStream, and it
 * is written out with write or writeObject, both of which take a CodeVersion alongside the stream.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.CodeVersion;

public class DictationEngineInfo extends RefObject {
	public native static long DictationEngineInfo_();
	public native static long DictationEngineInfo_(ObjectInputStream inputStream);

	protected DictationEngineInfo(long handle) {
		super(handle);	
	}

	public DictationEngineInfo() { super(DictationEngineInfo_()); }
	
	/**
	 * Builds the native object through the stream-reading DictationEngineInfo_ overload rather
	 * than the no-argument one.
	 */
	public DictationEngineInfo(ObjectInputStream inputStream) {
		super(DictationEngineInfo_(inputStream));
	}
	
	public native String getAddress();
	public native int getClientConnectionsMax();
	public native CodeVersion getCodeVersion();
	public native int getPort();
	public native DictationEngineQoS[] getQualityOfService();
	public native RecognizerDesc[] getRecognizerDescs();
	public native String getServerId();
	public native String getServerName();

	public native void setAddress(String address);
	public native void setClientConnectionsMax(int clientConnectionsMax);
	public native void setCodeVersion(CodeVersion codeVersion);
	public native void setPort(int port);
	public native void setQualityOfService(DictationEngineQoS[] qualityOfService);
	public native void setRecognizerDescs(RecognizerDesc[] recognizerDescs);
	public native void setServerId(String serverId);
	public native void setServerName(String serverName);

	/**
	 * write and writeObject have the same parameters; both need the caller to supply the code
	 * version.
	 */
	public native void write(ObjectOutputStream outputStream, CodeVersion codeVersion);

	public native void writeObject(ObjectOutputStream outputStream, CodeVersion codeVersion);
	
	public native String getAttributesJson();
	public native void setAttributesJson(String attributesJson);
	/**
	 * Returns the engine type as an int code rather than an enum.
	 */
	public native int determineDictationEngineTypeInt();
}
