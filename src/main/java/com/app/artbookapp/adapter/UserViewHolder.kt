/*
 * Holds the views of one friend row, looked up by id once when the holder is created, so that
 * binding code can set the name, photo, count and option text and the remove and cancel icons
 * without looking them up again.
 */
package com.app.artbookapp.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.artbookapp.R
import com.app.artbookapp.uc.UserTextView
import de.hdodenhof.circleimageview.CircleImageView

class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tv_friends_name: UserTextView = view.findViewById(R.id.tv_friends_name)
    val iv_friends_profile: CircleImageView = view.findViewById(R.id.iv_friends_profile)
    val tv_friends_count: UserTextView = view.findViewById(R.id.tv_friends_count)
    val tv_friends_option: UserTextView = view.findViewById(R.id.tv_friends_option)
    val img_remove_friend: ImageView = view.findViewById(R.id.img_remove_friend)
    val img_cancel_friend: ImageView = view.findViewById(R.id.img_cancel_friend)
}
