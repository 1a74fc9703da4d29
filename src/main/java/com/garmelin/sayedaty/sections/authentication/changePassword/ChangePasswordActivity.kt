/*
 * Lets a signed-in user change their password. The submit button runs handleSubmit, which reads
 * the three fields and requires a non-empty new password that matches its confirmation. It then
 * posts the stored user ID with MD5 hashes of the old and new passwords to the changePassword
 * endpoint through an anonymous RestClient subclass. A User reply with status 1 goes to
 * saveUserAndRedirectToHome; anything else ends in a toast. Both validation errors appear on the
 * new-password layout.
 */
package com.garmelin.sayedaty.sections.authentication.changePassword

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.User
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.StringBody

class ChangePasswordActivity : BaseActivity() {

    lateinit var btn_submit : Button
    lateinit var et_old_passwrod : TextInputEditText
    lateinit var et_new_password : TextInputEditText
    lateinit var et_confirm_new_password : TextInputEditText
    lateinit var til_new_password : TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        configureToolbar("")
        btn_submit = findViewById(R.id.btn_submit)
        et_old_passwrod = findViewById(R.id.et_old_passwrod)
        et_new_password = findViewById(R.id.et_new_password)
        et_confirm_new_password = findViewById(R.id.et_confirm_new_password)
        til_new_password = findViewById(R.id.til_new_password)
        btn_submit.setOnClickListener(View.OnClickListener {
            handleSubmit()
        })
    }

    private fun handleSubmit(){
        val params: MutableMap<String, ContentBody> = HashMap()
        val old_password = et_old_passwrod.text.toString().trim()
        val new_password = et_new_password.text.toString().trim()
        val confirm_new_password = et_confirm_new_password.text.toString().trim()
        // Input is trimmed, so a new password of only spaces is rejected as empty. The old
        // password gets no check here and is hashed and sent as it is.
        if (TextUtils.isEmpty(new_password)) {
            til_new_password.error = getString(R.string.error_field_required)
            return
        }
        // Compared after trimming, so "abc " and "abc" match. The mismatch message also lands on
        // til_new_password, replacing any earlier required-field error there.
        if(confirm_new_password != new_password){
            til_new_password.error = getString(R.string.new_confirm_password_not_matching)
            return
        }
        // The user ID is read from Prefs, the same field the login screen sets on success.
        params["userID"] = StringBody(Prefs.getInstance(baseContext).userID, ContentType.TEXT_PLAIN)
        // Both passwords go out as Methods.md5 hashes, the same form the login screen uses for its
        // password.
        params["oldPassword"] = StringBody(Methods.md5(old_password), ContentType.TEXT_PLAIN)
        params["newPassword"] = StringBody(Methods.md5(new_password), ContentType.TEXT_PLAIN)

            object : RestClient<User>(baseContext, getString(R.string.base_url_post) + "changePassword", User::class.java, params){

                override fun internetError() {
                    handleError(getString(R.string.internet_connection))
                }

                // Empty, so authentication callbacks have no effect on this screen.
                override fun onAuthentication(message: String) {
                }

                // A null response falls through to the run block. A User whose status is not 1
                // shows its own message, or the generic error if that message is empty or null.
                override fun onSuccess(response: Any) {
                    hideProgress()

                    (response as User?)?.let {body ->
                        if (body.status == 1) {

                            // Status 1 hands the returned User to the same
                            // saveUserAndRedirectToHome step that login uses.
                            saveUserAndRedirectToHome(body)
                        }
                        else{
                            if (!TextUtils.isEmpty(body.message))
                                showToast(body.message)
                            else
                                showToast(getString(R.string.error))
                        }
                    } ?: run {
                        showToast(getString(R.string.error))
                    }

                }

                // Server or request errors go to handleError with the message as received.
                override fun onError(message: String) {
                    handleError(message)
                }
            }
    }

}
