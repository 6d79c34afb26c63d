/*
 * Stand-in for the ad service com.facebook.ads, which no registry here serves: it never has an ad
 * to show, so the app runs each pending action at once.
 */
package com.facebook.ads;

public interface Ad {
}
