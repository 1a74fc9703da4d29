/*
 * Settings screen with five tappable rows, each wired to one destination: password change,
 * notifications, profile editing, favorites editing and logout. onCreate must look up all five
 * lateinit views before the configure methods run, because each of those methods attaches a click
 * listener to one of these fields. The first four rows only start another activity, and two of
 * them pass a boolean extra. The logout row asks for confirmation, then clears local data and
 * sessions before returning to the login screen.
 */
package com.garmelin.sayedaty.sections.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.authentication.LoginActivity
import com.garmelin.sayedaty.sections.authentication.changePassword.ChangePasswordActivity
import com.garmelin.sayedaty.sections.authentication.registration.RegisterActivity
import com.garmelin.sayedaty.sections.interests.InterestsActivity
import com.facebook.AccessToken
import com.facebook.login.LoginManager

class SettingsActivity : BaseActivity() {

    /**
     * These are set once in onCreate from the layout, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container_change_password: View
    lateinit var container_notifications: View
    lateinit var container_profile: View
    lateinit var container_favorites: View
    lateinit var container_logout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        container_change_password = findViewById(R.id.container_change_password)
        container_notifications = findViewById(R.id.container_notifications)
        container_profile = findViewById(R.id.container_profile)
        container_favorites = findViewById(R.id.container_favorites)
        container_logout = findViewById(R.id.container_logout)
        configureToolbar("")
        configureChangePassword()
        configureProfile()
        configureNotifications()
        configureLogout()
        configureFavorites()
    }

    private fun configureChangePassword() {
        container_change_password.setOnClickListener {
            startActivity(Intent(baseContext, ChangePasswordActivity::class.java))
        }
    }

    private fun configureNotifications() {
        container_notifications.setOnClickListener {
            startActivity(Intent(baseContext, NotificationsActivity::class.java))
        }
    }

    private fun configureProfile() {
        container_profile.setOnClickListener {
            val intent = Intent(baseContext, RegisterActivity::class.java)
            // This boolean extra is the only difference from a plain RegisterActivity launch, so
            // the key "extra_is_profile" must match what RegisterActivity reads.
            intent.putExtra("extra_is_profile", true)
            startActivity(intent)
        }
    }

    private fun configureFavorites() {
        container_favorites.setOnClickListener {
            val intent = Intent(baseContext, InterestsActivity::class.java)
            // This follows the same pattern as the profile row, so the key "is_edit_mode" must
            // match what InterestsActivity reads.
            intent.putExtra("is_edit_mode", true)
            startActivity(intent)
        }
    }

    private fun configureLogout() {
        container_logout.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.logout_message))
                .setPositiveButton(R.string.yes) { di, i ->
                    Prefs.getInstance(baseContext).clear()
                    // Realm allows deleteAll only inside a write transaction, so the begin and
                    // commit pair is required. deleteAll removes every stored object of every
                    // type, not just one table.
                    realm.beginTransaction()
                    realm.deleteAll()
                    realm.commitTransaction()
                    val intent = Intent(baseContext, LoginActivity::class.java)
                    // finishAffinity closes this activity and those beneath it in the same task,
                    // so pressing Back on the login screen cannot return to settings or earlier
                    // screens.
                    finishAffinity()
                    startActivity(intent)
                    // Facebook logout runs only when a current Facebook access token exists, so
                    // sessions without one skip this step.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()
                    }
                }
                .setNegativeButton(R.string.no) { di, i ->
                    di.dismiss()
                }
                .show()
        }
    }
}
