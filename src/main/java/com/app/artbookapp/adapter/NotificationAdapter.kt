/*
 * Shows notifications in a RecyclerView and lets the user delete one through a web call.
 * onBindViewHolder fills each row from the item's user data, message and creation time, and the
 * row's cancel icon runs deleteNotificationAPI for that position. When the server answers with
 * status_code 200, the item is removed from the shared items list and the adapter is notified,
 * which keeps the list and the shown rows in step. The dialog from Utils.fcreateDialog is held in
 * mDialog and dismissed in both callbacks if it is showing.
 */
package com.app.artbookapp.adapter

import android.app.Dialog
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.app.artbookapp.R
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.NotificationFirData
import com.app.artbookapp.model.NotificationResData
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

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationAdapter(
    val items: ArrayList<NotificationFirData>,
    private val context: Context
) : RecyclerView.Adapter<NotificationViewHolder>() {
    /**
     * Images are center-cropped and show the profile drawable while loading and on error.
     * DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
     */
    var options: RequestOptions? = RequestOptions().centerCrop()
        .placeholder(R.drawable.profile)
        .error(R.drawable.profile)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notification_list, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {

        // Message, name and picture are set only when the item has data, and the name and picture
        // also need userData; a view left unset keeps whatever an earlier bind of this holder put
        // there.
        if (items[position].data != null) {

            if (items[position].userData != null) {
                holder.tv_notifications_name.text = items[position].userData?.name

                // Glide errors are caught and printed so a failed image load does not stop the
                // rest of the row from binding.
                try {
                    Glide.with(context)
                        .load(items[position].userData?.profile_pic)
                        .apply(options!!.centerCrop())
                        .into(holder.iv_notifications_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            holder.tv_notifications_msg.text = items[position].data?.msg

        }

        // created_at must match yyyy-MM-dd HH:mm:ss and is read in the device time zone. With
        // DAY_IN_MILLIS as the minimum resolution, a time two days back is reported in days, not
        // in hours or minutes.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val date: Date = simpleDateFormat.parse(items[position].created_at)
        holder.tv_notifications_date.text = DateUtils.getRelativeTimeSpanString(
            date.time,
            System.currentTimeMillis(),
            DateUtils.DAY_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE
        )

        // The listener captures the position given to this bind and passes it to
        // deleteNotificationAPI as the index into items.
        holder.img_cancel_notification.setOnClickListener {
            deleteNotificationAPI(position)
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Set by each deleteNotificationAPI call and dismissed by its callbacks once the server
     * answers or the call fails.
     */
    var mDialog: Dialog? = null

    /**
     * Sends the item's id as a string and the saved token as a Bearer authorization value.
     */
    private fun deleteNotificationAPI(position: Int) {
        //using retrofit library
        mDialog = Utils.fcreateDialog(context)
        val call: Call<NotificationResData> = APIHandler.apiService.DeleteNotificationApi(
            items[position].id.toString(),
            "Bearer " + Pref.getValue(context, Constants.PREF_TOKEN, "")
        )
        // enqueue runs the request in the background, and on Android Retrofit delivers these
        // callbacks on the main thread, so the adapter can be changed inside them.
        call.enqueue(object : Callback<NotificationResData> {
            override fun onResponse(
                call: Call<NotificationResData>,
                response: Response<NotificationResData>
            ) {

                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                // Success needs a body whose status_code is 200. The item is removed and the rows
                // from position onward are rebound so that their positions match. For example,
                // deleting index 2 of 5 calls notifyItemRemoved(2) and then
                // notifyItemRangeChanged(2, 4). The return skips the error handling.
                if (response.body() != null) {
                    if (response.body()!!.status_code == 200) {
                        Toast.makeText(context, response.body()!!.message, Toast.LENGTH_SHORT).show()

                        items.removeAt(position)
                        notifyItemRemoved(position)
                        notifyItemRangeChanged(position, itemCount)

                        return

                    }
                }
                // An HTTP error lands here, and its error body is parsed as ArtResData to get a
                // message.
                if (response.errorBody() != null) {
                    val gson = Gson()
                    val data = try {
                        gson.fromJson(
                            response.errorBody()?.string(),
                            ArtResData::class.java
                        )
                    } catch (e: JsonSyntaxException) { null }
                    // An error body that is empty, not JSON or without a message shows the
                    // generic text.
                    Toast.makeText(context, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    // Reached when there is no error body, for example a successful HTTP response
                    // whose status_code is not 200; the item stays in the list.
                    Toast.makeText(
                        context,
                        "Something is wrong, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // On a network or conversion failure only the dialog is closed and the stack trace
            // printed; no message is shown and the item stays.
            override fun onFailure(call: Call<NotificationResData>, t: Throwable) {

                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })

    }

    override fun getItemViewType(position: Int): Int {
        return position;
    }

}
