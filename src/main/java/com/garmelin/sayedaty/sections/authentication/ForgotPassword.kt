/*
 * Password reset screen. The submit button checks the email field locally, then posts it as a
 * plain-text multipart part named "email" to forgotPassword under base_url_post. The showProgress
 * and hideProgress overrides show a progress view and disable the button while a request runs;
 * internetError, onError and onSuccess each hide it again. The server's message is shown as a
 * toast, and the screen closes only when the returned status is 1.
 */
package com.garmelin.sayedaty.sections.authentication

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.Result
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.StringBody

/**
 * Asks for the account's email and sends it to forgotPassword, which mails a new password.
 */
class ForgotPassword : BaseActivity() {

    lateinit var btn_submit: Button
    lateinit var et_email: TextInputEditText
    lateinit var til_email: TextInputLayout
    lateinit var view_progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        configureToolbar("")
        btn_submit = findViewById(R.id.btn_submit)
        et_email = findViewById(R.id.et_email)
        til_email = findViewById(R.id.til_email)
        view_progress = findViewById(R.id.view_progress)
        btn_submit.setOnClickListener(View.OnClickListener {
            // Trimmed, so an email made only of spaces fails the empty check and surrounding
            // spaces never reach the validator or the server.
            val email: String = et_email.text.toString().trim()
            if (TextUtils.isEmpty(email)) {
                til_email.error = getString(R.string.error_field_required)
                return@OnClickListener
            }
            if (!Methods.isValidEmail(email)) {
                til_email.error = getString(R.string.error_invalid_email)
                return@OnClickListener
            }
            // Clears an error message left by an earlier failed attempt once the address passes
            // both checks.
            til_email.error = null
            showProgress()
            val params: MutableMap<String, ContentBody> = HashMap()
            params["email"] = StringBody(email, ContentType.TEXT_PLAIN)
            // Nothing keeps a reference to this client, so the request cannot be cancelled from
            // this screen.
            object : RestClient<Result>(baseContext, getString(R.string.base_url_post) + "forgotPassword",
                Result::class.java, params) {
                override fun internetError() {
                    hideProgress()
                    handleError(getString(R.string.internet_connection))
                }

                override fun onAuthentication(message: String) {}

                override fun onSuccess(response: Any) {
                    hideProgress()
                    val result = response as Result
                    // An empty server message falls back to the generic error string, so the toast
                    // is never blank.
                    showToast(if (TextUtils.isEmpty(result.message)) getString(R.string.error) else result.message)
                    // Any other status leaves the screen open with the email still filled in, so
                    // it can be corrected and sent again.
                    if (result.status == 1) finish()
                }

                override fun onError(message: String) {
                    hideProgress()
                    handleError(message)
                }
            }
        })
    }

    override fun showProgress() {
        view_progress.visibility = View.VISIBLE
        btn_submit.isEnabled = false
    }

    override fun hideProgress() {
        view_progress.visibility = View.GONE
        btn_submit.isEnabled = true
    }
}
