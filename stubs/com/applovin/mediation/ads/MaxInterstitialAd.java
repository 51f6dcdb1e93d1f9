// Stand-in for the AppLovin MAX interstitial ad (the real SDK is not available here; no ad is served).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * An interstitial for one ad unit. loadAd posts onAdLoaded to the main looper and the ad becomes
 * ready; showAd on a ready ad reports it displayed and at once hidden, after which it is no longer
 * ready. destroy drops the listener.
 */
public class MaxInterstitialAd {

    private final String adUnitId;
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;

    private MaxAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        final String unit = adUnitId;
        this.ad = new MaxAd() {
            @Override
            public String toString() {
                return "MaxAd{adUnitId=" + unit + "}";
            }
        };
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // No ad is fetched: this always reports loaded, unlike the real SDK, which may
                // call onAdLoadFailed instead.
                ready = true;
                MaxAdListener l = listener;
                if (l != null) {
                    l.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showAd() {
        if (!isReady()) {
            return;
        }
        ready = false;
        MaxAdListener l = listener;
        if (l != null) {
            // No screen is shown; the real SDK calls onAdHidden only once the user closes the ad.
            l.onAdDisplayed(ad);
            l.onAdHidden(ad);
        }
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
