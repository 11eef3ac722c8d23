/*
 * Lists blocked users in item_users_list rows and reports taps through OnBlockedUserClick. Rows
 * are filled only when listType is "blocked", in any case: the name and round picture are set and
 * the friend actions are hidden. Tapping a row passes its BlockedUserData to the callback.
 */
package com.app.artbookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.artbookapp.R
import com.app.artbookapp.model.BlockedUserData
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class BlockedUserListAdapter(val items : ArrayList<BlockedUserData>,val listType: String, private val context: Context,
                             var blockedUserClick: OnBlockedUserClick) : RecyclerView.Adapter<BlockedUserListViewHolder>() {

    /**
     * The profile drawable is both the placeholder and the error image; circleCrop is added on
     * each load.
     */
    var options1: RequestOptions? = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUserListViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_users_list, parent, false)
        return BlockedUserListViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BlockedUserListViewHolder, position: Int) {

        if(listType.equals("blocked",true)) {
            holder.tv_friends_name.text = items[position].name
            // The follower count is fixed text and is not read from the item.
            holder.tv_friends_count.text = "0 Followers"

            try {
                Glide.with(context).load(items[position].profile_pic)
                        .apply(options1!!.circleCrop()).into(holder.iv_friends_profile)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }



        if(listType.equals("blocked",true)) {
            holder.img_remove_friend.visibility = View.GONE
            holder.img_cancel_friend.visibility = View.GONE
            holder.tv_friends_option.visibility = View.GONE
        }


            holder.itemView.setOnClickListener {
                // Every row is rebound before the callback receives the item captured when this
                // row was bound.
                notifyDataSetChanged()
               blockedUserClick.onBlockedUserClickListener(items[position])

            }




    }

    interface OnBlockedUserClick {
        fun onBlockedUserClickListener(items: BlockedUserData)

    }



    /**
     * Each position gets its own view type, so holders are only reused for the same row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


}
