/*
 * Supplies a new DeepLinkHandler, built with no arguments, on each call.
 */
package com.eltarix.kshop.ui.component

import v4.DeepLinkHandler

object EmptyInstanceFactory : () -> DeepLinkHandler {
    override fun invoke(): DeepLinkHandler {
        return DeepLinkHandler()
    }
}
