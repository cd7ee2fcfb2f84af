package com.lanrania.lib_ad.full

import com.lanrania.lib_ad.interstitial.AdInterstitialManager

/**
 * The full-screen video ad: the same full-screen video slot that AdInterstitialManager loads and shows at once.
 */
typealias AdFullManager = AdInterstitialManager
