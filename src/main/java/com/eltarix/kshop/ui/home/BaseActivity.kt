package com.eltarix.kshop.ui.home

import androidx.appcompat.app.AppCompatActivity

/** The base of the earlier Kotlin line's screens. */
open class BaseActivity : AppCompatActivity()
