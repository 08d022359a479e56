// Stand-in for Facebook Audience Network: the ad handed to listener callbacks.
package com.facebook.ads;

/**
 * Declares nothing, unlike the SDK's Ad, which declares destroy.
 */
public interface Ad {
}
