/*
 * Shows another user's profile (name, email, about, phone, cover and avatar) opened from a
 * followers list, a following list or a blocked list, and lets the viewer follow, unfollow, cancel
 * a pending request, block or unblock. On the followers and following paths, onCreate reads the
 * FriendData extra and getProfile fetches that user's connection. Its callback then calls one of
 * two render methods, which fill the views and wire the follow and block buttons. On the blocked
 * path, renderData fills the views straight from the BlockedUserData extra with no network call.
 * Each button picks its action from the label's current text, and every API callback rewrites that
 * text, so the label carries the connection state between taps. The fields mDialog, FriendData_id
 * and connectionId carry the loading dialog and the connection ids from the profile fetch to the
 * later requests.
 */
package com.app.artbookapp.activities

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.artbookapp.R
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.AuthData
import com.app.artbookapp.model.BlockedUserData
import com.app.artbookapp.model.FriendData
import com.app.artbookapp.model.FriendListResData
import com.app.artbookapp.model.FriendResData
import com.app.artbookapp.uc.UserTextView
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
import com.santalu.maskedittext.MaskEditText

import de.hdodenhof.circleimageview.CircleImageView

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileForBlockedFollowFollowersActivity : AppCompatActivity() {

    /**
     * Holds the loading dialog of the latest request. Each API method replaces it before
     * enqueueing, and its callbacks dismiss whatever dialog the field holds when the response
     * arrives.
     */
    var mDialog: Dialog? = null
    /**
     * Holds "followers" or "following" from the intent. It chooses whether follower_user or
     * following_user supplies the profile id and the request body keys. Some checks use == and
     * others use equals with ignoreCase true, so "Following" matches only the latter.
     */
    private var listType: String? = null
    /**
     * Lateinit and set only when the intent carries "FriendData". Reading it on the blocked path,
     * where it is never assigned, throws UninitializedPropertyAccessException.
     */
    private lateinit var FriendData: FriendData
    /**
     * Starts as the id of the first connection in the profile response. A successful follow or
     * unfollow response replaces it with data.id, and it is the request id sent when "Cancel
     * Request" is tapped.
     */
    var FriendData_id:String? = null
    /**
     * Set only on the followers path from the profile response. It is the id cancelled when
     * "Unfollow" is tapped on a follower profile, and later follow requests do not update it.
     */
    private var connectionId:String? = null
    /**
     * Lateinit and set only when "from" is "blockedUserData". The no-argument block and unblock
     * methods read its id.
     */
    private lateinit var blockedUserData: BlockedUserData
    private var friendListResData: FriendListResData? = null

    /**
     * Sets the layout and back button, then picks the followers or following path or the blocked
     * path from the intent extras. Both paths can run if both extras are present.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_for_blocked_follow_followers)

        findViewById<ImageView>(R.id.iv_profile_back).setOnClickListener {
            finish()
        }

        // Only the followers and following lists pass "FriendData"; the blocked list passes
        // "blockedUserData" instead.
        if (intent.hasExtra("FriendData")) FriendData = intent.getParcelableExtra<Parcelable>("FriendData") as FriendData
        // Read before getProfile runs, because getProfile and its callback branch on listType to
        // choose the user id and the render method.
        listType = intent.getStringExtra("listType")

        // Starts the asynchronous profile fetch. The views stay at their layout defaults until the
        // response arrives and a render method fills them.
        if (intent.hasExtra("FriendData")) getProfile(FriendData)

        // Kotlin == on the nullable extra is null-safe, so a missing "from" extra just skips this
        // branch.
        if (intent.getStringExtra("from") == "blockedUserData"){
            blockedUserData = intent.getParcelableExtra<Parcelable>("blockedUserData") as BlockedUserData
            renderData(blockedUserData)
        }

    }

    /**
     * Fetches the profile of the user shown. The bearer header uses the stored token, and an empty
     * stored token gives "Bearer ". The user id is follower_user.id for "followers" and
     * receiver_id for any other listType. Prefixing "" turns a null id into the text "null".
     * Example: listType "followers" with follower_user.id 42 sends "42".
     */
    private fun getProfile(friendData: FriendData) {
        mDialog = Utils.fcreateDialog(this)

        APIHandler.apiService.GetProfile(
            "Bearer "+ Pref.getValue(this, Constants.PREF_TOKEN,""),
            "" + if (listType == "followers") friendData.follower_user?.id else friendData.receiver_id
        ).enqueue(object : Callback<AuthData?> {
            override fun onResponse(call: Call<AuthData?>, response: Response<AuthData?>) {
                // mDialog was assigned just before enqueueing, so it is non-null here unless
                // another request replaced it first.
                if (mDialog!!.isShowing) mDialog!!.dismiss()
                if (response.body() != null && response.body()!!.status_code == 200) {
                    // getOrNull(0) keeps a null or empty connections list from throwing, leaving
                    // FriendData_id null.
                    FriendData_id = response.body()!!.data.connections?.getOrNull(0)?.id
                    // Both render branches also need "from" to equal "FriendData". Any other value
                    // leaves the profile views unfilled even after a 200 response.
                    if (listType == "following" && intent.getStringExtra("from") == "FriendData") {
                        // A null or empty connections list gives a null status, which renders
                        // the "Follow" label.
                        val status = response.body()!!.data.connections?.getOrNull(0)?.status
                        renderFriendFollowingData(FriendData,status )
                    }
                    if (listType == "followers" && intent.getStringExtra("from") == "FriendData") {
                        // Re-reads the extra so the field holds a fresh copy from the intent
                        // before rendering.
                        FriendData = intent.getParcelableExtra<Parcelable>("FriendData") as FriendData
                        val status = response.body()!!.data.connections?.getOrNull(0)?.status
                        // Stores the connection id used by the "Unfollow" action on a follower
                        // profile.
                        connectionId = response.body()!!.data.connections?.getOrNull(0)?.id
                        renderFriendFollowerData(FriendData,status )
                    }
                }else if (response.errorBody() != null) {
                    val errorResponse = try {
                        Gson().fromJson(response.errorBody()?.string(), AuthData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            // Network or conversion failures only dismiss the dialog and print the trace, with no
            // toast.
            override fun onFailure(call: Call<AuthData?>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * Re-reads the extras into the fields, renders the blocked path when "from" is
     * "blockedUserData", and wires the back button. These are the same steps onCreate performs for
     * those extras.
     */
    private fun initView() {

        if (listType == "following" && intent.getStringExtra("from") == "FriendData"){
            FriendData = intent.getParcelableExtra<Parcelable>("FriendData") as FriendData
        }
        if (listType == "followers" && intent.getStringExtra("from") == "FriendData"){
            FriendData = intent.getParcelableExtra<Parcelable>("FriendData") as FriendData
        }

        if (intent.getStringExtra("from") == "blockedUserData"){
            blockedUserData = intent.getParcelableExtra<Parcelable>("blockedUserData") as BlockedUserData
            renderData(blockedUserData)
        }

        findViewById<ImageView>(R.id.iv_profile_back).setOnClickListener {
            finish()
        }

    }
    /**
     * Fills the profile from follower_user, and the !! throws NullPointerException if
     * follower_user is null. An email, about or phone value that is null or empty hides its whole
     * row. A missing name hides only the name view, since it has no row layout. This variant shows
     * both the follow and block rows.
     */
    private fun renderFriendFollowerData(FriendData: FriendData, status:String?){

        if (FriendData.follower_user!!.name != null && !FriendData.follower_user!!.name.equals(""))
            findViewById<UserTextView>(R.id.txt_profile_name).setText(FriendData.follower_user!!.name)
        else{
            findViewById<UserTextView>(R.id.txt_profile_name)?.setText("")
            findViewById<UserTextView>(R.id.txt_profile_name)?.visibility = View.GONE
        }
        if (FriendData.follower_user!!.email != null && !FriendData.follower_user!!.email.equals("")){
            findViewById<UserTextView>(R.id.txt_profile_mail).setText(FriendData.follower_user!!.email)
            findViewById<LinearLayout>(R.id.ll_profile_mail).visibility = View.VISIBLE
        }
        else{
            findViewById<UserTextView>(R.id.txt_profile_mail).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_mail).visibility = View.GONE
        }
        if (FriendData.follower_user!!.about != null && !FriendData.follower_user!!.about.equals("")){
            findViewById<UserTextView>(R.id.txt_profile_about).setText(FriendData.follower_user!!.about)
            findViewById<LinearLayout>(R.id.ll_profile_about).visibility = View.VISIBLE
        }
        else{
            findViewById<UserTextView>(R.id.txt_profile_about).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_about).visibility = View.GONE
        }
        if (FriendData.follower_user!!.phone != null && !FriendData.follower_user!!.phone.equals("")){
            findViewById<MaskEditText>(R.id.txt_profile_mobile).setText(FriendData.follower_user!!.phone)
            findViewById<LinearLayout>(R.id.ll_profile_mobile).visibility = View.VISIBLE
        }
        else{
            findViewById<MaskEditText>(R.id.txt_profile_mobile).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_mobile).visibility = View.GONE
        }

        // A load that throws is caught and printed so a bad image never stops the rest of the
        // rendering. A null cover_img becomes the text "null" through toString, and that load ends
        // on the cover_bg error drawable.
        try {
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.cover_bg)
                .error(R.drawable.cover_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            Glide.with(this)
                .load(FriendData!!.follower_user!!.cover_img.toString())
                .apply(options.centerCrop())
                .into(findViewById<ImageView>(R.id.iv_profile_cover))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            // circleCrop replaces the centerCrop transform set in options, which gives the round
            // avatar.
            Glide.with(this)
                .load(FriendData!!.follower_user!!.profile_pic.toString())
                .apply(options.circleCrop())
                .into(findViewById<CircleImageView>(R.id.iv_profile_img))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Both action rows are shown for a follower, while the following variant hides the block
        // row.
        findViewById<LinearLayout>(R.id.ll_profile_follow).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_profile_block).visibility = View.VISIBLE
        // Maps the connection status to the label: "pendding" gives "Cancel Request", "accepted"
        // gives "Unfollow", and anything else, including null, gives "Follow".
        if (status == "pendding") findViewById<UserTextView>(R.id.tv_profile_follow).setText("Cancel Request")
        else if (status == "accepted")findViewById<UserTextView>(R.id.tv_profile_follow).setText("Unfollow")
        else findViewById<UserTextView>(R.id.tv_profile_follow).setText("Follow")

        // The action is chosen from the label text, so a callback that rewrites the label also
        // changes what the next tap does. "Unfollow" cancels connectionId, "Cancel Request"
        // cancels FriendData_id, and "Follow" sends a follow request that targets the follower as
        // receiver.
        findViewById<LinearLayout>(R.id.ll_profile_follow).setOnClickListener {
            if(findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Unfollow"){
                respondRequestAPI("cancel",findViewById(R.id.tv_profile_follow),connectionId)
            }else if (findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Follow") {
                sendRequestAPIFollow(FriendData,"follow")
            }else if (findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Cancel Request"){
                respondRequestAPI("cancel",findViewById(R.id.tv_profile_follow), FriendData_id)
            }
        }

        // The starting block label comes from the layout. Only the exact texts "Unblock" and
        // "Block" trigger a call, and any other text does nothing on tap.
        findViewById<LinearLayout>(R.id.ll_profile_block).setOnClickListener {
            if(findViewById<UserTextView>(R.id.tv_profile_block).text.toString() == "Unblock") {
                unblockUserApi(FriendData!!.follower_user!!.id.toString())
            }
            else if (findViewById<UserTextView>(R.id.tv_profile_block).text.toString() == "Block") {
                blockUserApi(FriendData!!.follower_user!!.id.toString())
            }
        }

    }

    /**
     * Blocks the user by id with the header first and the id second, unlike unblockUserApi, where
     * the id comes first. On a 200 response the label becomes "Unblock", so the next tap reverses
     * the action.
     */
    private fun blockUserApi(id : String) {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService.blockUserApi(
            "Bearer "+ Pref.getValue(this, Constants.PREF_TOKEN,""),
            "" + id
        ).enqueue(object : Callback<ArtResData?> {
                override fun onResponse(call: Call<ArtResData?>, response: Response<ArtResData?>) {
                    mDialog?.dismiss()
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        // The server message is shown as is, and a null message is prefixed with
                        // "" and shows as "null".
                        Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                        findViewById<UserTextView>(R.id.tv_profile_block).text = "Unblock"
                    }else if (response.errorBody() != null) {
                        val errorResponse = try {
                            // The error body is parsed as ArtResData only to read its message, and
                            // malformed JSON falls back to the generic text.
                            Gson().fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<ArtResData?>, t: Throwable) {
                    mDialog?.dismiss()
                    t.printStackTrace()
                }
            })
    }

    /**
     * Unblocks the user by id. On a 200 response the label becomes "Block", so the same row can
     * block again.
     */
    private fun unblockUserApi(id : String){
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService.unblockUserApi(
            "" + id,
            "Bearer "+ Pref.getValue(this, Constants.PREF_TOKEN, "")
        ).enqueue(object : Callback<ArtResData?> {
            override fun onResponse(call: Call<ArtResData?>, response: Response<ArtResData?>) {
                mDialog?.dismiss()
                if (response.body() != null && response.body()!!.status_code == 200) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                    findViewById<UserTextView>(R.id.tv_profile_block).text = "Block"
                }else if (response.errorBody() != null) {
                    val errorResponse = try {
                        Gson().fromJson(response.errorBody()?.string(), ArtResData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ArtResData?>, t: Throwable) {
                mDialog?.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * Mirrors the follower rendering but reads following_user and hides the block row. Its follow
     * actions go through sendRequestAPI, whose body keys depend on listType.
     */
    private fun renderFriendFollowingData(FriendData: FriendData, status:String?){

        if (FriendData.following_user!!.name != null && !FriendData.following_user!!.name.equals(""))
            findViewById<UserTextView>(R.id.txt_profile_name).setText(FriendData.following_user!!.name)
        else{
            findViewById<UserTextView>(R.id.txt_profile_name)?.setText("")
            findViewById<UserTextView>(R.id.txt_profile_name)?.visibility = View.GONE
        }
        if (FriendData.following_user!!.email != null && !FriendData.following_user!!.email.equals("")){
            findViewById<UserTextView>(R.id.txt_profile_mail).setText(FriendData.following_user!!.email)
            findViewById<LinearLayout>(R.id.ll_profile_mail).visibility = View.VISIBLE
        }
        else{
            findViewById<UserTextView>(R.id.txt_profile_mail).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_mail).visibility = View.GONE
        }
        if (FriendData.following_user!!.about != null && !FriendData.following_user!!.about.equals("")){
            findViewById<UserTextView>(R.id.txt_profile_about).setText(FriendData.following_user!!.about)
            findViewById<LinearLayout>(R.id.ll_profile_about).visibility = View.VISIBLE
        }
        else{
            findViewById<UserTextView>(R.id.txt_profile_about).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_about).visibility = View.GONE
        }
        if (FriendData.following_user!!.phone != null && !FriendData.following_user!!.phone.equals("")){
            findViewById<MaskEditText>(R.id.txt_profile_mobile).setText(FriendData.following_user!!.phone)
            findViewById<LinearLayout>(R.id.ll_profile_mobile).visibility = View.VISIBLE
        }
        else{
            findViewById<MaskEditText>(R.id.txt_profile_mobile).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_mobile).visibility = View.GONE
        }

        try {
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.cover_bg)
                .error(R.drawable.cover_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            Glide.with(this)
                .load(FriendData!!.following_user!!.cover_img.toString())
                .apply(options.centerCrop())
                .into(findViewById<ImageView>(R.id.iv_profile_cover))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            Glide.with(this)
                .load(FriendData!!.following_user!!.profile_pic.toString())
                .apply(options.circleCrop())
                .into(findViewById<CircleImageView>(R.id.iv_profile_img))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<LinearLayout>(R.id.ll_profile_follow).visibility = View.VISIBLE
        // No block or unblock option is offered for a user from the following list.
        findViewById<LinearLayout>(R.id.ll_profile_block).visibility = View.GONE
        if (status == "pendding") findViewById<UserTextView>(R.id.tv_profile_follow).setText("Cancel Request")
        else if (status == "accepted")findViewById<UserTextView>(R.id.tv_profile_follow).setText("Unfollow")
        else findViewById<UserTextView>(R.id.tv_profile_follow).setText("Follow")

        // "Unfollow" and "Follow" both call sendRequestAPI with only the flag differing. "Cancel
        // Request" cancels the pending request whose id is in FriendData_id.
        findViewById<LinearLayout>(R.id.ll_profile_follow).setOnClickListener {
            if(findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Unfollow"){
                sendRequestAPI(FriendData,"unfollow")
            }else if (findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Follow") {
                sendRequestAPI(FriendData,"follow")
            }else if (findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Cancel Request"){
                respondRequestAPI("cancel",findViewById(R.id.tv_profile_follow), FriendData_id)
            }
        }

    }

    /**
     * Renders a blocked user's fields straight from the parcelable, with the same empty or null
     * rules for hiding rows as the other render methods. Its block row uses the no-argument API
     * methods, which read blockedUserData.id.
     */
    fun renderData(blockedUserData: BlockedUserData){

        if (blockedUserData.name != null && !blockedUserData.name.equals(""))
            findViewById<UserTextView>(R.id.txt_profile_name).setText(blockedUserData.name)
        else{
            findViewById<UserTextView>(R.id.txt_profile_name)?.setText("")
            findViewById<UserTextView>(R.id.txt_profile_name)?.visibility = View.GONE
        }
        if (blockedUserData.email != null && !blockedUserData.email.equals("")){
            findViewById<UserTextView>(R.id.txt_profile_mail).setText(blockedUserData.email)
            findViewById<LinearLayout>(R.id.ll_profile_mail).visibility = View.VISIBLE
        }
        else{
            findViewById<UserTextView>(R.id.txt_profile_mail).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_mail).visibility = View.GONE
        }
        if (blockedUserData.about != null && !blockedUserData.about.equals("")){
            findViewById<UserTextView>(R.id.txt_profile_about).setText(blockedUserData.about)
            findViewById<LinearLayout>(R.id.ll_profile_about).visibility = View.VISIBLE
        }
        else{
            findViewById<UserTextView>(R.id.txt_profile_about).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_about).visibility = View.GONE
        }
        if (blockedUserData.phone != null && !blockedUserData.phone.equals("")){
            findViewById<MaskEditText>(R.id.txt_profile_mobile).setText(blockedUserData.phone)
            findViewById<LinearLayout>(R.id.ll_profile_mobile).visibility = View.VISIBLE
        }
        else{
            findViewById<MaskEditText>(R.id.txt_profile_mobile).setText("")
            findViewById<LinearLayout>(R.id.ll_profile_mobile).visibility = View.GONE
        }

        try {
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.cover_bg)
                .error(R.drawable.cover_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            Glide.with(this)
                .load(blockedUserData!!.cover_img.toString())
                .apply(options.centerCrop())
                .into(findViewById<ImageView>(R.id.iv_profile_cover))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            Glide.with(this)
                .load(blockedUserData!!.profile_pic.toString())
                .apply(options.circleCrop())
                .into(findViewById<CircleImageView>(R.id.iv_profile_img))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if(blockedUserData!!.user_role != null && !blockedUserData!!.phone.equals("2")){
            findViewById<LinearLayout>(R.id.ll_profile_block).visibility = View.VISIBLE
            findViewById<UserTextView>(R.id.tv_profile_block).text = "Unblock"
        }
        else if(blockedUserData!!.user_role != null && !blockedUserData!!.phone.equals("3")){
            findViewById<LinearLayout>(R.id.ll_profile_follow).visibility = View.VISIBLE
        }
        else if(blockedUserData!!.user_role != null && !blockedUserData!!.phone.equals("4")){
            findViewById<LinearLayout>(R.id.ll_profile_follow).visibility = View.VISIBLE
        }
        // On this path "Unblock" and "Block" call the no-argument overloads, which take the id
        // from the blockedUserData field, not from a parameter.
        findViewById<LinearLayout>(R.id.ll_profile_block).setOnClickListener {
            if(findViewById<UserTextView>(R.id.tv_profile_block).text.toString() == "Unblock") {
                unblockUserApi()
            }
            else if (findViewById<UserTextView>(R.id.tv_profile_block).text.toString() == "Block") {
                blockUserApi()
            }
        }
        // Only sets the follow label text from listType, and this method attaches no click
        // listener to the follow row.
        if (listType.equals("following", true)) {
            findViewById<UserTextView>(R.id.tv_profile_follow).setText("UnFollow")
        }else if (listType.equals("followers", true)) {
            findViewById<UserTextView>(R.id.tv_profile_follow).setText("Remove")
        }

    }

    /**
     * Works like the id overload but takes the id from blockedUserData. On a 200 response the
     * label becomes "Block".
     */
    private fun unblockUserApi() {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService.unblockUserApi("" + blockedUserData.id,
            "Bearer "+ Pref.getValue(this, Constants.PREF_TOKEN,""))
            .enqueue(object : Callback<ArtResData?> {
                override fun onResponse(call: Call<ArtResData?>, response: Response<ArtResData?>) {
                    mDialog?.dismiss()
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                        findViewById<UserTextView>(R.id.tv_profile_block).text = "Block"
                    }else if (response.errorBody() != null) {
                        val errorResponse = try {
                            Gson().fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<ArtResData?>, t: Throwable) {
                    mDialog?.dismiss()
                    t.printStackTrace()
                }
            })
    }

    /**
     * Works like the id overload but takes the id from blockedUserData. On a 200 response the
     * label becomes "Unblock".
     */
    private fun blockUserApi() {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService.blockUserApi(
            "Bearer "+ Pref.getValue(this, Constants.PREF_TOKEN,""),
            "" + blockedUserData.id
        ).enqueue(object : Callback<ArtResData?> {
            override fun onResponse(call: Call<ArtResData?>, response: Response<ArtResData?>) {
                mDialog?.dismiss()
                if (response.body() != null && response.body()!!.status_code == 200) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                    findViewById<UserTextView>(R.id.tv_profile_block).text = "Unblock"
                }else if (response.errorBody() != null) {
                    val errorResponse = try {
                        Gson().fromJson(response.errorBody()?.string(), ArtResData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<ArtResData?>, t: Throwable) {
                mDialog?.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * Sends a follow or unfollow for the following path, with the body built by SendRequestList
     * from listType. The flag alone decides the new label after a 200 response.
     */
    private fun sendRequestAPI(friendData: FriendData,flag:String) {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService.sendRequestApi(SendRequestList(friendData,flag),
            "Bearer "+ Pref.getValue(this, Constants.PREF_TOKEN,"")
        ).enqueue(object : Callback<FriendResData?> {
            override fun onResponse(call: Call<FriendResData?>, response: Response<FriendResData?>) {
                // The null and isShowing checks keep this callback from throwing when the dialog
                // is missing or already closed.
                if (mDialog != null) if (mDialog!!.isShowing) mDialog!!.dismiss()
                if (response.body() != null && response.body()!!.status_code == 200) {
                    // An unfollow resets the button, a follow request stays pending
                    if (flag == "unfollow") findViewById<UserTextView>(R.id.tv_profile_follow).text = "Follow"
                    else findViewById<UserTextView>(R.id.tv_profile_follow).text = "Cancel Request"
                    // A later "Cancel Request" targets this new request's id, not the one from the
                    // profile fetch.
                    FriendData_id = response.body()!!.data.id
                }else if (response.errorBody() != null) {
                    // The callback type is FriendResData, but errors are parsed as ArtResData, and
                    // only its message is read.
                    val errorResponse = try {
                        Gson().fromJson(response.errorBody()?.string(), ArtResData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }
            // A failure leaves the label unchanged, so the same action can be tapped again.
            override fun onFailure(call: Call<FriendResData?>, t: Throwable) {
                if (mDialog != null) if (mDialog!!.isShowing) mDialog!!.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * Sends a follow from a follower profile with the follower as receiver. Only the "follow" flag
     * changes the label, but any 200 response still stores the returned id in FriendData_id.
     */
    private fun sendRequestAPIFollow(friendData: FriendData,flag:String) {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService.sendRequestApi(SendRequestListFollow(friendData,flag),
            "Bearer "+ Pref.getValue(this, Constants.PREF_TOKEN,"")
        ).enqueue(object : Callback<FriendResData?> {
            override fun onResponse(call: Call<FriendResData?>, response: Response<FriendResData?>) {
                if (mDialog != null) if (mDialog!!.isShowing) mDialog!!.dismiss()
                if (response.body() != null && response.body()!!.status_code == 200) {
                    if (flag == "follow") findViewById<UserTextView>(R.id.tv_profile_follow).text = "Cancel Request"
                    FriendData_id = response.body()!!.data.id
                }else if (response.errorBody() != null) {
                    val errorResponse = try {
                        Gson().fromJson(response.errorBody()?.string(), ArtResData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<FriendResData?>, t: Throwable) {
                if (mDialog != null) if (mDialog!!.isShowing) mDialog!!.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * Builds the body for sendRequestAPI. "following" (any case) sends receiver_id from
     * following_user, and "followers" sends sender_id from follower_user. Any other listType sends
     * only the flag. Example: "following" with id 8 and flag "unfollow" gives {receiver_id=8,
     * flag=unfollow}.
     */
    private fun SendRequestList(friendData: FriendData,flag:String): HashMap<String, String> {
        val res = HashMap<String, String>()
        if (listType.equals("following", true)) {
            res["receiver_id"]=""+friendData.following_user!!.id.toString()
        }else if (listType.equals("followers", true)) {
            res["sender_id"]=""+friendData.follower_user!!.id.toString()
        }
        res["flag"]=""+flag
        return res
    }

    /**
     * Always sends receiver_id from follower_user, whatever listType holds. Example: follower id 5
     * with flag "follow" gives {receiver_id=5, flag=follow}.
     */
    private fun SendRequestListFollow(friendData: FriendData,flag:String): HashMap<String, String> {
        val res = HashMap<String, String>()
        res["receiver_id"]=""+friendData.follower_user!!.id.toString()
        res["flag"]=""+flag
        return res
    }

    /**
     * On success the label is set to "Follow" and the cancel toast is shown whatever status was
     * sent, and every call here passes "cancel". A null request id is sent as the text "null"
     * because of the string concatenation.
     */
    private fun respondRequestAPI(status:String, followLabel:UserTextView,requestId:String?) {
        mDialog = Utils.fcreateDialog(this)
        // The body comes before the bearer header here, the same order as in sendRequestApi.
        APIHandler.apiService.respondRequestApi(RespondRequestList(""+requestId,status),
            "Bearer " + Pref.getValue(this, Constants.PREF_TOKEN,"")
        ).enqueue( object : Callback<FriendResData?> {
            override fun onResponse(call: Call<FriendResData?>, response: Response<FriendResData?>) {
                if (mDialog != null) if (mDialog!!.isShowing) mDialog!!.dismiss()
                if (response.body() != null && response.body()!!.status_code == 200) {
                    // followLabel is the view the caller passes, and every caller passes
                    // tv_profile_follow, so this resets the same label the click handlers read.
                    followLabel.setText("Follow")
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Request canceled successfully", Toast.LENGTH_SHORT).show()
                }else if (response.errorBody() != null) {
                    val errorResponse = try {
                        Gson().fromJson(response.errorBody()?.string(), ArtResData::class.java)
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (errorResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }
            // A failure keeps the current label, so the cancel can be tapped again.
            override fun onFailure(call: Call<FriendResData?>, t: Throwable) {
                if (mDialog != null) if (mDialog!!.isShowing) mDialog!!.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * The request id is sent under the key "request_id". For example, ("17",
     * "cancel") gives {request_id=17, status=cancel}.
     */
    private fun RespondRequestList(requestId:String,status: String): HashMap<String, String> {
        // Every value is prefixed with "", so each entry is a String even though the parameters
        // are already Strings.
        val res = HashMap<String, String>()
        res["request_id"]=""+requestId
        res["status"]=""+status
        return res
    }

    private fun initViewAPI() {}

}
