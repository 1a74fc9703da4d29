/*
 * Shows one notifications switch, starts it from the value saved in Prefs and saves every change
 * back, so the setting persists across visits.
 */
package com.garmelin.sayedaty.sections.settings

import android.os.Bundle
import android.widget.Switch
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.sections.BaseActivity

class NotificationsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        configureToolbar("")

        val switchNotifications = findViewById<Switch>(R.id.switch_notifications)
        switchNotifications.isChecked = Prefs.getInstance(this).isNotificationsEnabled

        switchNotifications.setOnCheckedChangeListener { _, isChecked ->
            switchNotifications.isChecked = isChecked
            // Written on each toggle, so leaving the screen needs no separate save step.
            Prefs.getInstance(baseContext).setNotificationsEnabled(isChecked)
        }
    }
}
