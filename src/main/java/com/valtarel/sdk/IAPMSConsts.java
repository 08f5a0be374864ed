package com.valtarel.sdk;

/** The push SDK's shared constants (none are used here yet). */
public interface IAPMSConsts {
}
