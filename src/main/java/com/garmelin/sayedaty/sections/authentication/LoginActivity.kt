/*
 * Login screen with three routes: an email screen opened for a result, Facebook login and Google
 * sign-in. The Facebook and Google routes each build a multipart map of text fields from the
 * provider's profile and post it through an anonymous RestClient subclass. A reply with status 1
 * hands the User to saveUserAndRedirectToHome, and any other status only shows the server message.
 * onActivityResult sends the Google request code to handleGoogleLoginResponse and every other code
 * to the Facebook CallbackManager, so configureFacebookLogin must run in onCreate before any
 * result can arrive. A skip button to the home screen appears only when the launching intent asks
 * for it.
 */
package com.garmelin.sayedaty.sections.authentication

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.FacebookUser
import com.garmelin.sayedaty.models.User
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.HomeActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.gson.Gson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.StringBody

class LoginActivity : BaseActivity() {
    /**
     * Created in configureFacebookLogin; the !! in onActivityResult depends on onCreate having set
     * it first.
     */
    private var callbackManager: CallbackManager? = null
    lateinit var login_gmail: View
    /**
     * onActivityResult compares request codes against this to keep the Google result away from the
     * Facebook handler.
     */
    val GOOGLE_REQ_CODE = 15
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        configureToolbar("")
        login_gmail = findViewById(R.id.login_gmail)
        // The extra defaults to false, so the skip button stays hidden unless the launcher sets
        // EXTRA_CAN_SKIP to true.
        if (intent.getBooleanExtra(EXTRA_CAN_SKIP, false)) {
            val button = findViewById<TextView>(R.id.tv_skip)
            button.visibility = View.VISIBLE
            button.setOnClickListener {
                // Finishes this activity and those below it with the same affinity, so Back from
                // the home screen does not return to login.
                finishAffinity()
                startActivity(Intent(applicationContext, HomeActivity::class.java))
                finish()
            }
        }
        findViewById<View>(R.id.login_email).setOnClickListener {
            // Code 10 is not matched in onActivityResult, so this result is passed on to the
            // Facebook callback manager.
            startActivityForResult(Intent(applicationContext, LoginWithEmailActivity::class.java), 10)
        }
        configureFacebookLogin()
        login_gmail.setOnClickListener {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()
            val googleSignInClient = GoogleSignIn.getClient(this, gso)

            // Signs out of any earlier Google session. The completion is not awaited, so the
            // sign-in intent is launched straight away.
            googleSignInClient.signOut()
                    .addOnCompleteListener(this) {
                        // do nothing here
                    }
            val signInIntent = googleSignInClient.signInIntent
            // If the intent cannot be started, the exception is swallowed and the tap has no
            // visible effect.
            try {
                startActivityForResult(signInIntent, GOOGLE_REQ_CODE)
            } catch (ignored: Exception) {

            }
        }
    }

    private fun configureFacebookLogin() {
        callbackManager = CallbackManager.Factory.create()
        val instance = LoginManager.getInstance()
        instance.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // The answer to the "me" request arrives here. Names and the picture come from the
                // current Profile, while birthday, email, gender and id come from the JSON parsed
                // into FacebookUser.
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { json, response ->
                    val profile = Profile.getCurrentProfile()
                    if (profile != null && json != null) {
                        val firstName = profile.firstName
                        val lastName = profile.lastName
                        // The 400x400 picture URI is kept and copied onto the returned User's
                        // image only when registration succeeds.
                        val profileImageUrl = profile.getProfilePictureUri(400, 400).toString()
                        val facebookUser = Gson().fromJson(json.toString(), FacebookUser::class.java)

                        showProgress()
                        var formatDate = ""
                        // Converts Facebook's MM/dd/yyyy birthday to yyyy-MM-dd. For example,
                        // "07/04/1990" becomes "1990-07-04". A missing birthday or one that fails
                        // to parse is sent as an empty string.
                        if (!TextUtils.isEmpty(facebookUser.birthday)) {
                            val date = facebookUser.birthday
                            val format = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                            var parsedDate: Date? = null
                            try {
                                parsedDate = format.parse(date)
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                            formatDate = if (parsedDate != null) SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(parsedDate) else ""
                        }
                        // Fields for the register_user post. Name fields use a UTF-8 charset, and
                        // a missing email or gender is sent as an empty string, so every key is
                        // always present.
                        val map = HashMap<String, ContentBody>()
                        map["firstname"] = StringBody(firstName, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                        map["lastname"] = StringBody(lastName, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                        map["registered_by"] = StringBody("android", ContentType.TEXT_PLAIN)
                        map["birthday"] = StringBody(formatDate, ContentType.TEXT_PLAIN)
                        if (!TextUtils.isEmpty(facebookUser.email)) {
                            map["email"] = StringBody(facebookUser.email, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                        } else {
                            map["email"] = StringBody("", ContentType.TEXT_PLAIN)
                        }
                        if (!TextUtils.isEmpty(facebookUser.gender)) {
                            map["gender"] = StringBody(facebookUser.gender, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                        } else {
                            map["gender"] = StringBody("", ContentType.TEXT_PLAIN)
                        }

                        map["fbid"] = StringBody(facebookUser.id, ContentType.TEXT_PLAIN)

                        // The object is only constructed and no method is called on it here; its
                        // overrides receive the outcome of the post.
                        object : RestClient<User>(applicationContext, this@LoginActivity.getString(R.string.base_url_post) + "register_user", User::class.java, map) {
                            override fun internetError() {
                                this@LoginActivity.handleError(this@LoginActivity.getString(R.string.internet_connection))
                            }

                            // Status 1 means success. A non-empty server message is shown in both
                            // branches, but only success stores the user and opens the home
                            // screen.
                            override fun onSuccess(result: Any) {
                                this@LoginActivity.hideProgress()
                                val user = result as User
                                if (user.status == 1) {
                                    if (!TextUtils.isEmpty(user.message)) {
                                        this@LoginActivity.showToast(user.message)
                                    }
                                    user.image = profileImageUrl
                                    this@LoginActivity.saveUserAndRedirectToHome(user)
                                } else {
                                    if (!TextUtils.isEmpty(user.message)) {
                                        this@LoginActivity.showToast(user.message)
                                    }
                                }
                            }

                            override fun onError(errorMessage: String?) {
                                this@LoginActivity.handleError(errorMessage)
                            }

                            override fun onAuthentication(errorMessage: String) {

                            }
                        }
                    } else {
                        // The profile or the "me" answer did not arrive: the login is reported as failed.
                        this@LoginActivity.handleError(this@LoginActivity.getString(R.string.error))
                    }

                }
                // The fields parameter limits the Graph answer to these keys, which FacebookUser
                // is parsed from.
                val parameters = Bundle()
                parameters.putString("fields", "id,first_name,last_name,link,gender,birthday,email")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                this@LoginActivity.showToast("canceled")
            }

            override fun onError(error: FacebookException) {
                this@LoginActivity.showToast(error.message)
            }
        })
        // Logs out of Facebook first so each tap starts a fresh login. A logout exception is shown
        // as a toast and the login is still attempted.
        findViewById<LinearLayout>(R.id.login_facebook).setOnClickListener {
            try {
                instance.logOut()
            } catch (e: Exception) {
                this@LoginActivity.showToast(e.message)
            }

            // The outcome reaches the registered callback only through onActivityResult forwarding
            // the result to callbackManager.
            instance.logInWithReadPermissions(this@LoginActivity, Arrays.asList("email", "public_profile"))

        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_REQ_CODE) {
            // Result code 0 is the cancelled result and is ignored. Any other code assumes data is
            // non-null, because of the !!.
            if (resultCode != 0) {
                handleGoogleLoginResponse(data!!)
            }
        } else {
            // Every other request code goes here, including 10 from the email screen.
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }

    }

    private fun handleGoogleLoginResponse(result: Intent) {
        // A failed task stops the flow with the generic error message, and nothing is posted.
        val task = GoogleSignIn.getSignedInAccountFromIntent(result)
        if (!task.isSuccessful) {
            handleError(getString(R.string.error))
            return
        }
        val account = task.result
        val map = HashMap<String, ContentBody>()
        // Given and family names fall back to an empty string when the account lacks them, and a
        // missing email is sent empty.
        map["googleID"] = StringBody(account?.id, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
        map["firstname"] = StringBody(account?.givenName ?: "", ContentType.TEXT_PLAIN.withCharset("UTF-8"))
        map["lastname"] = StringBody(account?.familyName ?: "", ContentType.TEXT_PLAIN.withCharset("UTF-8"))
        map["registered_by"] = StringBody("android", ContentType.TEXT_PLAIN)
        if (!TextUtils.isEmpty(account?.email)) {
            map["email"] = StringBody(account?.email, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
        } else {
            map["email"] = StringBody("", ContentType.TEXT_PLAIN)
        }
        // Posts to the Google base URL plus "register". Status handling matches the Facebook path,
        // but no picture is set on the user.
        object : RestClient<User>(applicationContext, this@LoginActivity.getString(R.string.base_google_login_post) + "register", User::class.java, map) {
            override fun internetError() {
                this@LoginActivity.handleError(this@LoginActivity.getString(R.string.internet_connection))
            }

            override fun onSuccess(response: Any) {
                this@LoginActivity.hideProgress()
                val user = response as User
                if (user.status == 1) {
                    if (!TextUtils.isEmpty(user.message)) {
                        this@LoginActivity.showToast(user.message)
                    }
                    this@LoginActivity.saveUserAndRedirectToHome(user)
                } else {
                    if (!TextUtils.isEmpty(user.message)) {
                        this@LoginActivity.showToast(user.message)
                    }
                }
            }

            override fun onError(errorMessage: String?) {
                this@LoginActivity.handleError(errorMessage)
            }

            override fun onAuthentication(errorMessage: String?) {

            }
        }
    }

    private fun validateEmail(email: String): Boolean {
        // The whole string must match Android's email pattern; a valid address inside a longer
        // string returns false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    companion object {
        /**
         * Intent extra key read in onCreate; launchers set it to true to show the skip button.
         */
        const val EXTRA_CAN_SKIP = "extra_can_skip"
    }
}
