/*
 * Shows a user's follow relationships in a RecyclerView and sends the follow and request actions
 * to the server. The listType string picks which nested user each row shows (following_user or
 * follower_user) and which action controls are visible. Taps on those controls either open the
 * bottom-sheet dialog from showRemoveDialog or call respondRequestAPI directly. The remove
 * dialog's button calls sendRequestAPI. Both API methods enqueue a Retrofit call, and on a 200
 * status_code they drop the row through removeItem, so a successful action removes the row from
 * the list.
 */
package com.app.artbookapp.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.app.artbookapp.R
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.FriendData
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
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * listType is compared case-insensitively against "following", "followers", "sent" and "received".
 * Any other value leaves names, images and action controls as the inflated layout has them. items
 * is edited in place by removeItem.
 */
class FriendListAdapter(
    val items: ArrayList<FriendData>,
    val listType: String,
    internal val context: Context,
    var userClick: OnUserClick
) : RecyclerView.Adapter<FriendViewHolder>() {

    /**
     * Holds the dialog returned by Utils.fcreateDialog for the latest API call, so the callbacks
     * can dismiss it.
     */
    var mDialog: Dialog? = null
    /**
     * Set by showRemoveDialog and kept as a field so that sendRequestAPI's response callback can
     * close the sheet after the server answers.
     */
    var removeDialog : Dialog?=null
    /**
     * Shared Glide options for every profile image in rows and in the remove dialog; circleCrop()
     * is applied at each use, with the profile drawable shown while loading and on error.
     */
    var options1: RequestOptions? = RequestOptions()
        .centerCrop()
        .placeholder(R.drawable.profile)
        .error(R.drawable.profile)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_users_list, parent, false)

        return FriendViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FriendViewHolder, position: Int) {

        // "following" and "sent" rows describe following_user, while "followers" and "received"
        // rows describe follower_user. The same split is used again in showRemoveDialog.
        if (listType.equals("following", true) || listType.equals("sent", true)) {
            if (items[position].following_user?.name != null)
                holder.tv_friends_name.text = items[position].following_user?.name
            else
                holder.tv_friends_name.text = ""

            // The count is the size of the nested user's follower list, so a list of 3 entries
            // shows "3 Followers". A missing list falls back to "0 Followers".
            if (items[position].following_user?.follower != null && items[position].following_user?.follower?.size != null)
                holder.tv_friends_count.text =
                    "${items[position].following_user?.follower?.size.toString()} Followers"
            else
                holder.tv_friends_count.text = "0 Followers"

            // No image is loaded when profile_pic is null, so a recycled holder keeps whatever its
            // view already showed.
            if (items[position].following_user?.profile_pic != null) {
                try {
                    Glide.with(context).load(items[position].following_user!!.profile_pic)
                        .apply(options1!!.circleCrop()).into(holder.iv_friends_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        } else if (listType.equals("followers", true) || listType.equals("received", true)) {
            if (items[position].follower_user?.name != null)
                holder.tv_friends_name.text = items[position].follower_user?.name
            else
                holder.tv_friends_name.text = ""

            if (items[position].follower_user?.follower != null && items[position].follower_user?.follower?.size != null)
                holder.tv_friends_count.text =
                    "${items[position].follower_user?.follower?.size.toString()} Followers"
            else
                holder.tv_friends_count.text = "0 Followers"

            if (items[position].follower_user?.profile_pic != null) {

                try {
                    Glide.with(context).load(items[position].follower_user!!.profile_pic)
                        .apply(options1!!.circleCrop()).into(holder.iv_friends_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

        // Sets the visible controls per list type. following shows the "Following" label,
        // followers shows only the remove icon, sent shows "Cancel", and received shows "Approve"
        // plus the cancel icon.
        if (listType.equals("following", true)) {
            holder.img_remove_friend.visibility = View.GONE
            holder.img_cancel_friend.visibility = View.GONE
            holder.tv_friends_option.visibility = View.VISIBLE
            holder.tv_friends_option.text = "Following"

        } else if (listType.equals("followers", true)) {
            holder.img_remove_friend.visibility = View.VISIBLE
            holder.img_cancel_friend.visibility = View.GONE
            holder.tv_friends_option.visibility = View.GONE

        } else if (listType.equals("sent", true)) {
            holder.img_remove_friend.visibility = View.GONE
            holder.img_cancel_friend.visibility = View.GONE
            holder.tv_friends_option.visibility = View.VISIBLE
            holder.tv_friends_option.text = "Cancel"

        } else if (listType.equals("received", true)) {
            holder.img_remove_friend.visibility = View.GONE
            holder.img_cancel_friend.visibility = View.VISIBLE
            holder.tv_friends_option.visibility = View.VISIBLE
            holder.tv_friends_option.text = "Approve"
        }

        // The action taken depends on listType. following opens the unfollow sheet, sent cancels
        // the request with no confirmation, and received accepts it. Each action uses the position
        // captured when this row was bound.
        holder.tv_friends_option.setOnClickListener {
            when {
                listType.equals("following", true) -> {
                  showRemoveDialog(position,"unfollow");
                }
                listType.equals("followers", true) -> {

                }
                listType.equals("sent", true) -> {
                    respondRequestAPI(position, "cancel")
                }
                listType.equals("received", true) -> {
                    respondRequestAPI(position, "accepted")
                }
            }
        }

        // Only the followers list reacts to this icon, by opening the remove sheet for this row.
        holder.img_remove_friend.setOnClickListener {
            when {
                listType.equals("following", true) -> {

                }
                listType.equals("followers", true) -> {
                    showRemoveDialog(position,"unfollow");
                }
                listType.equals("sent", true) -> {

                }
                listType.equals("received", true) -> {

                }
            }
        }

        // Delete Friend Request
        holder.img_cancel_friend.setOnClickListener {
            // Asks for confirmation first. Only the positive button sends the "cancel" status, and
            // the negative button just closes the alert.
            val builder =
                AlertDialog.Builder(context, R.style.AlertButtonStyle)
            builder.setTitle(context.getString(R.string.delete_request))
            builder.setMessage(context.getString(R.string.delete_request_alert))
            builder.setPositiveButton(context.getString(R.string.yes)) { dialog, which ->
                respondRequestAPI(position, "cancel")
            }
            builder.setNegativeButton(context.getString(R.string.no)) { dialog, which -> }
            try {
                val dialog = builder.create()
                if (!dialog.isShowing)
                    dialog.show()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Rebinds every row before handing the tapped FriendData to the listener.
        holder.itemView.setOnClickListener {
            notifyDataSetChanged()
            userClick.onUserClickListener(items[position])
        }
    }

    /**
     * Returns the position itself, so every row has its own view type. Because RecyclerView pools
     * holders by type, a holder is never reused for a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Must be called with an index that is still valid in items. After the removal,
     * notifyItemRangeChanged rebinds every row from that index to the new end. This matters
     * because the click listeners captured their positions at bind time, and rows below the
     * removed one have shifted up by one.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)
    }



    /**
     * Sends the unfollow or remove action built by SendRequestList. Whatever the position, the row
     * is removed only when the body's status_code is 200.
     */
    private fun sendRequestAPI(position: Int, flag: String) {
        mDialog = Utils.fcreateDialog(context)
        val apiInterface = APIHandler.apiService
        val modelCall = apiInterface.sendRequestApi(
            SendRequestList(position, flag),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
        // The callbacks run after the request finishes. By then items may have changed, so
        // position refers to whatever index was captured when the dialog was opened.
        modelCall.enqueue(object : Callback<FriendResData> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {

                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                // Closes the remove sheet that triggered this call, together with the progress
                // dialog.
                if(removeDialog != null) {
                    if (removeDialog!!.isShowing) {
                        removeDialog!!.dismiss()
                    }
                }

                if (response.body() != null) {
                    val data = response.body()!!
                    if (data.status_code == 200) {
                        removeItem(position)
                        return
                    }
                }

                // For a non-200 result, the error body is parsed as ArtResData and its message is
                // toasted. If the JSON does not parse, or the message is null, the generic text is
                // shown. A body whose status_code is not 200 and that has no error body also ends
                // in the generic toast.
                if (response.errorBody() != null) {
                    val data = try {
                        Gson().fromJson<ArtResData>(
                            response.errorBody()!!.string(),
                            ArtResData::class.java
                        )
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(context, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    Toast.makeText(
                        context,
                        "Something is wrong, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // On a network failure, only the progress dialog is closed and the stack trace is
            // printed; no toast is shown.
            override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Builds the form map for sendRequestAPI. For example, listType "followers", follower id 42
     * and flag "unfollow" give {sender_id=42, flag=unfollow}. A "following" row sends receiver_id
     * from following_user instead. Other list types send only flag.
     */
    private fun SendRequestList(position: Int, flag: String): java.util.HashMap<String, String> {
        val list = java.util.HashMap<String, String>()

        if (listType.equals("following", true)) {
            // String concatenation turns a null id into the text "null" rather than leaving the
            // key out.
            list["receiver_id"] = "" + items[position].following_user?.id

        } else if (listType.equals("followers", true)) {
            list["sender_id"] = "" + items[position].follower_user?.id
        }
        list["flag"] = "" + flag

        return list
    }

    /**
     * Answers a friend request using the FriendData's own id, not a nested user's id. status is
     * "cancel" from the sent list and the confirm alert, and "accepted" from the received list.
     * Unlike sendRequestAPI, this leaves removeDialog alone.
     */
    fun respondRequestAPI(position: Int, status: String) {
        mDialog = Utils.fcreateDialog(context)
        val apiInterface = APIHandler.apiService
        val modelCall = apiInterface.respondRequestApi(
            RespondRequestList("" + items[position].id, status),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
        modelCall.enqueue(object : Callback<FriendResData> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {

                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                // A 200 status_code removes the row and returns, skipping the error handling
                // below.
                if (response.body() != null) {
                    val data = response.body()!!

                    if (data.status_code == 200) {
                        removeItem(position)
                        return
                    }
                }

                // Same error handling as sendRequestAPI: the parsed message if there is one,
                // otherwise the generic text.
                if (response.errorBody() != null) {
                    val data = try {
                        Gson().fromJson<ArtResData>(
                            response.errorBody()!!.string(),
                            ArtResData::class.java
                        )
                    } catch (e: JsonSyntaxException) { null }
                    Toast.makeText(context, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    Toast.makeText(
                        context,
                        "Something is wrong, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Produces exactly two entries, for example {request_id=17, status=accepted}.
     */
    private fun RespondRequestList(requestId: String, status: String): java.util.HashMap<String, String> {
        val list = java.util.HashMap<String, String>()
        list["request_id"] = "" + requestId
        list["status"] = "" + status

        return list
    }

    /**
     * Implemented by the screen that owns the list. It receives the whole FriendData of the tapped
     * row.
     */
    interface OnUserClick {
        fun onUserClickListener(items: FriendData)
    }

    /**
     * Each call builds a fresh dialog and overwrites removeDialog, so only the most recent sheet
     * can be closed by sendRequestAPI. code is only matched against "unfollow".
     */
    private fun showRemoveDialog(position: Int, code:String) {
        removeDialog = Dialog(context, R.style.DialogSlideAnim)
        removeDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeDialog!!.setContentView(R.layout.dialog_user_options)
        removeDialog!!.setCanceledOnTouchOutside(true)
        removeDialog!!.setCancelable(true)
        // Shows the dialog as a full-width sheet fixed to the bottom edge, with a transparent
        // window background so the layout's own shape shows, and with the soft keyboard kept
        // hidden.
        removeDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        removeDialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        removeDialog!!.window?.setGravity(Gravity.BOTTOM)
        removeDialog!!.window?.setBackgroundDrawableResource(R.color.transparent)

        val iv_user_option_profile = removeDialog!!.findViewById<View>(R.id.iv_user_option_profile) as CircleImageView
        val tv_user_option_note = removeDialog!!.findViewById<View>(R.id.tv_user_option_note) as UserTextView
        val tv_user_option_note_name = removeDialog!!.findViewById<View>(R.id.tv_user_option_note_name) as UserTextView
        val tv_user_option_cancel = removeDialog!!.findViewById<View>(R.id.tv_user_option_cancel) as UserTextView
        val tv_user_option_remove = removeDialog!!.findViewById<View>(R.id.tv_user_option_remove) as UserTextView

        // Picks the image source with the same list-type split as onBindViewHolder.
        if (listType.equals("following", true) || listType.equals("sent", true)) {
            if (items[position].following_user?.profile_pic!= null) {
                try {
                    Glide.with(context).load(items[position].following_user?.profile_pic)
                        .apply(options1!!.circleCrop()).into(iv_user_option_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        else if (listType.equals("followers", true) || listType.equals("received", true)) {
            if (items[position].follower_user?.profile_pic!= null) {
                try {
                    Glide.with(context).load(items[position].follower_user!!.profile_pic)
                        .apply(options1!!.circleCrop()).into(iv_user_option_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        tv_user_option_cancel.setOnClickListener {
            removeDialog!!.dismiss()
        }

            // Only the following and followers lists get texts here. following says the user is
            // removed from the following list and labels the button "Unfollow"; followers says the
            // same about the followers list and labels it "Remove".
            if (listType.equals("following", true) && code.equals("unfollow")) {
                tv_user_option_note.text = "Art book won't tell user that they were removed from following list."
                tv_user_option_remove.text = "Unfollow"
                tv_user_option_note_name.text = items[position].following_user?.name
            }
            else if (listType.equals("followers", true) && code.equals("unfollow")) {
                tv_user_option_note.text = "Art book won't tell user that they were removed from followers list."
                tv_user_option_remove.text = "Remove"
                tv_user_option_note_name.text =  items[position].follower_user?.name
            }

        // Always sends flag "unfollow", whichever list opened the sheet. SendRequestList decides
        // between receiver_id and sender_id, and the sheet stays open until the response callback
        // dismisses it.
        tv_user_option_remove.setOnClickListener {
            sendRequestAPI(position, "unfollow")
        }


        removeDialog!!.show()
    }
}
