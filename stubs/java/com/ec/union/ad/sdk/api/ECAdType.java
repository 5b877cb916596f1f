/* Stand-in for the ECUnion ad SDK (no ad service here): the kinds of ad. */
package com.ec.union.ad.sdk.api;

public enum ECAdType {
    BANNER, INTERSTITIAL, REWARDVIDEO, FULLVIDEO, FEED
}
