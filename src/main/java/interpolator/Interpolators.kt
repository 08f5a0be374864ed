package interpolator

// The bottom bar's slide: in decelerates, out accelerates, as Material's curves.
typealias InInterpolator = androidx.interpolator.view.animation.LinearOutSlowInInterpolator
typealias OutInterpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator
