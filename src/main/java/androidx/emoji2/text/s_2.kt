package androidx.emoji2.text

// Stand-in for an obfuscated emoji span type (emoji2 is not on the compile class path) that only
// PlatformBridge.deleteSurroundingText names.
abstract class s_2
