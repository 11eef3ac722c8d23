/*
 * Holds the views of one item_users_list row, found once when BlockedUserListAdapter creates the
 * holder. The option text and both friend images are hidden for blocked lists.
 */
package com.app.artbookapp.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.app.artbookapp.R
import com.app.artbookapp.uc.UserTextView

import de.hdodenhof.circleimageview.CircleImageView

class BlockedUserListViewHolder (view: View) : RecyclerView.ViewHolder(view){

    val tv_friends_name = view.findViewById<UserTextView>(R.id.tv_friends_name)
    val iv_friends_profile = view.findViewById<CircleImageView>(R.id.iv_friends_profile)
    val tv_friends_count= view.findViewById<UserTextView>(R.id.tv_friends_count)
    val tv_friends_option = view.findViewById<UserTextView>(R.id.tv_friends_option)

    /**
     * Remove and cancel icons for friend actions, which BlockedUserListAdapter only hides.
     */
    val img_remove_friend = view.findViewById<ImageView>(R.id.img_remove_friend)
    val img_cancel_friend = view.findViewById<ImageView>(R.id.img_cancel_friend)


}
