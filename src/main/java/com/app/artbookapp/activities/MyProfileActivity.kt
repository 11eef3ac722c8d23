/*
 * Shows a user profile, either the signed-in user's own profile fetched from the server or another
 * user's profile passed in through the intent, and lets the viewer act on it. init wires every
 * click listener and then reads the "from" extra. It either renders the passed UserData at once or
 * calls CallGetProfileAPI, whose success fills userData and calls renderData. userData is the
 * shared state: renderData reads it to fill the views and choose which controls show, and the
 * follow, cancel and password calls read or replace parts of it. Results return through
 * onActivityResult, which refreshes after an edit or a follow-list change, and through onBack,
 * which hands position and userData back to the caller.
 */
package com.app.artbookapp.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import com.app.artbookapp.R
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.AuthData
import com.app.artbookapp.model.FriendData
import com.app.artbookapp.model.FriendResData
import com.app.artbookapp.model.UserData
import com.app.artbookapp.uc.UserEditText
import com.app.artbookapp.uc.UserTextView
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import com.app.artbookapp.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import kotlinx.android.synthetic.main.activity_my_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyProfileActivity : UtilityActivity() {

    /**
     * Holds the latest progress dialog from Utils.fcreateDialog. Each API call replaces it, and
     * that call's callbacks dismiss it.
     */
    var mDialog: Dialog? = null
    /**
     * Set only in ChangePassword. ChangepassAPI reads it, and runs only from that dialog's button,
     * so it is assigned by then.
     */
    lateinit var change_dialog: Dialog
    /**
     * Becomes true once an edit returns RESULT_OK on the own profile. onBack then reports
     * RESULT_OK to the caller instead of leaving the default result.
     */
    var is_edit: Boolean = false
    /**
     * Null until the intent or the profile API fills it. renderData does nothing while it is null.
     */
    var userData: UserData? = null
    /**
     * Compared to "my" and "other" ignoring case. If the intent has no "from" extra it stays "",
     * so init neither renders nor fetches, and no result branch runs.
     */
    var from: String? = ""
    /**
     * Taken from the intent only for "other" profiles, default 0, and returned unchanged in
     * onBack.
     */
    var position: Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references used in init resolve against this layout, so it must be
        // set before init runs.
        setContentView(R.layout.activity_my_profile)

        init()
    }

    /**
     * Only two kinds of result are handled here. Results for REQUEST_FOR_BLOCKED and
     * REQUEST_FOR_NOTIFICATION fall through and are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_FOR_EDIT_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // On the own profile the edited UserData from the result replaces userData
                // directly and is rendered without a server call.
                if (from.equals("my", ignoreCase = true)) {
                    is_edit = true
                    userData = data?.getParcelableExtra("userData")
                    renderData()
                }
            }
        } else if (requestCode == Constants.REQUEST_FOR_FOLLOWING || requestCode == Constants.REQUEST_FOR_FOLLOWERS) {
            if (resultCode == Activity.RESULT_OK) {
                if (from.equals("my", ignoreCase = true)) {
                    CallGetProfileAPI()
                }
            }
        }
    }

    override fun onBackPressed() {
        // onBack sets the result and calls finish before the default back handling runs, so the
        // caller gets the same result as with the back icon.
        onBack()
        super.onBackPressed()
    }

    /**
     * For "other" profiles it always returns RESULT_OK with position and the current userData.
     * That userData may carry follow state changed by sendRequestAPI or respondRequestAPI. For the
     * own profile it sets RESULT_OK only after an edit; otherwise the default result stays.
     */
    fun onBack() {

        if (from.equals("other", ignoreCase = true)) {
            val intent = Intent()
            intent.putExtra("position", position)
            intent.putExtra("userData", userData)
            setResult(Activity.RESULT_OK, intent)
        } else {
            if (is_edit)
                setResult(Activity.RESULT_OK)
        }
        finish()
    }

    fun init() {
        // The toolbar back icon goes through onBack, so it returns the same result as the hardware
        // back key.
        iv_profile_back!!.setOnClickListener {
            onBack()
        }

        iv_profile_edit!!.setOnClickListener() {
            var intent = Intent(this, EditProfileActivity::class.java)
            // The edit result comes back in onActivityResult under REQUEST_FOR_EDIT_PROFILE.
            startActivityForResult(intent, Constants.REQUEST_FOR_EDIT_PROFILE)
        }

        ll_profile_followers!!.setOnClickListener() {
            // The list opens only when the shown profile's id equals the stored PREF_USERID,
            // compared case-sensitively. On another user's profile, or while userData is null (a
            // null id never equals a non-null string), the tap does nothing.
            if (userData?.id.equals(
                    Pref.getValue(this, Constants.PREF_USERID, "").toString(),
                    ignoreCase = false
                )
            ) {
                val intent = Intent(this, FriendsActivity::class.java)
                intent.putExtra("listType", "followers")
                if (userData != null) {
                    // Passes the follower list already loaded in userData, so the next screen
                    // starts from what this profile holds.
                    intent.putParcelableArrayListExtra("followers", userData?.follower)
                }
                startActivityForResult(intent, Constants.REQUEST_FOR_FOLLOWERS)
            }
        }

        ll_profile_following!!.setOnClickListener() {
            if (userData?.id.equals(
                    Pref.getValue(this, Constants.PREF_USERID, "").toString(),
                    ignoreCase = false
                )
            ) {
                val intent = Intent(this, FriendsActivity::class.java)
                intent.putExtra("listType", "following")
                if (userData != null) {
                    // Same own-profile check as for followers. The following list travels under
                    // the "following" key.
                    intent.putParcelableArrayListExtra("following", userData?.following)
                }
                startActivityForResult(intent, Constants.REQUEST_FOR_FOLLOWING)
            }
        }


        ll_profile_blocked!!.setOnClickListener {
            // Unlike followers and following, the blocked list opens on any profile and carries no
            // list extra.
            val intent = Intent(this, FriendsActivity::class.java)
            intent.putExtra("listType", "blocked")
            startActivityForResult(intent, Constants.REQUEST_FOR_BLOCKED)
        }



        // Logout clears all preferences but the push token, session cookies and the Facebook login
        // before opening the login screen. The push token belongs to the device: a new one comes
        // only when it changes, and the next login sends it. finishAffinity then closes every activity in the task, so back cannot
        // return to a signed-in screen.
        ll_profile_logout!!.setOnClickListener {
            val builder = AlertDialog.Builder(this@MyProfileActivity, R.style.AlertButtonStyle)
            builder.setTitle(getString(R.string.logout))
            builder.setMessage(getString(R.string.logout_alert))

            builder.setPositiveButton(getString(R.string.yes), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // The push token is read before clearAll wipes preferences and written back
                    // right after, so it is the only preference that survives logout.
                    val deviceToken = Pref.getValue(this@MyProfileActivity, Constants.PREF_DEVICE_TOKEN, "")
                    Pref.clearAll(this@MyProfileActivity)
                    Pref.setValue(this@MyProfileActivity, Constants.PREF_DEVICE_TOKEN, deviceToken)
                    CookieSyncManager.createInstance(this@MyProfileActivity)
                    val cookieManager = CookieManager.getInstance()
                    // removeSessionCookie drops only session cookies. Persistent cookies remain.
                    cookieManager.removeSessionCookie()
                    if(LoginManager.getInstance() != null)LoginManager.getInstance().logOut()
                    //redirect to login screen after clear all
                    val intent = Intent(this@MyProfileActivity, LoginActivity::class.java)
                    startActivity(intent)
                    finishAffinity()
                }
            })

            // No does nothing beyond the dialog's own dismissal.
            builder.setNegativeButton(getString(R.string.no), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {

                }
            })
            // Any exception from building or showing the dialog is printed instead of crashing the
            // screen. A newly created dialog is not showing, so show runs.
            try {
                val exitDialog = builder.create()
                if (!exitDialog.isShowing) {
                    exitDialog.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ll_profile_change_password!!.setOnClickListener {
            // Each tap builds a fresh change-password dialog.
            ChangePassword()
        }

        iv_profile_notification!!.setOnClickListener {
            var intent = Intent(this, NotificationActivity::class.java)
            startActivityForResult(intent, Constants.REQUEST_FOR_NOTIFICATION)
        }
        tv_profile_follow!!.setOnClickListener() {
            // The button toggles from the first connection's status. "pendding" and "accepted"
            // both send "cancel" through respondRequestAPI. A null or empty connections list, or
            // any other status, sends "follow". For example, a profile with connections [status
            // "accepted"] is cancelled on tap, while connections [] triggers a follow request.
            if (userData?.connections != null && userData?.connections!!.size > 0
                && userData?.connections?.get(0) != null
                && userData?.connections?.get(0)?.status.equals("pendding", ignoreCase = true)
            ) {
                respondRequestAPI("cancel")
            } else if (userData?.connections != null && userData?.connections!!.size > 0
                && userData?.connections?.get(0) != null
                && userData?.connections?.get(0)?.status.equals("accepted", ignoreCase = true)
            ) {
                respondRequestAPI("cancel")
            } else {
                sendRequestAPI("follow")

            }
        }

        // The source is chosen once, at start. For "other", the profile comes from the intent with
        // no network call. Any other "from" value loads the signed-in user's profile from the
        // server.
        if (intent.hasExtra("from")) {
            from = intent.getStringExtra("from")
            if (from.equals("other", ignoreCase = true)) {
                userData = intent.getParcelableExtra("userData")
                position = intent.getIntExtra("position", 0)
                renderData()
            } else {
                CallGetProfileAPI()
            }
        }

    }

    /**
     * Fills every view from userData and switches controls between the own-profile and
     * other-profile layouts. It runs again after each profile load or edit, so every branch sets
     * both text and visibility rather than relying on the previous state.
     */
    fun renderData() {
        if (userData != null) {
            // An empty or null name clears the text but keeps its row. Email, about and phone hide
            // their whole row when empty.
            if (userData?.name != null && !userData?.name.equals("")) {
                txt_profile_name?.text = userData?.name
            } else {
                txt_profile_name?.text = ""
            }

            if (userData?.email != null && !userData?.email.equals("")) {
                txt_profile_mail?.text = userData?.email
                ll_profile_mail?.visibility = View.VISIBLE
            } else {
                txt_profile_mail?.text = ""
                ll_profile_mail?.visibility = View.GONE
            }

            if (userData?.about != null && !userData?.about.equals("")) {
                txt_profile_about?.text = userData?.about
                ll_profile_about?.visibility = View.VISIBLE
            } else {
                txt_profile_about?.text = ""
                ll_profile_about?.visibility = View.GONE
            }

            if (userData?.phone != null && !userData?.phone.equals("")) {
                txt_profile_mobile?.setText(userData?.phone)
                ll_profile_mobile?.visibility = View.VISIBLE
            } else {
                txt_profile_mobile!!.setText("")
                ll_profile_mobile?.visibility = View.GONE
            }


            // On the own profile, edit and logout show and follow hides. On another user's profile
            // it is the reverse, and change password is always hidden.
            if (userData?.id.equals(
                    Pref.getValue(this, Constants.PREF_USERID, "").toString(),
                    ignoreCase = false
                )
            ) {
                // The social-login flag is compared as the string "1". Social accounts get no
                // change-password row; any other value, including the default "", shows it.
                if (Pref.getValue(this, Constants.PREF_IS_SOCIAL_LOGIN, "").toString().equals("1")) {
                    ll_profile_change_password?.visibility = View.GONE
                } else {
                    ll_profile_change_password?.visibility = View.VISIBLE
                }
                iv_profile_edit?.visibility = View.VISIBLE

                tv_profile_follow?.visibility = View.GONE
                ll_profile_logout?.visibility = View.VISIBLE
            } else {
                ll_profile_change_password?.visibility = View.GONE
                iv_profile_edit?.visibility = View.GONE
                tv_profile_follow?.visibility = View.VISIBLE
                ll_profile_logout?.visibility = View.GONE
            }

            var req = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.cover_bg)
                .error(R.drawable.cover_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            try {
                // userData?.cover_img.toString() turns a null URL into the text "null", which
                // Glide cannot load, so the cover_bg error drawable shows. Failures inside the
                // call are only logged.
                Glide.with(this).load(userData?.cover_img.toString()).apply(req.centerCrop())
                    .into(iv_profile_cover!!)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            req = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            try {
                // Same loading path as the cover, but circle-cropped and with the profile drawable
                // as placeholder and error image.
                Glide.with(this).load(userData?.profile_pic.toString()).apply(req.circleCrop())
                    .into(iv_profile_img!!)

            } catch (e: Exception) {
                e.printStackTrace()
            }


            // The count is the size of the loaded follower list, so a list of 3 shows "3" and a
            // null list shows "0". It is not updated when sendRequestAPI or respondRequestAPI
            // succeed.
            if (userData?.follower?.size != null) {
                txt_profile_followers!!.text = userData?.follower?.size.toString() + ""
            } else {
                txt_profile_followers!!.text = "0"
            }

            if (userData?.following?.size != null) {
                txt_profile_following!!.text = userData?.following?.size.toString() + ""
            } else {
                txt_profile_following!!.text = "0"
            }


            // The label follows the same status rules as the click handler. "pendding" shows
            // "Cancel Request", "accepted" shows "Following", and anything else or no connection
            // shows "Follow".
            if (userData?.connections != null && userData?.connections!!.size > 0
                && userData?.connections?.get(0) != null
                && userData?.connections?.get(0)?.status.equals("pendding", ignoreCase = true)
            ) {

                tv_profile_follow!!.text = "Cancel Request"
            } else if (userData?.connections != null && userData?.connections!!.size > 0
                && userData?.connections?.get(0) != null
                && userData?.connections?.get(0)?.status.equals("accepted", ignoreCase = true)
            ) {
                tv_profile_follow!!.text = "Following"
            } else {
                tv_profile_follow!!.text = "Follow"
            }

            // on the own profile, role 2 sees only followers and role 3 only following
            if (userData?.id.equals(
                    Pref.getValue(this, Constants.PREF_USERID, "").toString(),
                    ignoreCase = false
                ) && Pref.getValue(this, Constants.PREF_ROLE, 0) == 2
            ) {
                ll_profile_following!!.visibility = View.GONE
                ll_profile_followers!!.visibility = View.VISIBLE
            } else if (userData?.id.equals(
                    Pref.getValue(this, Constants.PREF_USERID, "").toString(),
                    ignoreCase = false
                ) && Pref.getValue(this, Constants.PREF_ROLE, 0) == 3
            ) {
                ll_profile_following!!.visibility = View.VISIBLE
                ll_profile_followers!!.visibility = View.GONE
            } else {
                // The role is read with default 0, so a missing role, or any other user's profile,
                // shows both rows.
                ll_profile_followers!!.visibility = View.VISIBLE
                ll_profile_following!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fetches the signed-in user's profile using the stored token as a Bearer header. Success
     * means a non-null body with status_code 200. Otherwise the error body is parsed as AuthData
     * for its message, and unparsable JSON or a missing message falls back to the generic text.
     */
    private fun CallGetProfileAPI() {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService.GetProfile(
            "Bearer " + Pref.getValue(
                this, Constants.PREF_TOKEN, ""
            )
        ).enqueue(object : Callback<AuthData?> {
            override fun onResponse(call: Call<AuthData?>, response: Response<AuthData?>) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                val authData = response.body()
                if (authData != null && authData.status_code == 200) {
                    userData = authData.data
                    renderData()
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val err = try {
                            gson.fromJson(
                                response.errorBody()!!.string(),
                                AuthData::class.java
                            )
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@MyProfileActivity, (err?.message ?: "Something is wrong, please try again") + "", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            this@MyProfileActivity, "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // A network failure only logs. The views keep whatever they showed before, which on
            // first load is the empty layout.
            override fun onFailure(call: Call<AuthData?>, t: Throwable) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Sends a follow request to the shown user, with the flag passed in ("follow" from the
     * button). It uses the same Bearer token and error-message handling as the profile call, but
     * parses errors as ArtResData.
     */
    private fun sendRequestAPI(flag: String) {
        mDialog = Utils.fcreateDialog(this)
        val paramsHash = SendRequestList(userData?.id.toString() + "", flag)
        APIHandler.apiService.sendRequestApi(paramsHash, "Bearer " + Pref.getValue(
            this, Constants.PREF_TOKEN, ""
        )).enqueue(object : Callback<FriendResData?> {
            override fun onResponse(
                call: Call<FriendResData?>,
                response: Response<FriendResData?>
            ) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                val result = response.body()
                if (result != null && result.status_code == 200) {

                    // On success, connections becomes a one-element list holding the returned
                    // FriendData. Its status then decides whether the next tap cancels. The label
                    // is set to "Cancel Request" without reading that status.
                    val connections: ArrayList<FriendData> = ArrayList<FriendData>()
                    connections.add(result.data)
                    userData?.connections = connections
                    tv_profile_follow!!.text = "Cancel Request"
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val err = try {
                            gson.fromJson(
                                response.errorBody()!!.string(),
                                ArtResData::class.java
                            )
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@MyProfileActivity, (err?.message ?: "Something is wrong, please try again") + "", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            this@MyProfileActivity, "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<FriendResData?>, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Builds the form fields for sendRequestApi. The "" + prefix turns a null argument into the
     * text "null" rather than failing.
     */
    private fun SendRequestList(
        receiver_id: String?,
        flag: String?
    ): java.util.HashMap<String, String> {
        val parms = java.util.HashMap<String, String>()
        parms["receiver_id"] = "" + receiver_id
        parms["flag"] = "" + flag
        return parms
    }

    /**
     * Answers the first connection with the given status ("cancel" from the button), using that
     * connection's id as the request id. It reads connections[0] directly, and is reached only
     * after the click handler has checked that this entry exists.
     */
    private fun respondRequestAPI(status: String?) {
        mDialog = Utils.fcreateDialog(this)
        val paramsHash = RespondRequestList(userData?.connections?.get(0)?.id.toString() + "", status)
        APIHandler.apiService.respondRequestApi(paramsHash, "Bearer " + Pref.getValue(
            this, Constants.PREF_TOKEN, ""
        )).enqueue(object : Callback<FriendResData?> {
            override fun onResponse(
                call: Call<FriendResData?>,
                response: Response<FriendResData?>
            ) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                val result = response.body()
                if (result != null && result.status_code == 200) {
                    // On success connections is replaced by an empty list, so the next tap falls
                    // to the else branch and sends a new follow request.
                    val connections: ArrayList<FriendData> = ArrayList<FriendData>()
                    userData?.connections = connections
                    tv_profile_follow!!.text = "Follow"
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val err = try {
                            gson.fromJson(
                                response.errorBody()!!.string(),
                                ArtResData::class.java
                            )
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@MyProfileActivity, (err?.message ?: "Something is wrong, please try again") + "", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            this@MyProfileActivity, "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<FriendResData?>, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * The request id is sent under the key request_id.
     */
    private fun RespondRequestList(
        requestId: String?,
        status: String?
    ): java.util.HashMap<String, String> {
        val parms = java.util.HashMap<String, String>()
        parms["request_id"] = "" + requestId
        parms["status"] = "" + status
        return parms
    }

    private fun ChangePassword() {
        // Creates a new dialog each time and replaces change_dialog. It is full width, pinned to
        // the bottom with a transparent background, and can be dismissed by back or by touching
        // outside.
        change_dialog = Dialog(this, R.style.DialogSlideAnim)
        change_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        change_dialog.setContentView(R.layout.dialog_change_password)
        val edt_change_old_password =
            change_dialog.findViewById<UserEditText>(R.id.edt_change_old_password)
        val edt_change_new_password =
            change_dialog.findViewById<UserEditText>(R.id.edt_change_new_password)
        val edt_change_re_password =
            change_dialog.findViewById<UserEditText>(R.id.edt_change_re_password)
        val ll_change = change_dialog.findViewById<UserTextView>(R.id.ll_change)
        change_dialog.setCanceledOnTouchOutside(true)
        change_dialog.setCancelable(true)
        // The keyboard stays hidden when the dialog opens, until a field is tapped.
        change_dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        change_dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        change_dialog.window?.setGravity(Gravity.BOTTOM)
        change_dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        ll_change.setOnClickListener {
            // The checks run in order and stop at the first failure, which gets the error and
            // focus. The old password only needs to be non-empty. The new one needs at least 8
            // characters, so "abc12345" passes and "abc1234" fails. The confirmation must equal it
            // exactly, case included.
            if (edt_change_old_password.getText().toString().length <= 0) {
                edt_change_old_password.setError(getString(R.string.enter_old_password))
                edt_change_old_password.requestFocus()
            } else if (edt_change_new_password.getText().toString().length <= 0) {
                edt_change_new_password.setError(getString(R.string.enter_new_pass))
                edt_change_new_password.requestFocus()
            } else if (edt_change_new_password.getText().toString().length < 8) {
                edt_change_new_password.setError(getString(R.string.enter_valid_password))
                edt_change_new_password.requestFocus()
            } else if (edt_change_re_password.getText().toString().length <= 0) {
                edt_change_re_password.setError(getString(R.string.enter_con__new_password))
                edt_change_re_password.requestFocus()
            } else if (!edt_change_re_password.getText().toString()
                    .equals(edt_change_new_password.getText().toString())
            ) {
                edt_change_re_password.setError(getString(R.string.password_does_not_match))
                edt_change_re_password.requestFocus()
            } else {
                // The dialog stays open during the request and closes only on success inside
                // ChangepassAPI.
                ChangepassAPI(
                    edt_change_old_password.getText().toString(),
                    edt_change_new_password.getText().toString()
                )
            }
        }
        change_dialog.show()
    }

    /**
     * Posts old and new passwords with the Bearer token. It uses the same 200-status and
     * error-body rules as the profile call, parsing errors as AuthData.
     */
    private fun ChangepassAPI(oldPass: String, newPass: String) {
        mDialog = Utils.fcreateDialog(this)
        val paramsHash = ChangePass(oldPass, newPass)
        APIHandler.apiService.ChangeApi(
            paramsHash, "Bearer " + Pref.getValue(
                this, Constants.PREF_TOKEN, ""
            )
        ).enqueue(object : Callback<AuthData?> {
            override fun onResponse(call: Call<AuthData?>, response: Response<AuthData?>) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                val result = response.body()
                if (result != null && result.status_code == 200) {
                    // On success the dialog closes and the server's message is shown. "" + turns a
                    // null message into the text "null".
                    if (change_dialog.isShowing()) {
                        change_dialog.dismiss()
                    }
                    Toast.makeText(
                        this@MyProfileActivity, "" + result.message,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // On any error the dialog stays open with the typed values, so the user can
                    // correct them and retry.
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val err = try {
                            gson.fromJson(
                                response.errorBody()!!.string(),
                                AuthData::class.java
                            )
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@MyProfileActivity, (err?.message ?: "Something is wrong, please try again") + "", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(
                            this@MyProfileActivity, "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // A network failure only logs and dismisses the progress dialog. The password dialog
            // stays open.
            override fun onFailure(call: Call<AuthData?>, t: Throwable) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * The new password goes under "password" and the old one under "old_password". Unlike the
     * other builders, the values are used as given, with no "" prefix.
     */
    private fun ChangePass(oldPass: String, newPass: String): java.util.HashMap<String, String> {
        val parms = java.util.HashMap<String, String>()
        parms["old_password"] = oldPass
        parms["password"] = newPass
        return parms
    }
}
