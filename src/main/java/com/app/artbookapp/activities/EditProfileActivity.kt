/*
 * Edits the stored user's profile and sends it to the server as a multipart form. init parses the
 * user JSON kept under PREF_USERDATA, fills the fields and pictures and wires the taps; tapping
 * the cover or profile picture records the target in pickFor and opens the crop screen.
 * onActivityResult reads pickFor to decide whether the compressed crop goes into coverFile or
 * profileFile, then previews it through showPicture. Save requires a name and a network, then
 * CallUpdateProfileAPI posts the text fields plus any new picture files; on success Pref is
 * rewritten both as one JSON string and field by field.
 */
package com.app.artbookapp.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.artbookapp.R
import com.app.artbookapp.model.AuthData
import com.app.artbookapp.model.UserData
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import com.app.mia.utils.Utils
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import id.zelory.compressor.Compressor
import java.io.File

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Edits the signed-in user's name, phone, about, picture and cover, starting from the stored
 * PREF_USERDATA. On success the returned user is stored in Pref and handed back as "userData".
 */
class EditProfileActivity : AppCompatActivity() {

    /**
     * Progress dialog held in a field so both network callbacks can dismiss it.
     */
    var mDialog: Dialog? = null
    /**
     * The user read from Pref in init; it only prefills the screen, and the request reads the
     * input fields instead.
     */
    var userData: UserData? = null
    /**
     * Stays null until a profile picture is cropped here; while it is null the request carries no
     * profile_pic part.
     */
    private var profileFile: File? = null
    /**
     * Same rule as profileFile, for the cover_img part.
     */
    private var coverFile: File? = null
    /**
     * Which picture the crop screen was opened for: "profile" or "cover".
     */
    var pickFor: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Crop results come back under the cropper's request code, as in AddEditArtActivity.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before the result code is checked, since both the success branch and the error
            // branch use it.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                // The cropped image's path must be non-null; the compressed file produced here is
                // the one that gets uploaded.
                val file = Compressor(this).compressToFile(File(result.uri.path!!))
                // Any pickFor other than "cover" is treated as the profile picture.
                if (pickFor.equals("cover")) {
                    coverFile = file
                    showPicture(coverFile, R.drawable.cover_bg, iv_editprofile_cover)
                } else {
                    profileFile = file
                    showPicture(profileFile, R.drawable.profile, iv_editprofile_img)
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * picture is Any? so the same helper loads both a stored URL string and a freshly cropped
     * File.
     */
    private fun showPicture(picture: Any?, placeholder: Int, view: ImageView) {
        val options = RequestOptions()
            .centerCrop()
            .placeholder(placeholder)
            .error(placeholder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            // Exceptions thrown while starting the request are only logged.
            Glide.with(this).load(picture).apply(options).into(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun init() {
        val gson = Gson()
        // The user is rebuilt from the JSON string that CallUpdateProfileAPI writes back on
        // success; the fields below fall back to empty text when it or a field is null.
        userData = gson.fromJson(
            Pref.getValue(this, Constants.PREF_USERDATA, "").toString(),
            UserData::class.java
        )

        edt_editprofile_name.setText(userData?.name ?: "")
        edt_editprofile_phone.setText(userData?.phone ?: "")
        edt_editprofile_about.setText(userData?.about ?: "")

        // Existing pictures load from the stored URLs, and the placeholders stay when loading
        // fails.
        showPicture(userData?.cover_img.toString(), R.drawable.cover_bg, iv_editprofile_cover)
        showPicture(userData?.profile_pic.toString(), R.drawable.profile, iv_editprofile_img)

        txt_editprofile_back.setOnClickListener {
            finish()
        }

        iv_editprofile_cover.setOnClickListener {
            // pickFor must be set before the crop starts, because onActivityResult reads it to
            // place the result.
            pickFor = "cover"
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this@EditProfileActivity)
        }

        iv_editprofile_img.setOnClickListener {
            pickFor = "profile"
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this@EditProfileActivity)
        }

        txt_editprofile_save.setOnClickListener {
            // Disables the save button for one second, so a second tap within that second is
            // ignored.
            Utils.avoidDoubleClicks(txt_editprofile_save)
            // Only the name is required; phone and about may be sent empty.
            if (edt_editprofile_name.text.toString().length == 0) {
                edt_editprofile_name.setError(getString(R.string.enter_name))
                edt_editprofile_name.requestFocus()
            } else if (Utils.isNetworkConnected(this)) {
                CallUpdateProfileAPI()
            }
        }
    }

    private fun CallUpdateProfileAPI() {
        // Form-encoded multipart body; the three text parts below are always included, even when
        // empty.
        val requestBody: MultipartBody.Builder = MultipartBody.Builder()
        requestBody.setType(MultipartBody.FORM)

        requestBody.addFormDataPart("name", edt_editprofile_name.text.toString())
        requestBody.addFormDataPart("phone", edt_editprofile_phone.text.toString())
        requestBody.addFormDataPart("about", edt_editprofile_about.text.toString())
        // Pictures are sent only when a new one was cropped here.
        if (profileFile != null) {
            // Sent as image/jpeg under the file's own name.
            requestBody.addFormDataPart(
                "profile_pic", profileFile!!.name,
                RequestBody.create(MediaType.parse("image/jpeg"), profileFile!!)
            )
        }
        if (coverFile != null) {
            requestBody.addFormDataPart(
                "cover_img", coverFile!!.name,
                RequestBody.create(MediaType.parse("image/jpeg"), coverFile!!)
            )
        }

        // Shown only once the body is built; each callback dismisses it.
        mDialog = Utils.fcreateDialog(this)

        // The stored token goes in as a Bearer header; the form itself carries no user id.
        APIHandler.apiService.UpdateProfileApi(
            requestBody.build(),
            "Bearer " + Pref.getValue(this, Constants.PREF_TOKEN, "")
        ).enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }

                // Success requires a body whose own status_code is 200; anything else goes to the
                // error branches.
                if (response.body() != null && response.body()!!.status_code == 200) {
                    val gson = Gson()
                    // The whole user is written back as JSON under PREF_USERDATA, the key init
                    // parses; UserData.bitmap is transient, so it is left out.
                    val response_str = gson.toJson(response.body()!!.data)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_USERDATA, response_str)

                    // Each field is also mirrored under its own Constants key; PREF_TOKEN is not
                    // touched, so the stored session token stays as it was.
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_USERID, response.body()!!.data.id)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_NAME, response.body()!!.data.name)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_EMAIL, response.body()!!.data.email)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_PHONE, response.body()!!.data.phone)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_ADDRESS, response.body()!!.data.address)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_DOB, response.body()!!.data.dob)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_COUNTRY, response.body()!!.data.country)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_PROFILE_PIC, response.body()!!.data.profile_pic)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_USER_TYPE, response.body()!!.data.user_type)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_LATITUDE, response.body()!!.data.latitude)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_LONGITUDE, response.body()!!.data.longitude)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_GENDER, response.body()!!.data.gender)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_STATUS, response.body()!!.data.status)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_CREATED_AT, response.body()!!.data.created_at)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_UPDATED_AT, response.body()!!.data.updated_at)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_ROLE, response.body()!!.data.role)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_ABOUT, response.body()!!.data.about)
                    Pref.setValue(this@EditProfileActivity, Constants.PREF_COVER, response.body()!!.data.cover_img)

                    Toast.makeText(this@EditProfileActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()

                    val intent = Intent()
                    // UserData is Parcelable, so the whole user can travel in the result intent.
                    intent.putExtra("userData", response.body()!!.data)
                    setResult(RESULT_OK, intent)
                    // finish comes after setResult so the caller gets RESULT_OK with the new user.
                    finish()
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    // The error body is read once and parsed as AuthData for its message;
                    // malformed JSON yields null and the generic text.
                    val err = try {
                        gson.fromJson(response.errorBody()?.string(), AuthData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@EditProfileActivity, "" + (err?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@EditProfileActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                // A failure only closes the dialog and logs; the screen stays open with the edits
                // intact.
                t.printStackTrace()
            }
        })
    }
}
