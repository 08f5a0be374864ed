/*
 * Callback that delivers a boolean outcome together with an untyped result.
 */
package com.mitetix.nstation

interface VersionListener {
     fun onVersion(rt: Boolean, result: Any?);
}
