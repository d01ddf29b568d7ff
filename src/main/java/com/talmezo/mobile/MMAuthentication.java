package com.talmezo.mobile;

/** Authentication schemes of a proxy server; value is the connection's scheme code. */
public enum MMAuthentication {
    /**
     * The connection gets value, not the ordinal, so keep these numbers if the constants are
     * reordered.
     */
    mmAuthBasic(0),
    mmAuthDigest(1),
    mmAuthNTLM(2),
    mmAuthNegotiate(3);

    public final int value;

    MMAuthentication(int value) {
        this.value = value;
    }
}
