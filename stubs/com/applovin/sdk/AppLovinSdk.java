// Stand-in for the AppLovin MAX ad SDK entry point (the real SDK is not available here).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Process-wide SDK object: keeps the mediation provider and reports initialisation on the main thread. */
public final class AppLovinSdk {

    /** Told once the SDK has been initialised. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private volatile String mediationProvider;

    private AppLovinSdk() {
    }

    /** Returns the single SDK instance, creating it on first use. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /** Initialises the SDK and posts the listener call to the main looper. */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        getInstance(context);
        // The configuration is empty and nothing is fetched; the real SDK loads its configuration
        // from the network before calling back.
        final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(configuration);
            }
        });
    }
}
