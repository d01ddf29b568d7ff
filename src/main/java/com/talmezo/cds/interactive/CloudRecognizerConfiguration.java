/*
 * Natively backed configuration for reaching cloud recognizers: dictation engine addresses,
 * connect and call timeouts, retry settings, load-balancing weights, client details and the
 * channel, all read and written through native accessors. The selection methodology is handled as
 * an int, read with getSelectionMethodologyInt and written with setSelectionMethodology. Two enums
 * give int codes for selection and discovery methodologies. The only constructor is protected and
 * wraps an existing handle.
 */
package com.talmezo.cds.interactive;

public class CloudRecognizerConfiguration extends AudioConfiguration {
	public native String getChannel();
	public native int getSelectionMethodologyInt();

	public native DictationEngineInfo[] getCloudRecognizerAddresses();
	public native void setCloudCallTimeout(int cloudCallTimeout);
	public native void setCloudConnectAttempts(int value);	
	public native void setCloudConnectionRetryIntervalInSeconds(int cloudRetryInterval);
	public native void setCloudConnectionTimeout(int value);
	public native void setCloudRecognizerAddresses(DictationEngineInfo[] cloudRecognizerAddresses);
	public native void setConnectParallel(final boolean connectParallel);
	public native boolean getConnectParallel();
	/**
	 * Each load-balancing importance setter takes a float weight; setLoadBalancingNumCandidates
	 * takes an int count instead.
	 */
	public native void setLoadBalancingClientsImportance(float value);
	public native void setLoadBalancingCpuImportance(float value);
	public native void setLoadBalancingMemoryImportance(float value);
	public native void setLoadBalancingNumCandidates(int value);
	public native void setLoadBalancingPingImportance(float value);
	public native void setLoadBalancingRecognizerImportance(float value);
	public native void setLoadBalancingUserImportance(float value);
	public native void setRecordingStrategy(int recordingStrategy);
	public native void setSelectionMethodology(int value);
	public native void setSlowPingResponseThreshold(int value);
	public native void setChannel(String channel);
	public native void setTimeLimitToContactCloudServers(int value);
	public native String getConnectionDetails();
	public native void setConnectionDetails(String connectionDetails);
	public native void setSocketReconnectTimeout(int value);
	public native void setUsingLegacyCloud(boolean value);
	public native boolean getUsingLegacyCloud();
	public native void setClientDetails(ClientDetails clientDetails);	
	public native ClientDetails getClientDetails();	
	public native int getSlowPingResponseThreshold();
	
	protected CloudRecognizerConfiguration(long handle) {
		super(handle);
	}
	/**
	 * Each constant carries its int code explicitly, so reordering constants does not change
	 * intValue; codes run from 0 for RANDOM to 3 for LOAD_BALANCING_SERVER_SIDE.
	 */
	public enum SelectionMethodology
	{
		RANDOM(0),
		LOAD_BALANCING(1),
		EAGER_THRESHOLD(2),
		LOAD_BALANCING_SERVER_SIDE(3);

		SelectionMethodology(int value) { value_ = value; } 
		public int intValue() { return value_; }
		private final int value_;
	}
	
	/**
	 * Codes run from 0 for MANUAL to 2 for LOCAL_REGISTRY and, like above, are fixed per constant
	 * rather than taken from declaration order.
	 */
	public enum DiscoveryMethodology
	{
		MANUAL(0),
		CDS_REGISTRY(1),
		LOCAL_REGISTRY(2);

		DiscoveryMethodology(int value) { value_ = value; } 
		public int intValue() { return value_; }
		private final int value_;
	}
}
