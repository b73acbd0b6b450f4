/* Stand-in for Google Mobile Ads (play-services-ads 17-19 API shape), which no registry here serves: only the members this project calls. */
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/** Only its class literal is used, to key the network extras of a request. */
public final class AdMobAdapter implements MediationExtrasReceiver {
}
