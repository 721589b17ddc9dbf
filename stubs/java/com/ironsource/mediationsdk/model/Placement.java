// Stand-in for the ironSource ads SDK: an ad placement and its reward.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String mName;
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        mName = name;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return mName;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }

    @Override
    public String toString() {
        return mName + ":" + mRewardName + "x" + mRewardAmount;
    }
}
