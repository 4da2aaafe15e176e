// Stand-in for the Google ads SDK: a request for an ad, which the stand-ins never fill.
package com.google.ads;

public class AdRequest {

    /**
     * The SDK enum also has INVALID_REQUEST, NETWORK_ERROR and INTERNAL_ERROR; here NO_FILL is the
     * only value.
     */
    public enum ErrorCode {
        NO_FILL
    }
}
