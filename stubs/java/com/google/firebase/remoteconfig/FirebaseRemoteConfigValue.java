package com.google.firebase.remoteconfig;

/**
 * Plain stand-in for Firebase Remote Config's value type (the Firebase SDK is not served): one
 * fetched parameter value with its conversions.
 */
public interface FirebaseRemoteConfigValue {

    String asString();

    /** Throws IllegalArgumentException when the value is not a whole number. */
    long asLong() throws IllegalArgumentException;

    /** Throws IllegalArgumentException when the value is not one of the boolean words. */
    boolean asBoolean() throws IllegalArgumentException;
}
