package com.mitetix.nstation.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager

/** A LinearLayoutManager made from the orientation alone (LinearLayoutManager does not use the context). */
class LinearLayoutManagerWrapper(orientation: Int) : LinearLayoutManager(null, orientation, false)
