/*
 * Writes one log line in onCreate and finishes straight away; super.onCreate runs first so
 * BaseActivity's setup happens before finish.
 */
package com.eltarix.kshop.ui.service;

import android.os.Bundle;

import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.ui.activity.BaseActivity;

/**
 * 로그를 남기고 바로 종료하는 Activity
 */
public class PushReceiveCounter extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log("[PushReceiveCounter]", "PushReceiveCounter onCreate !!");

        finish();
    }
}
