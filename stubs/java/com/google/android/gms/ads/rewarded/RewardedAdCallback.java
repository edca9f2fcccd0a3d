// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onRewardedAdOpened();

    public abstract void onRewardedAdClosed();

    public abstract void onUserEarnedReward(RewardItem reward);

    public abstract void onRewardedAdFailedToShow(int errorCode);
}
