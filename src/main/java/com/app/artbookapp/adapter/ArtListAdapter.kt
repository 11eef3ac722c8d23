/*
 * Shows a list of ArtData as cards, and a tap opens either the detail screen or a report request.
 * onCreateViewHolder inflates item_art_book_list into an ArtViewHolder. onBindViewHolder fills the
 * texts, loads the poster and owner picture through Glide, and wires two listeners. A row tap
 * starts ArtDetailActivity for a result with a shared-element transition. The report icon calls
 * reportToAdminAPI, which builds its body with ReportToAdmin and keeps the progress dialog in
 * mDialog until Retrofit answers.
 */
package com.app.artbookapp.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.app.artbookapp.R
import com.app.artbookapp.activities.ArtDetailActivity
import com.app.artbookapp.model.ArtData
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.AuthData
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

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArtListAdapter(val items: ArrayList<ArtData>, private val context: Context,val from:String) : RecyclerView.Adapter<ArtViewHolder>() {

  /**
   * Holds the dialog of the latest report request so that either Retrofit callback can dismiss it.
   */
  var mDialog: Dialog?=null

    /**
     * Poster options: cover_bg shows while loading and when the load fails, and Glide keeps both
     * source and resized images in its disk cache.
     */
    var options: RequestOptions? = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.cover_bg)
            .error(R.drawable.cover_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)

    /**
     * Same settings as options, but with the profile drawable, for the owner's round picture.
     */
    var options2: RequestOptions? = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_art_book_list, parent, false)
        return ArtViewHolder(layout)
    }

    override fun onBindViewHolder(holder: ArtViewHolder, position: Int) {
        holder.tvTitleArt.text = items[position].title
        // The category comes from categoryData.name when categoryData exists and that name is not
        // "". If categoryData is null or its name is "", the plain category field is shown
        // instead.
        if(items[position]?.categoryData!= null) {
           if (items[position]?.categoryData?.name != "" ) {
               holder.tvTitleArtCategory.text = items[position]?.categoryData?.name
           }else{
               holder.tvTitleArtCategory.text = items[position]?.category
           }
        }else{
            holder.tvTitleArtCategory.text = items[position]?.category
        }
        holder.tvTitleArtGallery.text = items[position].art_gallery



        // The id check ignores letter case and compares against the saved PREF_USERID, or "" when
        // none is saved. Both branches hide the report icon.
        if(items[position].user_id.equals(Pref.getValue(context,Constants.PREF_USERID,"").toString(),true)){
        holder.iv_art_book_report.visibility = View.GONE
        } else {
            holder.iv_art_book_report.visibility = View.GONE

        }

        // A from value of "my", in any case, hides the owner picture frame; every other value
        // shows it.
        if(from.equals("my",true)) {
            holder.fl_art_user_profile.visibility = View.GONE
        }else{
            holder.fl_art_user_profile.visibility = View.VISIBLE
        }


        try {
            Glide.with(context).load(items[position].image).apply(
                options!!.centerCrop()
            ).into(holder.ivArtPoster)
        } catch (e: Exception) {
            e.printStackTrace()
        }

      // If userdata or its picture is null, toString yields the text "null", so Glide falls back
      // to the profile error drawable.
      try {
          Glide.with(context).load(items[position].userdata?.profile_pic.toString()).apply(
                  options2!!.centerCrop()
          ).into(holder.ivArtUserProfile)
      } catch (e: Exception) {
          e.printStackTrace()
      }

        holder.ll_main.setOnClickListener {
        Utils.avoidDoubleClicks(holder.ll_main)
            // The tapped ArtData goes out as the "artData" extra, which putExtra only accepts for
            // Parcelable or Serializable types.
            val intent = Intent(context, ArtDetailActivity::class.java)
            intent.putExtra("artData", items[position])
            intent.putExtra("from", from)

            // Each pair ties a view in the tapped row to a transition name from ArtDetailActivity.
            // The cast requires the adapter to be built with an Activity context, or the tap
            // throws ClassCastException.
            val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context as Activity,
                    Pair.create(it.findViewById(R.id.iv_art_book_poster) as View,
                        ArtDetailActivity.VIEW_NAME_HEADER_IMAGE),
                    Pair.create(it.findViewById(R.id.tv_title_art) as View,
                        ArtDetailActivity.VIEW_NAME_HEADER_TITLE),
                    Pair.create(it.findViewById(R.id.iv_art_user_profile) as View,
                        ArtDetailActivity.VIEW_NAME_HEADER_PROFILE),
                    Pair.create(it.findViewById(R.id.tv_title_art_category) as View,
                        ArtDetailActivity.VIEW_NAME_HEADER_CATEGORY)
            )
            // Using REQUEST_FOR_ART_DETAIL lets the host Activity's onActivityResult react when
            // the detail screen closes.
            ActivityCompat.startActivityForResult(context,
                intent,
                Constants.REQUEST_FOR_ART_DETAIL,
                activityOptionsCompat.toBundle())
        }

        holder.iv_art_book_report.setOnClickListener {
       reportToAdminAPI(position)
        }





    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {

        return position
    }

    /**
     * Builds the form body for the report call, with the art id turned into a String under art_id.
     */
    private fun ReportToAdmin(position:Int): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap.put("art_id", "" + items[position]?.id)
        return hashMap
    }

    /**
     * Opens a dialog from Utils.fcreateDialog, then sends the report asynchronously with the saved
     * PREF_TOKEN as a Bearer header.
     */
    private fun reportToAdminAPI(position: Int) {
        mDialog = Utils.fcreateDialog(context)
        val call = APIHandler.apiService.reportToAdminApi(ReportToAdmin(position), "Bearer "
            + Pref.getValue(context, Constants.PREF_TOKEN, ""))
        call.enqueue(object: Callback<AuthData> {
            override fun onResponse(
                call: Call<AuthData>,
                response: Response<AuthData>
            ) {

                mDialog?.let { if(it.isShowing) it.dismiss() }

                // Only a non-null body with status_code 200 counts as success, and its server
                // message is toasted.
                if (response.body() != null && response.body()?.status_code == 200) {
                    val responseBody = response.body()

                    Toast.makeText(context, responseBody?.message, Toast.LENGTH_SHORT).show()

                } else {
                    // The error body is parsed as ArtResData. Malformed JSON gives null, and a
                    // missing message falls back to the generic text.
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val artData = try {
                            gson.fromJson<ArtResData>(response.errorBody()!!.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(context, ""+(artData?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                    }

                }
            }

            // A network or conversion failure closes the dialog and logs the trace, but shows no
            // message.
            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog?.let { if(it.isShowing)it.dismiss() }
                t.printStackTrace()
            }
        })
    }
}
