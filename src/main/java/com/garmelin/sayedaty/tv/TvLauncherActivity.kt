/*
 * Shows the main_tv layout as this activity's content when it is created.
 */
package com.garmelin.sayedaty.tv

import android.app.Activity
import android.os.Bundle

import com.garmelin.sayedaty.R

class TvLauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_tv)
    }
}
