/* Stand-in for Google Mobile Ads (play-services-ads 17-19 API shape), which no registry here serves: only the members this project calls. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/** The rewarded video ad that MobileAds.getRewardedVideoAdInstance hands out. */
final class LegacyRewardedVideoAd implements RewardedVideoAd {
    private final AdUnit unit = new AdUnit();
    private RewardedVideoAdListener listener;

    public boolean isLoaded() {
        return unit.loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        unit.adUnitId = adUnitId;
        unit.load(request, new AdUnit.Result() {
            public void loaded() {
                listener.onRewardedVideoAdLoaded();
            }

            public void failed(int errorCode) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    /** Opens, starts, rewards one "coins" and closes the loaded ad; nothing when none is loaded. */
    public void show() {
        if (!unit.take()) {
            return;
        }
        AdUnit.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem() {
                    public String getType() {
                        return "coins";
                    }

                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
