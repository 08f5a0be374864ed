package com.eltarix.kshop.ui.component

import handler.DeepLinkHandler

object EmptyInstanceFactory : () -> DeepLinkHandler {
    override fun invoke(): DeepLinkHandler {
        return DeepLinkHandler()
    }
}
