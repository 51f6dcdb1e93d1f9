// Stand-in for the AppLovin MAX ad listener interface (the real SDK is not available here).
package com.applovin.mediation;

/** Callbacks for an interstitial's life cycle. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
