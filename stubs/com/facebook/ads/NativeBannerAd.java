// Plain stand-in for the Facebook Audience Network NativeBannerAd (the ad service is not part of this build;
// the app only names the type in fields and accessors).
package com.facebook.ads;

public class NativeBannerAd {
}
