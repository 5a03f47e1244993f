package com.sylerel.medical.app.ads

/** A banner request of a screen: its keywords (the entry's name and keywords). */
class AdConfig(val keywords: String)
