/*
 * Holds the views of one friend row, found by id once when the holder is built, so binding code
 * can set the name, count, option text, profile picture and the remove and cancel icons without
 * looking them up again.
 */
package com.app.artbookapp.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.app.artbookapp.R
import com.app.artbookapp.uc.UserTextView

import de.hdodenhof.circleimageview.CircleImageView

class FriendViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each lookup is cast without a null check, so the inflated layout must contain every id with
     * the matching view type or construction throws.
     */
    val tv_friends_name = view.findViewById(R.id.tv_friends_name) as UserTextView
    val iv_friends_profile = view.findViewById(R.id.iv_friends_profile) as CircleImageView
    val tv_friends_count = view.findViewById(R.id.tv_friends_count) as UserTextView
    val tv_friends_option = view.findViewById(R.id.tv_friends_option) as UserTextView
    val img_remove_friend = view.findViewById(R.id.img_remove_friend) as ImageView
    val img_cancel_friend = view.findViewById(R.id.img_cancel_friend) as ImageView


}
