package com.ironsource.mediationsdk.model;

/** Stand-in for IronSource's placement type, which is not served here. */
public class Placement {
}
