package com.sylerel.medical.app.ads.adsnetworks.base

/** The reward a watched rewarded ad grants. */
data class RewardItem(val amount: Int, val type: String)
