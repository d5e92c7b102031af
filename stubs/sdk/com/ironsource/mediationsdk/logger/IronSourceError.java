package com.ironsource.mediationsdk.logger;

/** Stand-in for IronSource's error type, which is not served here. */
public class IronSourceError {
}
