// Stand-in for the AppLovin MAX error type (the real SDK is not available here).
package com.applovin.mediation;

/** Describes a failed ad load or display. */
public interface MaxError {
    String getMessage();

    int getCode();
}
