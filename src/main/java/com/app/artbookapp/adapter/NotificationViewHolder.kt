/*
 * Holds the views of one notification row, found by id once when the holder is created.
 * NotificationAdapter sets the name, message, date and profile picture on them and attaches the
 * delete handler to the cancel icon.
 */
package com.app.artbookapp.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.app.artbookapp.R
import com.app.artbookapp.uc.UserTextView

import de.hdodenhof.circleimageview.CircleImageView

class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {


    /**
     * Each lookup is cast without a null check, so item_notification_list must contain every id
     * with the matching view type.
     */
    val img_cancel_notification = view.findViewById(R.id.img_cancel_notification) as ImageView
    val tv_notifications_name = view.findViewById(R.id.tv_notifications_name) as UserTextView
    val tv_notifications_msg = view.findViewById(R.id.tv_notifications_msg) as UserTextView
    val tv_notifications_date = view.findViewById(R.id.tv_notifications_date) as UserTextView
    val iv_notifications_profile = view.findViewById(R.id.iv_notifications_profile) as CircleImageView



}
