package androidx.biometric

typealias r_2 = BiometricPrompt.AuthenticationResult
