package com.talmezo.mobile;

/** Told by MMReachability when the network comes and goes. */
public interface MMReachabilityDelegate {
    /**
     * Called when MMReachability finds the network reachable again.
     */
    void networkRestored();

    void networkLost();
}
