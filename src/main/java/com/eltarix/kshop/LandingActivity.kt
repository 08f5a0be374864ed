package com.eltarix.kshop

import androidx.appcompat.app.AppCompatActivity

/** The screen an AppsFlyer deep link lands on; LandingDeepLinkListener sends it on and closes it. */
class LandingActivity : AppCompatActivity()
