package bindings

typealias ViewLookup = androidx.viewbinding.ViewBindings
