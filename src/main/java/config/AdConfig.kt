package config

typealias AdConfig = com.sylerel.medical.app.ads.AdConfig
