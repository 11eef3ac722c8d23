/*
 * Shows a list of users as rows with name, follower count, circular photo and a follow-state
 * button, and lets the signed-in user follow, unfollow or cancel a pending request through the
 * backend. onBindViewHolder reads the first entry of each user's connections to choose the button
 * label and what a tap does. A plain follow goes straight to sendRequestAPI. Unfollow and cancel
 * first open the bottom dialog from showRemoveDialog, whose confirm button calls sendRequestAPI or
 * respondRequestAPI. Both network calls share the mDialog progress dialog and removeDialog, close
 * them when a response arrives, and on success replace that user's connections list and redraw
 * only that row.
 */
package com.app.artbookapp.adapter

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
import com.app.artbookapp.model.UserData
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
 * The items list is changed in place by the network callbacks, which assign new connections lists
 * to entries and then notify the changed position.
 */
class UserListAdapter(
    val items: ArrayList<UserData>,
    val listType: String,
    private val context: Context
) :
    RecyclerView.Adapter<UserViewHolder>() {

    /**
     * Glide options are built once in init: centre crop, the profile drawable as placeholder and
     * error image, full disk caching and high priority; circleCrop is added at each load.
     */
    var options1: RequestOptions? = null
    /**
     * Progress dialog from Utils.fcreateDialog, reassigned at the start of each request and
     * dismissed in both onFailure and onResponse if it is showing.
     */
    var mDialog: Dialog? = null
    /**
     * Bottom confirmation sheet for unfollow or cancel; it is closed by its cancel button or when
     * a request's response arrives.
     */
    var removeDialog: Dialog? = null

    init {
        options1 = RequestOptions().centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH);
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position; onCreateViewHolder ignores the type and inflates the same
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_users_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size;
    }

    /**
     * Fills a row from items[position]: a null name shows empty text, and a null follower list or
     * size shows "0 Followers", while a list of 3 shows "3 Followers".
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

        if (items.get(position).name != null)
            holder.tv_friends_name.text = items.get(position).name!!
        else
            holder.tv_friends_name.text = ""
        if (items.get(position).follower != null && items.get(position).follower?.size != null)
            holder.tv_friends_count.text =
                items.get(position).follower?.size.toString() + " Followers"
        else
            holder.tv_friends_count.text = "0 Followers"


        // The photo is loaded only when profile_pic is set; load errors thrown by Glide here are
        // caught and printed.
        if (items.get(position).profile_pic != null) {
            try {
                Glide.with(context)
                    .load(items.get(position).profile_pic)
                    .apply(options1!!.circleCrop())
                    .into(holder.iv_friends_profile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The remove and cancel icons are hidden on every row of this list.
        holder.img_remove_friend.visibility = View.GONE
        holder.img_cancel_friend.visibility = View.GONE

        // The label depends on connections[0].status, compared case-insensitively: "pendding"
        // gives Pending, "accepted" gives Following, and any other status, an empty list or a null
        // list gives Follow.
        if (items.get(position).connections != null && items.get(position).connections!!.size > 0 && items.get(
                position
            ).connections?.get(0) != null && items.get(position).connections?.get(0)?.status.equals(
                "pendding",
                true
            )
        ) {
            holder.tv_friends_option.text = "Pending"
        } else if (items.get(position).connections != null && items.get(position).connections!!.size > 0 && items.get(
                position
            ).connections?.get(0) != null
        ) {

            if (items.get(position).connections?.get(0)?.status.equals("accepted", true))
                holder.tv_friends_option.text = "Following"
            else
                holder.tv_friends_option.text = "Follow"
        } else
            holder.tv_friends_option.text = "Follow"

        // The listener re-reads items at click time, so it sees connections updated by a callback.
        // Pending opens the cancel sheet, accepted opens the unfollow sheet, and anything else
        // sends a follow request with no confirmation.
        holder.tv_friends_option.setOnClickListener(View.OnClickListener {
            if (items.get(position).connections != null && items.get(position).connections!!.size > 0 && items.get(
                    position
                ).connections?.get(0) != null && items.get(position).connections?.get(0)?.status.equals(
                    "pendding",
                    true
                )
            ) {
                showRemoveDialog(position, "cancel")
            } else if (items.get(position).connections != null && items.get(position).connections!!.size > 0 && items.get(
                    position
                ).connections?.get(0) != null && items.get(position).connections?.get(0)?.status.equals(
                    "accepted",
                    true
                )
            ) {
                showRemoveDialog(position, "unfollow")
            } else {
                sendRequestAPI(position, "follow")
            }
        })


    }

    /**
     * Shows the progress dialog, then posts receiver_id and flag with a Bearer header built from
     * the token stored in Pref; the result arrives asynchronously in the callback.
     */
    private fun sendRequestAPI(position: Int, flag: String) {
        mDialog = Utils.fcreateDialog(context)
        APIHandler.apiService.sendRequestApi(
            SendRequestList(items.get(position).id.toString(), flag),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
            .enqueue(object : Callback<FriendResData> {
                override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog?.dismiss()
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<FriendResData>,
                    response: Response<FriendResData>
                ) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog?.dismiss()

                    // The confirmation sheet is closed here as well, since unfollow reaches this
                    // method from its confirm button.
                    if (removeDialog != null && removeDialog!!.isShowing)
                        removeDialog?.dismiss()


                    // Only a body with status_code 200 counts as success. For follow, the returned
                    // connection becomes the user's only entry, so the rebind shows its status,
                    // for example a "pendding" status shows Pending; for unfollow the list is
                    // emptied, so the row shows Follow.
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        if (flag.equals("follow", true)) {
                            val data = ArrayList<FriendData>()
                            data.add(response.body()!!.data!!)
                            items.get(position).connections = data
                            notifyItemChanged(position)
                        } else {
                            val data = ArrayList<FriendData>()
                            items.get(position).connections = data
                            notifyItemChanged(position)
                        }
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val message: ArtResData? = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(context, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            context,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }


            })
    }

    /**
     * Builds the form map for sendRequestApi; the "" + prefix turns both values into plain
     * strings.
     */
    private fun SendRequestList(receiver_id: String, flag: String): java.util.HashMap<String, String> {
        val map: HashMap<String, String> = HashMap()
        map["receiver_id"] = "" + receiver_id
        map["flag"] = "" + flag
        return map
    }

    /**
     * Answers the request held in connections[0] by sending its id as request_id with the given
     * status; in the code shown it is only called with "cancel".
     */
    private fun respondRequestAPI(position: Int, status: String) {
        mDialog = Utils.fcreateDialog(context)
        APIHandler.apiService.respondRequestApi(
            RespondRequestList("" + items.get(position).connections?.get(0)?.id, status), "Bearer " + Pref.getValue(
                context,
                Constants.PREF_TOKEN,
                ""
            )
        )
            .enqueue(object : Callback<FriendResData> {
                override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog?.dismiss()
                    t.printStackTrace()

                }

                override fun onResponse(
                    call: Call<FriendResData>,
                    response: Response<FriendResData>
                ) {
                    if (mDialog != null && mDialog!!.isShowing)
                        mDialog?.dismiss()
                    if (removeDialog != null && removeDialog!!.isShowing)
                        removeDialog?.dismiss()

                    // On success the connections list is emptied whatever status was sent, so the
                    // rebound row shows Follow again.
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        val data = ArrayList<FriendData>()
                        items.get(position).connections = data
                        notifyItemChanged(position)

                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val message: ArtResData? = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(context, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            context,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     * Builds the form map for respondRequestApi with keys request_id and status.
     */
    private fun RespondRequestList(requestId: String, status: String): java.util.HashMap<String, String> {
        val map: HashMap<String, String> = HashMap()
        map["request_id"] = "" + requestId
        map["status"] = "" + status
        return map
    }


    /**
     * Builds a new sheet on each call: no title, full width, content height, pinned to the bottom,
     * transparent background and keyboard hidden; back or an outside touch dismisses it.
     */
    private fun showRemoveDialog(position: Int, flag: String) {
        removeDialog = Dialog(context, R.style.DialogSlideAnim)
        removeDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeDialog!!.setContentView(R.layout.dialog_user_options)

        removeDialog!!.setCanceledOnTouchOutside(true)
        removeDialog!!.setCancelable(true)
        if (removeDialog!!.window != null) {
            removeDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        removeDialog!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        removeDialog!!.window?.setGravity(Gravity.BOTTOM)
        removeDialog!!.window?.setBackgroundDrawableResource(R.color.transparent)

        // These casts throw ClassCastException if dialog_user_options declares other view types
        // for these ids.
        val iv_user_option_profile =
            removeDialog!!.findViewById<View>(R.id.iv_user_option_profile) as CircleImageView
        val tv_user_option_note = removeDialog!!.findViewById<View>(R.id.tv_user_option_note) as UserTextView
        val tv_user_option_cancel =
            removeDialog!!.findViewById<View>(R.id.tv_user_option_cancel) as UserTextView
        val tv_user_option_remove =
            removeDialog!!.findViewById<View>(R.id.tv_user_option_remove) as UserTextView


        if (items.get(position).profile_pic != null) {
            try {
                Glide.with(context)
                    .load(items.get(position).profile_pic)
                    .apply(options1!!.circleCrop())
                    .into(iv_user_option_profile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        tv_user_option_cancel.setOnClickListener {
            removeDialog!!.dismiss()
        }

        // "unfollow" is matched exactly and "cancel" ignoring case; other flags leave the layout's
        // default texts in place.
        if (flag == "unfollow") {
            tv_user_option_note.text =
                "Art book won't tell user that they were removed from followers list."
            tv_user_option_remove.text = "UnFollow"

        } else if (flag.equals("cancel", true)) {
            tv_user_option_note.text = "Art book won't tell user that you have changed your mind."
            tv_user_option_remove.text = "Cancel Request"
        }


        // Confirming starts the request but leaves the sheet open; the response callback closes
        // it.
        tv_user_option_remove.setOnClickListener(View.OnClickListener {
            if (flag.equals("unfollow", true))
                sendRequestAPI(position, "unfollow")
            else if (flag.equals("cancel", true))
                respondRequestAPI(position, "cancel")

        })

        removeDialog!!.show()
    }


}
