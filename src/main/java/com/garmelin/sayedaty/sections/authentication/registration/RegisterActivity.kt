/*
 * Runs one screen that either registers a new user or edits the signed-in user's profile, and
 * sends the form as multipart content bodies to one of two endpoints. onCreate reads the
 * EXTRA_IS_PROFILE flag and picks the mode. Edit mode fills the fields from the locally stored
 * User and wires the update submit. Register mode shows the login link and wires the register
 * submit. Bottom sheets for country, phone code, gender, birthday and image write their picks into
 * shared fields (countrySelected, gender, mPhoto), which the submit handlers later read when they
 * validate, show progress and build the map passed to a RestClient.
 */
package com.garmelin.sayedaty.sections.authentication.registration

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.User
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.authentication.LoginWithEmailActivity
import com.garmelin.sayedaty.sections.authentication.registration.avatar.AvatarBottomSheet
import com.garmelin.sayedaty.utils.CompressImage
import com.garmelin.sayedaty.utils.ImageLoader
import com.garmelin.sayedaty.utils.Methods
import com.garmelin.sayedaty.utils.ShowCalendar
import com.garmelin.sayedaty.network.RestClient
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.entity.mime.content.StringBody

/**
 * Implements ImageBottomSheet.ImageCommunicator, so the image sheet opened from iv_image reports
 * camera, gallery, avatar and delete actions back through the override methods at the end of this
 * class.
 */
class RegisterActivity : BaseActivity(), ImageBottomSheet.ImageCommunicator {

    lateinit var tv_title: TextView
    lateinit var name: TextInputEditText
    lateinit var last_name: TextInputEditText
    lateinit var country: EditText
    /**
     * Stays null until the country sheet picks a value or fillProfile copies the stored one. The
     * register submit skips the country part only when this is null, and the edit submit skips it
     * when it is null or empty.
     */
    internal var countrySelected: String? = null
    /**
     * Set by the phone code sheet and shown in tv_code.
     */
    internal var phoneCodeSelected: String? = null
    private var isEditProfile = false
    /**
     * Starts as an empty string and changes only through the gender sheet or fillProfile. The
     * register submit always sends it, even when empty, while the edit submit sends it only when
     * it is non-empty.
     */
    internal var gender: String = ""
    /**
     * A value of -1 means no avatar has been picked yet. It is passed back to AvatarBottomSheet so
     * the sheet opens with the current pick.
     */
    var selectedAvatar = -1

    lateinit var iv_image: ImageView
    /**
     * Holds the bitmap that gets uploaded. It is set by a camera, gallery or avatar pick and
     * cleared by onImageDeleted; while it is null, neither submit adds an image part.
     */
    var mPhoto: Bitmap? = null

    lateinit var et_gender: EditText
    lateinit var et_description: EditText
    lateinit var email: TextInputEditText
    lateinit var password: TextInputEditText
    lateinit var register: TextView
    lateinit var birthday: TextInputEditText
    lateinit var til_description: TextInputLayout
    lateinit var tv_register_now: TextView
    lateinit var container_login: View
    lateinit var phone: TextInputEditText
    lateinit var view_progress: View
    lateinit var tv_code: TextView
    lateinit var password_layout: TextInputLayout
    lateinit var email_layout: TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        configureToolbar("")

        birthday = findViewById(R.id.birthday)
        iv_image = findViewById(R.id.iv_image)
        til_description = findViewById(R.id.til_description)
        password_layout = findViewById(R.id.password_layout)
        email_layout = findViewById(R.id.email_layout)
        container_login = findViewById(R.id.container_login)
        register = findViewById(R.id.register)
        tv_title = findViewById(R.id.tv_title)
        tv_register_now = findViewById(R.id.tv_register_now)
        email = findViewById(R.id.email)
        password = findViewById(R.id.password)
        country = findViewById(R.id.country)
        name = findViewById(R.id.name)
        last_name = findViewById(R.id.last_name)
        phone = findViewById(R.id.phone)
        et_gender = findViewById(R.id.et_gender)
        et_description = findViewById(R.id.et_description)
        tv_code = findViewById(R.id.tv_code)
        view_progress = findViewById(R.id.view_progress)

        // Read before the mode branch below; a missing extra defaults to false, which means
        // register mode.
        isEditProfile = intent.getBooleanExtra(EXTRA_IS_PROFILE, false);


        // Because the field cannot take focus, a tap reaches the click listener from
        // configureBirthday, which opens the calendar instead of the keyboard.
        birthday.isFocusable = false

        configureCountry()
        configurePhoneCode()
        configureGender()
        configureBirthday()

        iv_image.setOnClickListener {
            showImageBottomSheet("action_add")
        }

        if (isEditProfile) {
            til_description.visibility = View.VISIBLE
            container_login.visibility = View.GONE

            register.text = getString(R.string.submit)
            tv_title.visibility = View.VISIBLE
            // Hidden in edit mode because the update request carries no password part.
            password_layout.visibility = View.GONE

            fillProfile()
            configureEditProfileSubmit()

        } else {
            til_description.visibility = View.GONE
            container_login.visibility = View.VISIBLE

            configureRegisterSubmit()

        }

        // Opens LoginWithEmailActivity with a plain intent; this activity stays on the back stack.
        tv_register_now.setOnClickListener {
            val mainIntent = Intent(baseContext, LoginWithEmailActivity::class.java)
            startActivity(mainIntent)
        }


        // These live validators are attached in both modes, alongside the checks the submit
        // handlers run on click.
        handleEmailFieldValidation()
        handlePasswordFieldValidation()
    }


    private fun handleEmailFieldValidation() {
        // Checks only when focus leaves the field, so the user is not flagged while still typing.
        email.setOnFocusChangeListener { view, b ->
            if (!b) {
                if (!Methods.isValidEmail(email.text.toString().trim { it <= ' ' })) {
                    email_layout.error = getString(R.string.error_invalid_email)
                }
            }
        }

        email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Any edit clears the error. It comes back only on the next focus loss or a failed
            // submit.
            override fun afterTextChanged(editable: Editable?) {
                email_layout.error = null
            }
        })
    }


    private fun handlePasswordFieldValidation() {
        password.setOnFocusChangeListener { view, b ->
            if (!b) {
                // Counts the length after trimming, so "  abc1234 " has 7 characters and shows the
                // error.
                if (password.text.toString().trim { it <= ' ' }.length < 8) {
                    password_layout.error = getString(R.string.error_invalid_password)
                }
            }
        }

        password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                password_layout.error = null
            }
        })
    }

    private fun fillProfile() {
        // Finds the stored User whose userID matches the one in Prefs. findFirst can return null,
        // hence the safe calls. Each field is filled only when its stored value is non-empty.
        val user = realm.where(User::class.java).equalTo("userID", Prefs.getInstance(this).userID).findFirst()

        if (!TextUtils.isEmpty(user?.firstName)) {
            name.setText(user?.firstName)
        }
        if (!TextUtils.isEmpty(user?.lastName)) {
            last_name.setText(user?.lastName)
        }
        if (!TextUtils.isEmpty(user?.birthday)) {
            birthday.setText(user?.birthday)
        }
        if (!TextUtils.isEmpty(user?.email)) {
            email.setText(user?.email)
        }
        if (!TextUtils.isEmpty(user?.phone)) {
            phone.setText(user?.phone)
        }
        if (!TextUtils.isEmpty(user?.image)) {
            ImageLoader(this).loadImage(user?.image, iv_image)
        }
        if (!TextUtils.isEmpty(user?.country)) {
            country.setText(user?.country)
            // The submit reads countrySelected, not the field's text, so both must be set.
            countrySelected = user?.country
        }
        if (!TextUtils.isEmpty(user?.gender)) {
            et_gender.setText(user?.gender)
            // The Elvis fallback keeps gender non-null to match its declared type.
            gender = user?.gender ?: ""
        }
    }

    private fun configureRegisterSubmit() {
        register.setOnClickListener {

            // Trimming with it <= ' ' strips spaces and control characters from both ends of every
            // input before the checks and the request.
            val firstname = name.text.toString().trim { it <= ' ' }
            val lastname = last_name.text.toString().trim { it <= ' ' }
            val emailStr = email.text.toString().trim { it <= ' ' }
            val phoneStr = phone.text.toString().trim { it <= ' ' }
            val passwordStr = password.text.toString().trim { it <= ' ' }
            val birthdayStr = birthday.text.toString().trim { it <= ' ' }


            // Check required fields, then email format and password length.
            if (TextUtils.isEmpty(firstname) || TextUtils.isEmpty(emailStr) || TextUtils.isEmpty(passwordStr) || TextUtils.isEmpty(lastname)) {
                showToast(getString(R.string.error_field_required));

            } else if (!Methods.isValidEmail(emailStr)) {
                // Because the checks form one else-if chain, only the first failing check is
                // reported on each click.
                email_layout.error = getString(R.string.error_invalid_email);

            } else if (passwordStr.length < 8) {
                password_layout.error = getString(R.string.error_invalid_password);

            } else {

                // The keyboard is hidden and the button swapped for the progress view before the
                // request is built. onSuccess restores the button through hideProgress, while the
                // error callbacks go through handleError.
                hideKeyboard()

                showProgress()

                // Keys are the form-field names the endpoint reads. Each text value is a
                // StringBody, and the image is a FileBody.
                val params: HashMap<String, ContentBody> = HashMap()

                params["firstname"] = StringBody(firstname, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["lastname"] = StringBody(lastname, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["phone"] = StringBody(phoneStr, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["birthday"] = StringBody(birthdayStr, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                if (countrySelected != null)
                    params["country"] = StringBody(countrySelected, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["email"] = StringBody(emailStr, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["gender"] = StringBody(gender, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                // Unlike the other parts, this one is built without an explicit charset.
                params["registered_by"] = StringBody("android", ContentType.TEXT_PLAIN)
                // The password is sent as the result of Methods.md5, not as typed.
                params["password"] = StringBody(Methods.md5(passwordStr), ContentType.TEXT_PLAIN.withCharset("UTF-8"))

                // The bitmap is turned into bytes by CompressImage and written to a fixed file,
                // upload.png, in the public DCIM folder. Each submit overwrites it. If creating or
                // writing the file throws IOException, the image part is never added and the
                // request goes on without it.
                if (mPhoto != null) {
                    val imageData: ByteArray
                    imageData = CompressImage.getBytesFromBitmap(mPhoto!!)
                    val imageFile: File
                    // path where to save image from bitmap into file
                    imageFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + "upload.png")

                    try {
                        // check if file is exist, if not exist create new file
                        if (!imageFile.exists()) {
                            imageFile.createNewFile()
                        }

                        // write byte to file
                        FileOutputStream(imageFile).use { fos -> fos.write(imageData) }

                        // FileBody - to add type file, StringBody to add type text
                        params["image"] = FileBody(imageFile)
                    } catch (e: IOException) {
                    }
                }

                // An anonymous RestClient subclass posts the map to base_url_post plus
                // "register_user" and expects the reply mapped to User.
                object : RestClient<User>(applicationContext, getString(R.string.base_url_post) + "register_user", User::class.java, params) {
                    override fun onSuccess(response: Any) {
                        hideProgress()

                        // The response is cast straight to User, and its status decides the
                        // outcome.
                        val user: User = response as User

                        // With status 1, the optional message is shown and then
                        // saveUserAndRedirectToHome takes over. With any other status, only the
                        // message is shown, and the user stays on the form with the button already
                        // restored.
                        if (user.status == 1) {
                            if (!TextUtils.isEmpty(user.message)) {
                                showToast(user.message)
                            }

                            saveUserAndRedirectToHome(user)
                        } else if (!TextUtils.isEmpty(user.message)) {
                            showToast(user.message)
                        }
                    }

                    override fun onError(error: String?) {
                        handleError(error)
                    }
                    /**
                     * An authentication callback has no effect on this screen.
                     */
                    override fun onAuthentication(error: String) {}
                    override fun internetError() {
                        handleError(getString(R.string.internet_connection))
                    }

                }
            }
        }
    }

    /**
     * Same flow as the register submit, with these differences: the request carries userID from
     * Prefs and the description, it has no password, and country and gender are sent only when
     * non-empty.
     */
    private fun configureEditProfileSubmit() {
        register.setOnClickListener {

            val firstname = name.text.toString().trim { it <= ' ' }
            val lastname = last_name.text.toString().trim { it <= ' ' }
            val emailStr = email.text.toString().trim { it <= ' ' }
            val phoneStr = phone.text.toString().trim { it <= ' ' }
            val birthdayStr = birthday.text.toString().trim { it <= ' ' }
            // The description field is shown only in edit mode, and its text is sent even when
            // empty.
            val description = et_description.text.toString().trim { it <= ' ' }


            // Check required fields, then email format.
            if (TextUtils.isEmpty(firstname) || TextUtils.isEmpty(emailStr) || TextUtils.isEmpty(lastname)) {
                showToast(getString(R.string.error_field_required));

            } else if (!Methods.isValidEmail(emailStr)) {
                email_layout.error = getString(R.string.error_invalid_email);

            } else {

                hideKeyboard()

                showProgress()

                val params: HashMap<String, ContentBody> = HashMap()

                // Identifies which account to update; the value comes from Prefs, as in
                // fillProfile.
                params["userID"] = StringBody(Prefs.getInstance(this).userID, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["firstname"] = StringBody(firstname, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["lastname"] = StringBody(lastname, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["phone"] = StringBody(phoneStr, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["birthday"] = StringBody(birthdayStr, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                // TextUtils.isEmpty covers both null and "", unlike the plain null check in the
                // register submit.
                if (!TextUtils.isEmpty(countrySelected))
                    params["country"] = StringBody(countrySelected, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["email"] = StringBody(emailStr, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                if (gender.length > 0)
                    params["gender"] = StringBody(gender, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
                params["description"] = StringBody(description, ContentType.TEXT_PLAIN.withCharset("UTF-8"))

                if (mPhoto != null) {
                    val imageData: ByteArray
                    imageData = CompressImage.getBytesFromBitmap(mPhoto!!)
                    val imageFile: File
                    // path where to save image from bitmap into file
                    imageFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + "upload.png")

                    try {
                        // check if file is exist, if not exist create new file
                        if (!imageFile.exists()) {
                            imageFile.createNewFile()
                        }

                        // write byte to file
                        FileOutputStream(imageFile).use { fos -> fos.write(imageData) }

                        // FileBody - to add type file, StringBody to add type text
                        params["image"] = FileBody(imageFile)
                    } catch (e: IOException) {
                    }
                }

                // Posts the same kind of map to base_url_post plus "updateUserProfile".
                object : RestClient<User>(applicationContext, getString(R.string.base_url_post) + "updateUserProfile", User::class.java, params) {
                    override fun onSuccess(response: Any) {
                        hideProgress()

                        val user: User = response as User

                        if (user.status == 1) {
                            if (!TextUtils.isEmpty(user.message)) {
                                showToast(user.message)
                            }

                            // A successful update also goes through saveUserAndRedirectToHome, so
                            // the returned User passes through the same save-and-redirect path as
                            // after registration.
                            saveUserAndRedirectToHome(user)
                        } else if (!TextUtils.isEmpty(user.message)) {
                            showToast(user.message)
                        }
                    }

                    override fun onError(error: String?) {
                        handleError(error)
                    }
                    override fun onAuthentication(error: String?) {}
                    override fun internetError() {
                        handleError(getString(R.string.internet_connection))
                    }

                }
            }
        }
    }

    private fun configureBirthday() {
        birthday.setOnClickListener {
            // Building the ShowCalendar object is all the click does. Its updateLabel override
            // writes the formatted date text into the birthday field.
            object : ShowCalendar(this) {
                override fun updateLabel(dateFormatted: String) {
                    birthday.setText(dateFormatted)
                }
            }
        }
    }

    private fun configureGender() {
        et_gender.setOnClickListener {
            // The picked string becomes both the value sent and the displayed text.
            GenderBottomSheet(object : GenderBottomSheet.GenderCLickListener {
                override fun onGenderSelected(genderStr: String) {
                    gender = genderStr
                    et_gender.setText(genderStr)
                }

            }).show(supportFragmentManager, "")
        }
    }

    private fun configureCountry() {
        country.setOnClickListener {
            // The picked text is stored in countrySelected, which the submit reads, and is also
            // shown in the field.
            CountryBottomSheet(object : CountryBottomSheet.CountryCLickListener {
                override fun onCountrySelected(countryTxt: String) {
                    countrySelected = countryTxt
                    country.setText(countryTxt)
                }

            }).show(supportFragmentManager, "")
        }
    }

    private fun configurePhoneCode() {
        tv_code.setOnClickListener {
            // Uses PhoneCodeBottomSheet's own CountryCLickListener type. The pick is shown in
            // tv_code and kept in phoneCodeSelected.
            PhoneCodeBottomSheet(object : PhoneCodeBottomSheet.CountryCLickListener {
                override fun onCountrySelected(countryTxt: String) {
                    phoneCodeSelected = countryTxt
                    tv_code.text = countryTxt
                }

            }).show(supportFragmentManager, "")
        }
    }

    override fun showProgress() {
        // INVISIBLE keeps the button's space in the layout while the progress view shows, and
        // hideProgress reverses both changes.
        register.visibility = View.INVISIBLE
        view_progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        register.visibility = View.VISIBLE
        view_progress.visibility = View.GONE
    }

    /**
     * The action string goes into the sheet's arguments under "extra_action_alter", and the sheet
     * is shown with the tag "image_bottom_sheet". Results arrive through the ImageCommunicator
     * overrides below.
     */
    fun showImageBottomSheet(extra: String) {
        val fm: FragmentManager = supportFragmentManager
        val bundle = Bundle()
        bundle.putString("extra_action_alter", extra)
        val imageBottomSheet = ImageBottomSheet.newInstance(true)
        imageBottomSheet.setWithAvatar(true)
        imageBottomSheet.arguments = bundle
        imageBottomSheet.show(fm, "image_bottom_sheet")
    }

    /**
     * A camera result becomes both the preview and the bitmap to upload. A null photo clears both.
     */
    override fun onImageTakenResult(photo: Bitmap?) {
        mPhoto = photo
        iv_image.setImageBitmap(photo)
    }

    /**
     * A gallery result is handled the same way as a camera result.
     */
    override fun onImageFromGalleryResult(photo: Bitmap?) {
        mPhoto = photo
        iv_image.setImageBitmap(photo)
    }

    override fun onImageDefaultImageSelected() {
    }

    override fun onSelectAvatarClicked() {
        // Opens the avatar picker, preselecting the last chosen avatar.
        AvatarBottomSheet(object : AvatarBottomSheet.AvatarsClickListener {
            override fun onSaveCLicked(avatar: Int) {
                // The avatar's resource id is kept so the picker reopens on it.
                selectedAvatar = avatar
                ImageLoader(this@RegisterActivity).loadImage(avatar, iv_image)
                // The avatar drawable is cast to BitmapDrawable and its bitmap becomes mPhoto, so
                // the chosen avatar is uploaded just like a taken photo.
                mPhoto = (this@RegisterActivity.resources.getDrawable(avatar, null) as BitmapDrawable).bitmap
            }

        }, selectedAvatar).show(supportFragmentManager, "")
    }

    override fun onImageDeleted() {
        // With mPhoto null, the next submit sends no image part.
        mPhoto = null
    }

    companion object {

        /**
         * The intent extra key for the boolean that selects edit-profile mode. Callers set it to
         * true to edit, and omit it or pass false to register.
         */
        const val EXTRA_IS_PROFILE = "extra_is_profile"
    }
}
