/*
 * Runs the signup screen: it collects a name, email, password and a role choice, checks them
 * locally, then posts them with location and device details to the signup endpoint. init wires the
 * role buttons and the submit button. A submit click runs isValidData, then a connectivity check,
 * then CallSignupAPI, which builds its request from getSignupParams. selected_role and mGPS are
 * shared state: the listeners set up in init write them, and they are read when the request is
 * built. A successful reply stores the user's profile and token in Pref and finishes with
 * RESULT_OK; any other reply shows a toast and keeps the screen open.
 */
package com.app.artbookapp.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.widget.Toast

import com.app.artbookapp.R
import com.app.artbookapp.model.AuthData
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.GPSTracker
import com.app.artbookapp.utils.Pref
import com.app.artbookapp.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.webservices.APIHandler
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import kotlinx.android.synthetic.main.activity_signup.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupActivity : UtilityActivity() {

    /**
     * The permission callback may arrive after the user has already tapped signup, so this field
     * is read only through safe calls.
     */
    internal var mGPS: GPSTracker? = null
    /**
     * Created when a request starts and dismissed at the top of both Retrofit callbacks, so it
     * stays visible for exactly the time the request is in flight.
     */
    var mDialog: Dialog? = null
    /**
     * Sent as role_id: 2 for the artist button, 3 for art lover and 4 for both. init sets 2 before
     * any tap, so a user who never touches the role buttons signs up with the artist value.
     */
    var selected_role : Int = 0

    /**
     * setContentView must run before init, because init reaches the views through the synthetic
     * layout references, which resolve against the inflated activity_signup layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        setWindowWhite()
        init()
    }

    fun init() {
        // Both password fields are masked in code here, whatever the layout declares.
        edt_signup_password.transformationMethod = PasswordTransformationMethod()
        edt_signup_con_password.transformationMethod = PasswordTransformationMethod()
        // Asks for coarse location when the screen opens. mGPS is assigned only when every
        // requested permission is granted; without it getSignupParams sends 0.0 for latitude and
        // longitude.
        Dexter.withActivity(this).withPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                if (report.areAllPermissionsGranted()) {
                    mGPS = GPSTracker(this@SignupActivity)
                }
            }

            override fun onPermissionRationaleShouldBeShown(
                permissions: List<PermissionRequest>,
                token: PermissionToken
            ) {
                token.continuePermissionRequest()
            }
        }).check()
        // Validation runs first, so field errors appear even when offline. Only when both checks
        // pass is a request sent.
        ll_signup.setOnClickListener {
            if (isValidData() && Utils.isNetworkConnected(this)) {
                CallSignupAPI()
            }
        }
        // Finishes without calling setResult, so the launching screen receives the default
        // RESULT_CANCELED.
        ll_signup_signin.setOnClickListener { finish() }
        selected_role = 2
        // Each of the three role listeners fills its own button and outlines the other two, then
        // sets selected_role. When a role is added or changed, all three listeners and the values
        // 2, 3 and 4 must be kept in step.
        ll_signup_artist.setOnClickListener {
            ll_signup_artist.setBackgroundResource(R.drawable.rounded_fill_blue)
            ll_signup_artlover.setBackgroundResource(R.drawable.rounded_border_blue)
            ll_signup_both.setBackgroundResource(R.drawable.rounded_border_blue)
            txt_signup_artist.setTextColor(resources.getColor(R.color.white))
            txt_signup_artlover.setTextColor(resources.getColor(R.color.colorPrimary))
            txt_signup_both.setTextColor(resources.getColor(R.color.colorPrimary))
            selected_role = 2
        }
        ll_signup_artlover.setOnClickListener {
            ll_signup_artist.setBackgroundResource(R.drawable.rounded_border_blue)
            ll_signup_artlover.setBackgroundResource(R.drawable.rounded_fill_blue)
            ll_signup_both.setBackgroundResource(R.drawable.rounded_border_blue)
            txt_signup_artist.setTextColor(resources.getColor(R.color.colorPrimary))
            txt_signup_artlover.setTextColor(resources.getColor(R.color.white))
            txt_signup_both.setTextColor(resources.getColor(R.color.colorPrimary))
            selected_role = 3
        }
        ll_signup_both.setOnClickListener {
            ll_signup_artist.setBackgroundResource(R.drawable.rounded_border_blue)
            ll_signup_artlover.setBackgroundResource(R.drawable.rounded_border_blue)
            ll_signup_both.setBackgroundResource(R.drawable.rounded_fill_blue)
            txt_signup_artist.setTextColor(resources.getColor(R.color.colorPrimary))
            txt_signup_artlover.setTextColor(resources.getColor(R.color.colorPrimary))
            txt_signup_both.setTextColor(resources.getColor(R.color.white))
            selected_role = 4
        }
    }

    /**
     * Checks the fields from top to bottom and stops at the first failure. Only that field gets an
     * error message and focus, and the method returns false; it returns true only when every check
     * passes.
     */
    private fun isValidData(): Boolean {

        if (edt_signup_name.text.toString().length == 0) {
            edt_signup_name.error = getString(R.string.enter_name)
            edt_signup_name.requestFocus()
        } else if (edt_signup_email.text.toString().length == 0) {
            edt_signup_email.error = getString(R.string.enter_email_address)
            edt_signup_email.requestFocus()
        } else if (!Utils.isValidEmail(edt_signup_email.text.toString())) {
            edt_signup_email.error = getString(R.string.enter_valid_email_address)
            edt_signup_email.requestFocus()
        } else if (edt_signup_password.text.toString().length == 0) {
            edt_signup_password.error = getString(R.string.enter_password)
            edt_signup_password.requestFocus()
        } else if (edt_signup_password.text.toString().length < 8) {
            edt_signup_password.error = getString(R.string.enter_valid_password)
            edt_signup_password.requestFocus()
        } else if (edt_signup_con_password.text.toString().length <= 0) {
            edt_signup_con_password.error = getString(R.string.enter_con_password)
            edt_signup_con_password.requestFocus()
        } else if (edt_signup_con_password.text.toString() != edt_signup_password.text.toString()) {
            edt_signup_con_password.error = getString(R.string.password_does_not_match)
            edt_signup_con_password.requestFocus()
        } else {
            return true
        }
        return false
    }

    /**
     * The request is enqueued asynchronously, and this method returns at once. The result is
     * handled only in onResponse or onFailure.
     */
    private fun CallSignupAPI() {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService.SignupApi(getSignupParams()).enqueue(object : Callback<AuthData> {
            @SuppressLint("ShowToast")
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                mDialog?.dismiss()
                // Retrofit gives a null body for non-2xx replies, and the server's payload is then
                // found in errorBody.
                val data = response.body()
                if (data != null) {
                    // Success needs both a parsed body and status_code 200. Any other outcome
                    // shows a message instead, taken from the error body when one exists, else
                    // from the body itself.
                    if (data.status_code == 200) {
                        // The whole user object is stored as a single JSON string under
                        // PREF_USERDATA, and each field is also stored separately. The token comes
                        // from the top level of the reply, not from data.
                        val gson = Gson()
                        val jsonData = gson.toJson(data.data)
                        Pref.setValue(this@SignupActivity, Constants.PREF_USERDATA,jsonData)
                        Pref.setValue(this@SignupActivity, Constants.PREF_USERID, data.data.id)
                        Pref.setValue(this@SignupActivity, Constants.PREF_NAME, data.data.name)
                        Pref.setValue(this@SignupActivity, Constants.PREF_EMAIL, data.data.email)
                        Pref.setValue(this@SignupActivity, Constants.PREF_PHONE, data.data.phone)
                        Pref.setValue(this@SignupActivity, Constants.PREF_ADDRESS, data.data.address)
                        Pref.setValue(this@SignupActivity, Constants.PREF_DOB, data.data.dob)
                        Pref.setValue(this@SignupActivity, Constants.PREF_COUNTRY, data.data.country)
                        Pref.setValue(this@SignupActivity, Constants.PREF_PROFILE_PIC, data.data.profile_pic)
                        Pref.setValue(this@SignupActivity, Constants.PREF_USER_TYPE, data.data.user_type)
                        Pref.setValue(this@SignupActivity, Constants.PREF_LATITUDE, data.data.latitude)
                        Pref.setValue(this@SignupActivity, Constants.PREF_LONGITUDE, data.data.longitude)
                        Pref.setValue(this@SignupActivity, Constants.PREF_GENDER, data.data.gender)
                        Pref.setValue(this@SignupActivity, Constants.PREF_STATUS, data.data.status)
                        Pref.setValue(this@SignupActivity, Constants.PREF_CREATED_AT, data.data.created_at)
                        Pref.setValue(this@SignupActivity, Constants.PREF_UPDATED_AT, data.data.updated_at)
                        Pref.setValue(this@SignupActivity, Constants.PREF_ROLE, data.data.role)
                        Pref.setValue(this@SignupActivity, Constants.PREF_ABOUT, data.data.about)
                        Pref.setValue(this@SignupActivity, Constants.PREF_COVER, data.data.cover_img)
                        Pref.setValue(this@SignupActivity, Constants.PREF_TOKEN, data.token)
                        // Stores "0" to mark this session as a normal email signup rather than a
                        // social login.
                        Pref.setValue(this@SignupActivity, Constants.PREF_IS_SOCIAL_LOGIN, "0")

                        Toast.makeText(
                            this@SignupActivity,
                            "Signup successful",
                            Toast.LENGTH_LONG
                        ).show()

                        // RESULT_OK lets the screen that launched signup tell a completed
                        // registration apart from the user backing out.
                        setResult(Activity.RESULT_OK)
                        finish()

                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            val error = try {
                                // The error body is a one-shot stream read here only once.
                                // Malformed JSON raises JsonSyntaxException, which is turned into
                                // null so the generic text is shown.
                                gson.fromJson(response.errorBody()?.string(), AuthData::class.java)
                            } catch (e: JsonSyntaxException) { null }
                            Toast.makeText(this@SignupActivity, "" + (error?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // The server's message is preferred; when it is null, the generic text
                            // is shown.
                            Toast.makeText(this@SignupActivity, "" + (data.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }  else {
                    // This branch covers replies without a parsed body, such as HTTP error
                    // statuses. The error payload is parsed with the same AuthData shape to pull
                    // out its message.
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val error = try {
                            gson.fromJson(response.errorBody()?.string(), AuthData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@SignupActivity, "" + (error?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(this@SignupActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            // Retrofit calls this for network errors and for responses it could not convert into
            // AuthData. The user sees only the generic message, and the stack trace goes to the
            // log.
            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                Toast.makeText(this@SignupActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Every value is sent as a string. For example, choosing art lover without location permission
     * gives role_id "3", latitude "0.0" and longitude "0.0".
     */
    fun getSignupParams(): HashMap<String, String> {
        var map = HashMap<String, String>()
        map.put("name", edt_signup_name.text.toString())
        map.put("email", edt_signup_email.text.toString())
        map.put("password", edt_signup_password.text.toString())
        // String concatenation turns the Int role into its decimal text, for example 4 into "4".
        map.put("role_id", "" + selected_role)
        map.put("latitude", "" + (mGPS?.getLatitude() ?: 0.0))
        map.put("longitude", "" + (mGPS?.getLongitude() ?: 0.0))
        // Sends an empty string when no device token has been stored yet.
        map.put("device_token", "" + Pref.getValue(this, Constants.PREF_DEVICE_TOKEN, ""))
        map.put("device",Constants.PREF_DEVICE_TYPE)
        // The device type and timezone are added on every request, independent of any form input.
        map.put("timezone",Utils.getTimezone())


        return map
    }
}
