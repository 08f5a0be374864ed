package app.ui.tabs

import com.google.android.material.tabs.TabLayout

typealias TabSelectionListener = TabLayout.OnTabSelectedListener
typealias Tab = TabLayout.Tab
