/*
 * Runs the sign-in screen. It covers email/password login, the hand-off to sign-up, a
 * forgot-password dialog, and Facebook, Twitter, Instagram and Snapchat sign-in. Each provider's
 * SDK callback stores that provider's access token in a field and then calls CallSocialAPI with a
 * provider name, which getSocialParams uses to choose which token field to send. A successful
 * login reply has its profile fields and bearer token written into Pref, then MainActivity opens
 * and this screen finishes; social accounts whose role is null, 0 or 1 first pass through a role
 * picker that updates the profile. SDK results return through onActivityResult, and the Snapchat
 * listener is registered only between onStart and onStop.
 */
package com.app.artbookapp.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.LinearLayout
import android.widget.Toast
import com.app.artbookapp.R
import com.app.artbookapp.model.AuthData
import com.app.artbookapp.uc.UserEditText
import com.app.artbookapp.uc.UserTextView
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import com.app.artbookapp.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.webservices.APIHandler
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.TwitterAuthProvider
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.nikola.jakshic.instagramauth.AuthManager
import com.nikola.jakshic.instagramauth.InstagramAuthAccessDeniedException
import com.nikola.jakshic.instagramauth.InstagramAuthException
import com.nikola.jakshic.instagramauth.InstagramAuthNetworkOperationException
import com.nikola.jakshic.instagramauth.InstagramAuthTokenException
import com.nikola.jakshic.instagramauth.UserInfo
import com.snapchat.kit.sdk.SnapLogin
import com.snapchat.kit.sdk.core.controller.LoginStateController
import com.snapchat.kit.sdk.login.models.UserDataResponse
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterLoginButton
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is itself the Snapchat login-state listener, so onLoginSucceeded, onLoginFailed and
 * onLogout fire on this instance while it is registered in onStart.
 */
class LoginActivity : UtilityActivity(), LoginStateController.OnLoginStateChangedListener {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance of this screen. facebookSignIn
         * replaces it on each tap, and it stays null until the Facebook button has been tapped at
         * least once.
         */
        private var callbackManager: CallbackManager? = null
        private val TAG = this::class.java.simpleName
    }

    /**
     * Kept as fields so the asynchronous callbacks can dismiss these dialogs once their requests
     * succeed.
     */
    private var forgot_dialog: Dialog? = null
    private var social_dialog: Dialog? = null

    /**
     * Holds the dialog returned by Utils.fcreateDialog for the latest request. Each API call
     * overwrites it, and the callbacks dismiss whichever dialog is stored when they run.
     */
    private var mDialog: Dialog? = null
    internal var mAuth: FirebaseAuth? = null
    internal var user: FirebaseUser? = null

    /**
     * Each provider callback fills its own token field just before calling CallSocialAPI. A field
     * that was never set is sent as the text "null", because the params builder concatenates it
     * onto an empty string.
     */
    private var facebook_token: String? = null
    private var twitter_token: String? = null
    private var twitter_secret: String? = null
    private var instagram_token: String? = null
    private var snapchat_token: String? = null

    /**
     * The layout must be set before init, because init reaches the synthetic view references from
     * activity_login right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setWindowWhite()

        init()
    }

    /**
     * Every result is handed to the Instagram, Twitter and Facebook handlers whatever its request
     * code. Only the sign-up case is matched here by code and result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // When sign-up returns RESULT_OK the account is ready to use, so this screen closes and
        // MainActivity opens without a separate login. finish() only marks the activity to close,
        // so the startActivity that follows still runs.
        if (requestCode == Constants.REQUEST_FOR_SIGNUP && resultCode == RESULT_OK) {
            finish()
            startActivity(Intent(this, MainActivity::class.java))
        }

        //Instagram
        AuthManager.getInstance().onActivityResult(requestCode, resultCode, data)

        //Twitter
        val loginButton = findViewById<View>(R.id.twitter_login) as TwitterLoginButton?
        loginButton?.onActivityResult(requestCode, resultCode, data)

        //Facebook
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Wires every button on the screen. twitter_init runs first because it sets up the Twitter
     * SDK, the hidden login button and the ll_signin_twitter listener before the user can tap
     * anything.
     */
    fun init() {
        // Masks the characters typed into the password field.
        edt_signin_password.setTransformationMethod(PasswordTransformationMethod())

        twitter_init()

        ll_signin.setOnClickListener {
            // Validation runs first, so the network check happens only on valid input. The request
            // starts only when both checks pass.
            if (isValidData() && Utils.isNetworkConnected(this))
                CallLoginAPI()
        }

        ll_signin_signup.setOnClickListener {
            val intent = Intent(this, SignupActivity::class.java)
            // The result comes back to onActivityResult under REQUEST_FOR_SIGNUP, which decides
            // whether this screen closes.
            startActivityForResult(intent, Constants.REQUEST_FOR_SIGNUP)
        }

        ll_signin_facebook.setOnClickListener {
            facebookSignIn()
        }

        ll_signin_instagram.setOnClickListener {
            // The Instagram button toggles. If AuthManager already holds a session, a tap only
            // logs out and starts no login; a second tap then runs instagramSignIn.
            if (AuthManager.getInstance().isLoggedIn)
                AuthManager.getInstance().logout()
            else
                instagramSignIn()
        }

        ll_signin_snapchat.setOnClickListener {
            snapchatSignIn()
        }

        txt_signin_forgot.setOnClickListener {
            ForgotPassword()
        }
    }


    /**
     * The checks run in order and stop at the first failure, marking and focusing only that field.
     * For example, an empty email with an empty password shows just the email error. The method
     * returns true only when email presence, email format and password presence all pass. Because
     * it compares the raw length with zero, a password made only of spaces is accepted.
     */
    private fun isValidData(): Boolean {
        var isValid = false
        if (edt_signin_email.getText().toString().length == 0) {
            edt_signin_email.setError(getString(R.string.enter_email_address))
            edt_signin_email.requestFocus()
        } else if (!Utils.isValidEmail(edt_signin_email.getText().toString())) {
            edt_signin_email.setError(getString(R.string.enter_valid_email_address))
            edt_signin_email.requestFocus()
        } else if (edt_signin_password.getText().toString().length==0) {
            edt_signin_password.setError(getString(R.string.enter_password))
            edt_signin_password.requestFocus()
        } else {
            isValid = true
        }

        return isValid
    }

    private fun CallLoginAPI() {
        // The dialog is assigned before enqueue, so it is already set when either callback runs.
        mDialog = Utils.fcreateDialog(this)

        val apiService = APIHandler.apiService
        val call = apiService.LoginApi(getSigninParams())
        // Retrofit's enqueue delivers these callbacks on the Android main thread, so they can
        // touch views, show toasts and start activities directly.
        call.enqueue(object : Callback<AuthData> {

            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {

                if (mDialog != null) {
                    mDialog!!.dismiss()
                }

                // Success needs both a parsed body and status_code 200 inside it. A 2xx reply
                // whose status_code differs has no errorBody in Retrofit, so it falls through to
                // the generic toast below.
                if (response.body() != null && (response.body()!!.status_code == 200)) {

                    val gson = Gson()
                    // The whole data object is stored as JSON under PREF_USERDATA, and each field
                    // is also stored under its own key below. Screens can therefore read either
                    // form.
                    val response_str = gson.toJson(response.body()!!.data)
                    Pref.setValue(this@LoginActivity, Constants.PREF_USERDATA, response_str)

                    Pref.setValue(this@LoginActivity, Constants.PREF_USERID, response.body()!!.data.id)
                    Pref.setValue(this@LoginActivity, Constants.PREF_NAME, response.body()!!.data.name)
                    Pref.setValue(this@LoginActivity, Constants.PREF_EMAIL, response.body()!!.data.email)
                    Pref.setValue(this@LoginActivity, Constants.PREF_PHONE, response.body()!!.data.phone)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ADDRESS, response.body()!!.data.address)
                    Pref.setValue(this@LoginActivity, Constants.PREF_DOB, response.body()!!.data.dob)
                    Pref.setValue(this@LoginActivity, Constants.PREF_COUNTRY, response.body()!!.data.country)
                    Pref.setValue(this@LoginActivity, Constants.PREF_PROFILE_PIC, response.body()!!.data.profile_pic)
                    Pref.setValue(this@LoginActivity, Constants.PREF_USER_TYPE, response.body()!!.data.user_type)
                    Pref.setValue(this@LoginActivity, Constants.PREF_LATITUDE, response.body()!!.data.latitude)
                    Pref.setValue(this@LoginActivity, Constants.PREF_LONGITUDE, response.body()!!.data.longitude)
                    Pref.setValue(this@LoginActivity, Constants.PREF_GENDER, response.body()!!.data.gender)
                    Pref.setValue(this@LoginActivity, Constants.PREF_STATUS, response.body()!!.data.status)
                    Pref.setValue(this@LoginActivity, Constants.PREF_CREATED_AT, response.body()!!.data.created_at)
                    Pref.setValue(this@LoginActivity, Constants.PREF_UPDATED_AT, response.body()!!.data.updated_at)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ROLE, response.body()!!.data.role)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ABOUT, response.body()!!.data.about)
                    Pref.setValue(this@LoginActivity, Constants.PREF_COVER, response.body()!!.data.cover_img)
                    // The bearer token is read from the top level of the body, not from data.
                    Pref.setValue(this@LoginActivity, Constants.PREF_TOKEN, response.body()!!.token)
                    // "0" marks a password login. The social paths write "1" under the same key.
                    Pref.setValue(this@LoginActivity, Constants.PREF_IS_SOCIAL_LOGIN, "0")

                    Toast.makeText(this@LoginActivity, "Login successful", Toast.LENGTH_LONG).show()

                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    startActivity(intent)
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish()

                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    // Non-2xx replies are parsed as AuthData so the server's message can be shown.
                    // Malformed JSON yields null and the fixed fallback text instead.
                    val loginResponse = try {
                        gson.fromJson(response.errorBody()?.string(), AuthData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@LoginActivity, ""+(loginResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@LoginActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                // Reached on network errors or when the response cannot be converted. mDialog was
                // set before enqueue, so it is non-null here.
                mDialog!!.dismiss()
                t.printStackTrace()
                Toast.makeText(this@LoginActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Builds the form for LoginApi from the two fields. The device token comes from Pref with an
     * empty default, and the "" + prefix makes whatever Pref returns into a String.
     */
    fun getSigninParams(): HashMap<String, String> {
        var params: HashMap<String, String> = HashMap<String, String>()

        params.put("email", edt_signin_email.getText().toString())
        params.put("password", edt_signin_password.getText().toString())
        params.put("device_token", "" + Pref.getValue(this, Constants.PREF_DEVICE_TOKEN, ""))
        // This endpoint uses the keys device and device_token. getSocialParams sends the same
        // values as device_type and token, so keep each map's keys matched to its own endpoint.
        params.put("device", Constants.PREF_DEVICE_TYPE)
        params.put("timezone", Utils.getTimezone())

        return params
    }

    /**
     * Follows the same success, error-body and fallback handling as CallLoginAPI, but posts to
     * SocialApi. It can also branch to the role picker before anything is stored.
     */
    private fun CallSocialAPI(socialType: String) {
        mDialog = Utils.fcreateDialog(this)

        val apiService = APIHandler.apiService
        val call = apiService.SocialApi(getSocialParams(socialType))
        call.enqueue(object : Callback<AuthData> {

            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {

                if (mDialog != null) {
                    mDialog!!.dismiss()
                }

                if (response.body() != null && (response.body()!!.status_code == 200)) {

                    // Users without a chosen role pick one before login completes
                    if (response.body()!!.data.role == null || response.body()!!.data.role == 0 || response.body()!!.data.role == 1) {
                        // The backend token goes to the role dialog and later becomes the bearer
                        // header for the profile update. Nothing is written to Pref yet, so
                        // closing the dialog leaves the user on this screen with no stored
                        // session.
                        SocialUserType(response.body()!!.token)
                        return
                    }

                    val gson = Gson()
                    val response_str = gson.toJson(response.body()!!.data)
                    Pref.setValue(this@LoginActivity, Constants.PREF_USERDATA, response_str)

                    Pref.setValue(this@LoginActivity, Constants.PREF_USERID, response.body()!!.data.id)
                    Pref.setValue(this@LoginActivity, Constants.PREF_NAME, response.body()!!.data.name)
                    Pref.setValue(this@LoginActivity, Constants.PREF_EMAIL, response.body()!!.data.email)
                    Pref.setValue(this@LoginActivity, Constants.PREF_PHONE, response.body()!!.data.phone)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ADDRESS, response.body()!!.data.address)
                    Pref.setValue(this@LoginActivity, Constants.PREF_DOB, response.body()!!.data.dob)
                    Pref.setValue(this@LoginActivity, Constants.PREF_COUNTRY, response.body()!!.data.country)
                    Pref.setValue(this@LoginActivity, Constants.PREF_PROFILE_PIC, response.body()!!.data.profile_pic)
                    Pref.setValue(this@LoginActivity, Constants.PREF_USER_TYPE, response.body()!!.data.user_type)
                    Pref.setValue(this@LoginActivity, Constants.PREF_LATITUDE, response.body()!!.data.latitude)
                    Pref.setValue(this@LoginActivity, Constants.PREF_LONGITUDE, response.body()!!.data.longitude)
                    Pref.setValue(this@LoginActivity, Constants.PREF_GENDER, response.body()!!.data.gender)
                    Pref.setValue(this@LoginActivity, Constants.PREF_STATUS, response.body()!!.data.status)
                    Pref.setValue(this@LoginActivity, Constants.PREF_CREATED_AT, response.body()!!.data.created_at)
                    Pref.setValue(this@LoginActivity, Constants.PREF_UPDATED_AT, response.body()!!.data.updated_at)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ROLE, response.body()!!.data.role)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ABOUT, response.body()!!.data.about)
                    Pref.setValue(this@LoginActivity, Constants.PREF_COVER, response.body()!!.data.cover_img)
                    Pref.setValue(this@LoginActivity, Constants.PREF_TOKEN, response.body()!!.token)
                    // "1" marks a social login.
                    Pref.setValue(this@LoginActivity, Constants.PREF_IS_SOCIAL_LOGIN, "1")

                    Toast.makeText(this@LoginActivity, "Login successful", Toast.LENGTH_LONG).show()

                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()

                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    val loginResponse = try {
                        gson.fromJson(response.errorBody()?.string(), AuthData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@LoginActivity, ""+(loginResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@LoginActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            // Unlike the email login, a failed social request only closes the dialog and logs the
            // error; no toast is shown.
            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * The provider name is matched without regard to case. "twitter" adds both access_token and
     * access_token_secret, while the other three providers add only access_token. A name matching
     * none of the four adds no provider key, only the three device fields.
     */
    fun getSocialParams(socialType: String): HashMap<String, String> {
        var params: HashMap<String, String> = HashMap<String, String>()

        if(socialType.equals("facebook", true)){
            params.put("provider", "facebook")
            params.put("access_token", ""+facebook_token)
        }else if(socialType.equals("twitter", true)){
            params.put("provider", "twitter")
            params.put("access_token", ""+twitter_token)
            params.put("access_token_secret", ""+twitter_secret)
        }else if(socialType.equals("instagram", true)){
            params.put("provider", "instagram")
            params.put("access_token", ""+instagram_token)
        }else if(socialType.equals("snapchat", true)){
            params.put("provider", "snapchat")
            params.put("access_token", ""+snapchat_token)
        }

        // On this endpoint the device token is sent under the key token, not device_token.
        params.put("token", ""+Pref.getValue(this@LoginActivity, Constants.PREF_DEVICE_TOKEN, ""))
        params.put("device_type", Constants.PREF_DEVICE_TYPE)
        params.put("timezone", Utils.getTimezone())

        return params
    }

    /**
     * The Snapchat SDK calls this once the grant started in snapchatSignIn completes, and only
     * while this listener is registered. The fresh token is read from AuthTokenManager and stored
     * before the backend call.
     */
    override fun onLoginSucceeded() {
        Log.e("snap onLoginSucceeded", "")

        val authTokenManager = SnapLogin.getAuthTokenManager(this)
        snapchat_token = authTokenManager.accessToken

        CallSocialAPI("snapchat")
    }

    override fun onLoginFailed() {
        Log.e("snap onLoginFailed", "")
    }

    override fun onLogout() {
        Log.e("snap onLogout", "")
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with removal in onStop, so Snapchat state changes reach this
        // screen only while it is started.
        val loginStateController = SnapLogin.getLoginStateController(this)
        loginStateController.addOnLoginStateChangedListener(this)
    }

    override fun onStop() {
        super.onStop()
        val loginStateController = SnapLogin.getLoginStateController(this)
        loginStateController.removeOnLoginStateChangedListener(this)
    }

    /**
     * Shows the role picker as a full-width sheet anchored to the bottom of the screen. Tapping an
     * option highlights it and records its role code, and the confirm control sends that code with
     * the backend token to CallUpdateProfileAPI.
     */
    private fun SocialUserType(token: String) {

        social_dialog = Dialog(this, R.style.DialogSlideAnim)
        social_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        social_dialog!!.setContentView(R.layout.dialog_usertype)

        val llSocialArtist = social_dialog!!.findViewById<View>(R.id.ll_social_artist) as LinearLayout
        val llSocialArtlover = social_dialog!!.findViewById<View>(R.id.ll_social_artlover) as LinearLayout
        val llSocialBoth = social_dialog!!.findViewById<View>(R.id.ll_social_both) as LinearLayout

        val llSocial = social_dialog!!.findViewById<View>(R.id.ll_social) as UserTextView
        val txtSocialArtist = social_dialog!!.findViewById<View>(R.id.txt_social_artist) as UserTextView
        val txtSocialArtlover = social_dialog!!.findViewById<View>(R.id.txt_social_artlover) as UserTextView
        val txtSocialBoth = social_dialog!!.findViewById<View>(R.id.txt_social_both) as UserTextView

        // Back or an outside tap closes the picker and abandons the login, with nothing stored.
        social_dialog!!.setCanceledOnTouchOutside(true)
        social_dialog!!.setCancelable(true)
        social_dialog!!.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        social_dialog!!.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        social_dialog!!.getWindow()?.setGravity(Gravity.BOTTOM)
        social_dialog!!.getWindow()?.setBackgroundDrawableResource(R.color.transparent)

        // If the user confirms without tapping an option, the artist code 2 is sent.
        var selectedRole = 2

        llSocialArtist.setOnClickListener {
            llSocialArtist.setBackgroundResource(R.drawable.rounded_fill_blue)
            llSocialArtlover.setBackgroundResource(R.drawable.rounded_border_blue)
            llSocialBoth.setBackgroundResource(R.drawable.rounded_border_blue)
            txtSocialArtist.setTextColor(resources.getColor(R.color.white))
            txtSocialArtlover.setTextColor(resources.getColor(R.color.colorPrimary))
            txtSocialBoth.setTextColor(resources.getColor(R.color.colorPrimary))
            // The three options map to the codes 2 for artist, 3 for art lover and 4 for both.
            selectedRole = 2
        }

        llSocialArtlover.setOnClickListener {
            llSocialArtist.setBackgroundResource(R.drawable.rounded_border_blue)
            llSocialArtlover.setBackgroundResource(R.drawable.rounded_fill_blue)
            llSocialBoth.setBackgroundResource(R.drawable.rounded_border_blue)
            txtSocialArtist.setTextColor(resources.getColor(R.color.colorPrimary))
            txtSocialArtlover.setTextColor(resources.getColor(R.color.white))
            txtSocialBoth.setTextColor(resources.getColor(R.color.colorPrimary))
            selectedRole = 3
        }

        llSocialBoth.setOnClickListener {
            llSocialArtist.setBackgroundResource(R.drawable.rounded_border_blue)
            llSocialArtlover.setBackgroundResource(R.drawable.rounded_border_blue)
            llSocialBoth.setBackgroundResource(R.drawable.rounded_fill_blue)
            txtSocialArtist.setTextColor(resources.getColor(R.color.colorPrimary))
            txtSocialArtlover.setTextColor(resources.getColor(R.color.colorPrimary))
            txtSocialBoth.setTextColor(resources.getColor(R.color.white))
            selectedRole = 4
        }

        // Each tap sends a new request. The dialog stays open until CallUpdateProfileAPI gets a
        // 200 and dismisses it.
        llSocial.setOnClickListener {
            CallUpdateProfileAPI(selectedRole, token)
        }

        social_dialog!!.show()
    }

    /**
     * Sends the chosen role as the single multipart field role_id; for example, the both option
     * sends role_id=4. The social token is sent as a bearer header. On success the returned
     * profile is stored the same way as in the other login paths, then MainActivity opens.
     */
    private fun CallUpdateProfileAPI(selected_role: Int, token: String) {

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("role_id", "" + selected_role)

        val body: RequestBody = builder.build()

        mDialog = Utils.fcreateDialog(this)

        val apiService = APIHandler.apiService
        // The token is not in Pref yet, so it is passed in and prefixed with "Bearer " by hand for
        // the authorization header.
        val call = apiService.UpdateProfileApi(body, "Bearer " + token)
        call.enqueue(object : Callback<AuthData> {

            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {

                if (mDialog != null) {
                    mDialog!!.dismiss()
                }

                if (response.body() != null && (response.body()!!.status_code == 200)) {

                    val gson = Gson()
                    val response_str = gson.toJson(response.body()!!.data)
                    Pref.setValue(this@LoginActivity, Constants.PREF_USERDATA, response_str)

                    Pref.setValue(this@LoginActivity, Constants.PREF_USERID, response.body()!!.data.id)
                    Pref.setValue(this@LoginActivity, Constants.PREF_NAME, response.body()!!.data.name)
                    Pref.setValue(this@LoginActivity, Constants.PREF_EMAIL, response.body()!!.data.email)
                    Pref.setValue(this@LoginActivity, Constants.PREF_PHONE, response.body()!!.data.phone)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ADDRESS, response.body()!!.data.address)
                    Pref.setValue(this@LoginActivity, Constants.PREF_DOB, response.body()!!.data.dob)
                    Pref.setValue(this@LoginActivity, Constants.PREF_COUNTRY, response.body()!!.data.country)
                    Pref.setValue(this@LoginActivity, Constants.PREF_PROFILE_PIC, response.body()!!.data.profile_pic)
                    Pref.setValue(this@LoginActivity, Constants.PREF_USER_TYPE, response.body()!!.data.user_type)
                    Pref.setValue(this@LoginActivity, Constants.PREF_LATITUDE, response.body()!!.data.latitude)
                    Pref.setValue(this@LoginActivity, Constants.PREF_LONGITUDE, response.body()!!.data.longitude)
                    Pref.setValue(this@LoginActivity, Constants.PREF_GENDER, response.body()!!.data.gender)
                    Pref.setValue(this@LoginActivity, Constants.PREF_STATUS, response.body()!!.data.status)
                    Pref.setValue(this@LoginActivity, Constants.PREF_CREATED_AT, response.body()!!.data.created_at)
                    Pref.setValue(this@LoginActivity, Constants.PREF_UPDATED_AT, response.body()!!.data.updated_at)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ROLE, response.body()!!.data.role)
                    Pref.setValue(this@LoginActivity, Constants.PREF_ABOUT, response.body()!!.data.about)
                    Pref.setValue(this@LoginActivity, Constants.PREF_COVER, response.body()!!.data.cover_img)
                    // This reply's token is not read. The token passed in from the social login is
                    // stored instead.
                    Pref.setValue(this@LoginActivity, Constants.PREF_TOKEN, token)
                    Pref.setValue(this@LoginActivity, Constants.PREF_IS_SOCIAL_LOGIN, "1")

                    Toast.makeText(this@LoginActivity, "Login successful", Toast.LENGTH_LONG).show()

                    // The role dialog is closed before moving on, since it belongs to this
                    // activity.
                    social_dialog?.dismiss()
                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()

                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    val loginResponse = try {
                        gson.fromJson(response.errorBody()?.string(), AuthData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@LoginActivity, ""+(loginResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@LoginActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
            }
        })
    }

    /* Forgot password dialog */
    private fun ForgotPassword() {

        // Builds the forgot-password sheet the same way as the role picker. Its email check
        // mirrors isValidData: an empty field first, then the format. Only valid input reaches
        // ForgotpassAPI.
        forgot_dialog = Dialog(this, R.style.DialogSlideAnim)
        forgot_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        forgot_dialog!!.setContentView(R.layout.dialog_forgot_password)

        val edt_forgot_email = forgot_dialog!!.findViewById<View>(R.id.edt_forgot_email) as UserEditText
        val llForgot = forgot_dialog!!.findViewById<View>(R.id.ll_forgot) as UserTextView

        forgot_dialog!!.setCanceledOnTouchOutside(true)
        forgot_dialog!!.setCancelable(true)
        forgot_dialog!!.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        forgot_dialog!!.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        forgot_dialog!!.getWindow()?.setGravity(Gravity.BOTTOM)
        forgot_dialog!!.getWindow()?.setBackgroundDrawableResource(R.color.transparent)

        llForgot.setOnClickListener {
            // A length of zero or less is the same test as empty.
            if (edt_forgot_email.getText().toString().length <= 0) {
                edt_forgot_email.setError(getString(R.string.enter_email_address))
                edt_forgot_email.requestFocus()
            } else if (!Utils.isValidEmail(edt_forgot_email.getText().toString())) {
                edt_forgot_email.setError(getString(R.string.enter_valid_email_address))
                edt_forgot_email.requestFocus()
            } else {
                ForgotpassAPI(edt_forgot_email.getText().toString())
            }
        }

        forgot_dialog!!.show()
    }

    private fun ForgotpassAPI(email: String) {
        // Success closes the forgot dialog and shows the server's message. Error replies leave the
        // dialog open so the user can correct the address and try again.
        mDialog = Utils.fcreateDialog(this)

        val apiService = APIHandler.apiService
        val call = apiService.ForgotApi(ForgotPass(email))
        call.enqueue(object : Callback<AuthData> {

            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {

                // Closes the request dialog only if it is still showing.
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }

                if (response.body() != null && (response.body()!!.status_code == 200)) {

                    // Checked so the dialog is dismissed only if the user has not already closed
                    // it.
                    if (forgot_dialog != null && forgot_dialog!!.isShowing) {
                        forgot_dialog!!.dismiss()
                    }

                    Toast.makeText(this@LoginActivity, response.body()!!.message + "", Toast.LENGTH_SHORT).show()
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    val loginResponse = try {
                        gson.fromJson(response.errorBody()?.string(), AuthData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@LoginActivity, ""+(loginResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@LoginActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            // A failed request only closes the request dialog and logs the error; the forgot
            // dialog stays open and no toast is shown.
            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * Builds the request body with the single key email.
     */
    private fun ForgotPass(email: String): HashMap<String, String> {
        var params: HashMap<String, String> = HashMap<String, String>()
        params.put("email", email)
        return params
    }

    // ---------------TWITTER-------------
    private fun twitter_init() {
        // The API key and secret are read from string resources. The SDK is set up each time this
        // screen runs init.
        val authConfig = TwitterAuthConfig(getString(R.string.Twitter_ApiKey), getString(R.string.Twitter_ApiSecretKey))

        Twitter.initialize(TwitterConfig.Builder(this)
                .twitterAuthConfig(authConfig)
                .build())

        val manager = TwitterCore.getInstance().sessionManager
        val session = manager.activeSession

        // Any stored Twitter session is cleared, along with WebView session cookies, so a stored
        // session is not carried into this screen.
        if (session != null) {
            CookieSyncManager.createInstance(this)
            CookieManager.getInstance().removeSessionCookie()
            TwitterCore.getInstance().sessionManager.clearActiveSession()
        }

        // Only getTwitterUser reads mAuth.
        mAuth = FirebaseAuth.getInstance()

        // The SDK's login button lives in the layout and is triggered through ll_signin_twitter.
        // Its result returns through onActivityResult, which forwards it to this button.
        val loginButton = findViewById<View>(R.id.twitter_login) as TwitterLoginButton
        loginButton.setCallback(object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                // The token and secret are read from the session manager's active session.
                // getSocialParams sends both.
                val twitterSession = TwitterCore.getInstance().sessionManager.activeSession
                val authToken = twitterSession.authToken
                twitter_token = authToken.token
                twitter_secret = authToken.secret

                CallSocialAPI("twitter")
            }

            // A failed or cancelled Twitter login shows nothing.
            override fun failure(exception: TwitterException) {
            }
        })

        // OnClick button for Twitter Login
        ll_signin_twitter.setOnClickListener {
            // Forwards the tap to the SDK button so its own login flow runs.
            loginButton.performClick()
        }
    }

    private fun getTwitterUser(session: TwitterSession) {

        // Logs the user name, then builds a Firebase Twitter credential from the session's token
        // and secret.
        Log.e("task1", "" + session.userName)

        // This local dialog hides the mDialog field, so the API callbacks above never dismiss it;
        // it is handed to TwitterLoginListener instead.
        val mDialog = Utils.fcreateDialog(this)
        val credential = TwitterAuthProvider.getCredential(session.authToken.token, session.authToken.secret)

        Log.e("task2", "" + credential.provider + "-" + credential.signInMethod)

        // The listener is tied to this activity, so Firebase drops it when the activity stops. On
        // success the signed-in user is kept only in user; a failed sign-in links the credential
        // to the signed-in user instead.
        mAuth?.signInWithCredential(credential)?.addOnCompleteListener(this, TwitterLoginListener(this, mDialog, credential))
    }
    // ---------------TWITTER-------------

    // ---------------INSTAGRAM-------------
    private fun instagramSignIn() {

        // Opens the Instagram authorization. The result returns through onActivityResult, which
        // forwards it to AuthManager, and this callback then fires.
        AuthManager.getInstance().login(this, object : AuthManager.LoginCallback() {
            override fun onSuccess() {
                // The token is taken from AuthManager after success and sent to the backend as
                // provider instagram.
                instagram_token = AuthManager.getInstance().token

                CallSocialAPI("instagram")
            }

            // Only access-denied and network errors show a toast; other Instagram errors end
            // silently.
            override fun onError(e: InstagramAuthException) {
                if (e is InstagramAuthAccessDeniedException) {
                    Toast.makeText(this@LoginActivity, "" + e.message, Toast.LENGTH_SHORT).show()
                }
                if (e is InstagramAuthNetworkOperationException) {
                    Toast.makeText(this@LoginActivity, "" + e.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Fetches the Instagram user asynchronously and toasts the id. A token error closes this
     * screen, and any other error is ignored.
     */
    fun getInstagramUser() {
        AuthManager.getInstance().getUserInfoAsync(object : AuthManager.Callback<UserInfo> {
            override fun onSuccess(item: UserInfo) {
                Toast.makeText(this@LoginActivity, "" + item.id, Toast.LENGTH_SHORT).show()
            }

            override fun onError(e: InstagramAuthException) {
                if (e is InstagramAuthTokenException) {
                    finish()
                }
            }
        })
    }
    // ---------------INSTAGRAM-------------

    // ---------------FACEBOOK-------------
    private fun facebookSignIn(){
        val profile = Profile.getCurrentProfile()

        // Login starts before the callback is registered. That works because the result arrives
        // later, through onActivityResult and callbackManager, by which time registration has
        // finished. Each tap creates a new CallbackManager and replaces the shared one.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))

        callbackManager = CallbackManager.Factory.create()

        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {

                Log.d("account", loginResult.getAccessToken().userId)
                // Stored for getSocialParams, which sends it as provider facebook.
                facebook_token = loginResult.accessToken.token

                CallSocialAPI("facebook")
            }

            // Cancelling the Facebook login only logs; the user stays on this screen.
            override fun onCancel() {
                Log.e("facebook_token", "")
            }

            override fun onError(error: FacebookException) {
                error.printStackTrace()
            }
        })
    }

    /**
     * Requests name, email, id and a large picture from the Graph me endpoint and toasts the
     * email. A null object or a missing email field throws inside the try and is only printed.
     */
    fun getFacebookUser(loginResult: LoginResult) {

        val request = GraphRequest.newMeRequest(loginResult.accessToken) { `object`: JSONObject?, response: GraphResponse? ->
            try {
                Toast.makeText(this@LoginActivity, "" + `object`!!.getString("email"), Toast.LENGTH_SHORT).show()
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "name,email,id,picture.type(large)")
        request.setParameters(parameters)
        request.executeAsync()
    }

    // ---------------FACEBOOK-------------

    // ---------------SNAPCHAT-------------
    private fun snapchatSignIn() {
        // Any existing Snapchat token is revoked first, so startTokenGrant always runs a new
        // grant. onLoginSucceeded then picks up the new token.
        if (SnapLogin.isUserLoggedIn(this)) {
            SnapLogin.getAuthTokenManager(this).revokeToken()
        }

        SnapLogin.getAuthTokenManager(this).startTokenGrant()
    }

    /**
     * Asks the Snapchat user endpoint for the bitmoji avatar, display name and external id, and
     * only logs the reply or the failure status.
     */
    fun getSnapchatUser() {
        // Construct the GraphQL query
        val query = "{me{" +
                "bitmoji{avatar}," +
                "displayName," +
                "externalId" +
                "}}"

        // The null argument means no variables are sent with the query.
        SnapLogin.fetchUserData(this, query, null, object : FetchUserDataCallback {
            override fun onSuccess(userDataResponse: UserDataResponse?) {
                Log.e("snapchat_user", "" + userDataResponse)
            }

            override fun onFailure(isNetworkError: Boolean, statusCode: Int) {
                Log.e("snapchat_user", "" + isNetworkError + "-" + statusCode)
            }
        })
    }
    // ---------------SNAPCHAT-------------

}
