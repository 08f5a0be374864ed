package insets

typealias ViewInsetsHelper = androidx.core.view.ViewCompat
