// Stand-in for the AppLovin MAX ad handle (the real SDK is not available here).
package com.applovin.mediation;

/** An ad passed to MaxAdListener callbacks; the callers only pass it around or print it. */
public interface MaxAd {
}
