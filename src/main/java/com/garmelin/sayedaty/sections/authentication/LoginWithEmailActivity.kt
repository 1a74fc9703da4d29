/*
 * Lets a user sign in with email and password. onCreate binds the views, and the login button's
 * listener checks the two fields. It then hashes the password with Methods.md5 and posts both as
 * plain-text multipart parts to the login_user endpoint through an anonymous RestClient subclass.
 * On a User reply with status 1, the EXTRA_SHOULD_REDIRECT_HOME extra decides the next step: the
 * user goes to saveUserAndRedirectToHome, or is stored in Realm and Prefs before the activity
 * finishes with RESULT_OK. showProgress and hideProgress toggle a progress view and the login
 * button around the request.
 */
package com.garmelin.sayedaty.sections.authentication

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.User
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.authentication.registration.RegisterActivity
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import com.garmelin.sayedaty.network.RestClient

import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.StringBody

class LoginWithEmailActivity : BaseActivity() {

    /**
     * View references bound in onCreate after setContentView; reading any of them before that
     * throws, since they are lateinit.
     */
    lateinit var btn_login: Button
    lateinit var et_email: TextInputEditText
    lateinit var et_password: TextInputEditText
    lateinit var til_email: TextInputLayout
    lateinit var til_password: TextInputLayout
    lateinit var view_progress: View
    lateinit var tv_register_now: TextView
    lateinit var tv_forgot_password: TextView

    companion object {
        /**
         * Intent extra key. A caller that passes false gets RESULT_OK and a finished activity on
         * success instead of the home redirect.
         */
        const val EXTRA_SHOULD_REDIRECT_HOME = "redirect_home"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_email)
        configureToolbar("")
        // Defaults to true, so an intent without the extra takes the saveUserAndRedirectToHome
        // path.
        val shouldRedirectToHome: Boolean =
            intent.getBooleanExtra(EXTRA_SHOULD_REDIRECT_HOME, true)
        btn_login = findViewById(R.id.btn_login)
        et_email = findViewById(R.id.et_email)
        et_password = findViewById(R.id.et_password)
        til_email = findViewById(R.id.til_email)
        til_password = findViewById(R.id.til_password)
        view_progress = findViewById(R.id.view_progress)
        tv_register_now = findViewById(R.id.tv_register_now)
        tv_forgot_password = findViewById(R.id.tv_forgot_password)
        btn_login.setOnClickListener(View.OnClickListener {
            // Both fields are trimmed, so input of only spaces counts as empty; for example "  "
            // becomes "" and fails the required check below.
            val email: String = et_email.getText().toString().trim()
            val password: String = et_password.getText().toString().trim()
            // The checks run in order and return at the first failure, so one click sets at most
            // one error message.
            if (TextUtils.isEmpty(email)) {
                til_email.setError(getString(R.string.error_field_required))
                return@OnClickListener
            }
            if (!isEmailValid(email)) {
                til_email.setError(getString(R.string.error_invalid_email))
                return@OnClickListener
            }
            if (!isEmailValid(email)) {
                til_email.setError(getString(R.string.error_invalid_email))
                return@OnClickListener
            }
            if (TextUtils.isEmpty(password)) {
                til_password.setError(getString(R.string.error_field_required))
                return@OnClickListener
            }
            // Disables the button before the request, so further taps on it do nothing while this
            // login is pending.
            showProgress()
            val params: MutableMap<String, ContentBody> = HashMap()
            params["email"] = StringBody(email, ContentType.TEXT_PLAIN)
            // The password is sent only as Methods.md5 of the trimmed text, never as typed.
            params["password"] = StringBody(Methods.md5(password), ContentType.TEXT_PLAIN)
            object :
                RestClient<User>(
                    baseContext,
                    getString(R.string.base_url_post) + "login_user",
                User::class.java,
                params
            ) {
                // No-connection failure; handleError gets the localized internet message.
                override fun internetError() {
                    handleError(getString(R.string.internet_connection))
                }

                // Authentication callbacks are ignored here, so nothing is shown or reset for
                // them.
                override fun onAuthentication(message: String) {}
                override fun onSuccess(response: Any) {
                    hideProgress()
                    // A null response and a status other than 1 both end in a toast; only status 1
                    // counts as a successful login.
                    val user: User? = response as User?
                    if (user != null) {
                        if (user.status == 1) {
                            if (shouldRedirectToHome) {
                                saveUserAndRedirectToHome(user)
                            } else {
                                // Without a redirect, the user is written to Realm inside an
                                // explicit transaction. The user ID and a login flag are stored in
                                // Prefs before the caller receives RESULT_OK.
                                realm.beginTransaction()
                                realm.copyToRealmOrUpdate(user)
                                realm.commitTransaction()
                                Prefs.getInstance(applicationContext).userID = (user.userID)
                                Prefs.getInstance(applicationContext).login = (true)
                                setResult(RESULT_OK)
                                finish()
                            }
                        } else {
                            // Prefers the server's message; an empty or null one falls back to the
                            // generic error string.
                            if (!TextUtils.isEmpty(user.message))
                                showToast(user.message)
                            else
                                showToast(getString(R.string.error))
                        }
                    } else {
                        showToast(getString(R.string.error))
                    }
                }

                override fun onError(message: String) {
                    handleError(message)
                }
            }
        })
        registerClickListeners()
    }

    /**
     * Shows the progress view and disables the login button; hideProgress reverses both.
     */
    override fun showProgress() {
        view_progress.visibility = View.VISIBLE
        btn_login.isEnabled = false
    }

    override fun hideProgress() {
        view_progress.visibility = View.GONE
        btn_login.isEnabled = true
    }

    private fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Each link starts a new screen on top without finishing this one; the intents are built from
     * baseContext.
     */
    private fun registerClickListeners() {
        tv_register_now.setOnClickListener {
            startActivity(Intent(baseContext, RegisterActivity::class.java))
        }
        tv_forgot_password.setOnClickListener {
            startActivity(Intent(baseContext, ForgotPassword::class.java))
        }
    }
}
