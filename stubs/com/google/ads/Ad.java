// Stand-in for the Google ads SDK: any ad that reports to an AdListener.
package com.google.ads;

public interface Ad {
}
