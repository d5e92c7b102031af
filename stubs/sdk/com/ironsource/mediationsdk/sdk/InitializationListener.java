package com.ironsource.mediationsdk.sdk;

/** Stand-in for IronSource's init listener, which is not served here. */
public interface InitializationListener {
    void onInitializationComplete();
}
