/*
 * Lets code name the biometric result enum BioAuthResult as AuthResult.
 */
package app.hybrid

typealias AuthResult = BioAuthResult
