package config

import extensions.getOrCompletion

/** The pages the line opens by name, on the chosen server. */
object UrlConfig {
    /** The gift page a messenger's plugin opens (PresentActivity). */
    fun presentUrl(): String = "/chattingplus".getOrCompletion()
}
