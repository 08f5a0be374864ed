package u7

// Stand-in for an obfuscated library type that only the library branches of app/platform/PlatformBridge name.
class L_2(val type: z_2, val variance: k0_2) : Y_2
