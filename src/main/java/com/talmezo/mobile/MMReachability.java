/*
 * Tracks whether the device reports an active network and tells listeners when that changes.
 * register subscribes this receiver to connectivity broadcasts. Each broadcast posts
 * checkForChanges to the main looper, which compares getConnectivityStatus against the static
 * mCurrentStatus. Only when the status differs does it call networkRestored or networkLost on
 * delegate and then on reachabilityDelegateAssistant. Status checks use MMMobile.context rather
 * than the context passed with the broadcast.
 */
package com.talmezo.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MMReachability extends BroadcastReceiver {
	public MMReachability(){

	}

	/**
	 * getConnectivityStatus returns only NOT_CONNECTED or CONNECTED. Because UNKNOWN is just the
	 * starting value of mCurrentStatus, the first check after startup always counts as a change
	 * and notifies the listeners.
	 */
	protected static int TYPE_NOT_CONNECTED = 0, TYPE_CONNECTED = 1, TYPE_UNKNOWN = -1;
	private static MMReachability self = null;

	/**
	 * @return single instance of Reachability class
	 */
	public static MMReachability getInstance(){
		// Created on the first call and returned on every later one; instances built through the
		// public constructor are separate from it.
		if(self == null)
			self = new MMReachability();
		return self;
	}
	/**
	 * Any exception, such as a null context, ends in NOT_CONNECTED after logging. CONNECTED only
	 * means an active network exists; no host is contacted.
	 */
	protected static int getConnectivityStatus(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (null != activeNetwork) {
				MMMobile.logMessage("NETWORKTYPE=" + activeNetwork.getType());
				// -1 means no network type
				if (activeNetwork.getType() == -1)
					return TYPE_NOT_CONNECTED;
				return TYPE_CONNECTED;
			}
		} catch (Exception e) {
            MMMobile.logMessage(e.toString());
		}
		return TYPE_NOT_CONNECTED;
	}

	/**
	 * The null branch is unreachable in practice, since getConnectivityStatus yields only the two
	 * handled values.
	 */
	protected static String getConnectivityStatusString(Context context) {
		try {
			int status = getConnectivityStatus(context);
			if (status == TYPE_CONNECTED) {
				return "connected to the internet";
			} else if (status == TYPE_NOT_CONNECTED) {
				return "not connected to the internet";
			}
			return null;
		} catch (Exception e) {
			MMMobile.logMessage(e.toString());
			return "unkonwn";
		}
	}

	/**
	 * Two independent listeners; on each change delegate is notified before
	 * reachabilityDelegateAssistant, and either may be null.
	 */
	protected MMReachabilityDelegate delegate;
	public MMReachabilityDelegate reachabilityDelegateAssistant;
	/** registers this class for notification of reachability gained/lost
	 * @param context must be activity's context
	 */
	public void register(Context context){
		try{
			// A failed registration is only logged, and then no change callbacks ever arrive; pair
			// each registration with unregister on the same context.
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	        context.registerReceiver(this, intentFilter);   
		}catch (Exception e){
            MMMobile.logMessage(e.toString());
		}

	}
	/** unregisters this class from reachability notifications
	 * @param context must be activity's context
	 */
	protected void unregister(Context context){
		try{
	        context.unregisterReceiver(this);   			
		}catch (Exception e){
            MMMobile.logMessage(e.toString());
		}

	}


	/**
	 * @return true if internet connectivity is available
	 */
	public static boolean hasNetwork() {
		try {
			Context context = MMMobile.context;
			int status = getConnectivityStatus(context);
			return (status == TYPE_CONNECTED);
		} catch (Exception e) {
            MMMobile.logMessage(e.toString());
			return false;
		}
	}

	/**
	 * Static, so every instance shares one last-known status.
	 */
	protected static int mCurrentStatus = TYPE_UNKNOWN;

	private void checkForChanges(){
		try{
			Context context = MMMobile.context;
			int status = getConnectivityStatus(context);
			// Repeated broadcasts that report the same status produce no callbacks.
			if (status == mCurrentStatus)
				return;
			else {
				// changed!
				mCurrentStatus = status;
				if (null != delegate){
					if (mCurrentStatus == TYPE_CONNECTED){
						delegate.networkRestored();
					}else{
						delegate.networkLost();
					}
				}
				if (null != reachabilityDelegateAssistant){
					if (mCurrentStatus == TYPE_CONNECTED){
						reachabilityDelegateAssistant.networkRestored();
					}else{
						reachabilityDelegateAssistant.networkLost();
					}
				}
			}
		}
		catch (Exception e){
            MMMobile.logMessage(e.toString());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Posting to the main looper makes the delegate callbacks run on the main thread, after
		// onReceive has returned.
		Handler mainLoopHandler = new Handler(Looper.getMainLooper());
		mainLoopHandler.post(new Runnable(){
			@Override
			public void run() {
				checkForChanges();
			}
		});
	}

}
