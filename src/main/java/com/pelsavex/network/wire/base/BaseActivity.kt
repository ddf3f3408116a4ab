/*
 * Base activity that registers itself with ActivityManager while alive and, during onCreate, runs
 * the subclass hooks initView then requestData; release is declared here but never called by this
 * class.
 */
package com.pelsavex.network.wire.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.getAppManager().addActivity(this)
        initView()
        requestData()
    }

    override fun onDestroy() {
        ActivityManager.getAppManager().removeActivity(this)
        super.onDestroy()
    }

    abstract fun initView()

    abstract fun requestData()

    abstract fun release()
}
