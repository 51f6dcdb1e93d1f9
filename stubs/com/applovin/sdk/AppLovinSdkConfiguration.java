// Stand-in for the AppLovin MAX SDK configuration object (the real SDK is not available here).
package com.applovin.sdk;

/** Handed to SdkInitializationListener once initialisation is done; the callers read nothing from it. */
public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
