/*
 * Holds the views of one item_art_book_list row, looked up once when ArtListAdapter creates the
 * holder so that each bind sets them without searching the layout again.
 */
package com.app.artbookapp.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.app.artbookapp.R
import com.app.artbookapp.uc.UserTextView

import de.hdodenhof.circleimageview.CircleImageView

class ArtViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val tvTitleArt = view.findViewById<UserTextView>(R.id.tv_title_art)
    val tvTitleArtCategory = view.findViewById<UserTextView>(R.id.tv_title_art_category)
    val tvTitleArtGallery = view.findViewById<UserTextView>(R.id.tv_title_art_gallery)
    val ivArtPoster = view.findViewById<ImageView>(R.id.iv_art_book_poster)
    val ivArtUserProfile = view.findViewById<CircleImageView>(R.id.iv_art_user_profile)
    val ll_main = view.findViewById<LinearLayout>(R.id.ll_main)
    /**
     * ArtListAdapter shows or hides the report icon and the profile frame for each row.
     */
    val iv_art_book_report = view.findViewById<ImageView>(R.id.iv_art_book_report)
    val fl_art_user_profile = view.findViewById<FrameLayout>(R.id.fl_art_user_profile)


}
