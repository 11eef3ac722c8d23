/*
 * Displays one art entry and, for the owner's entries, lets it be edited or deleted. init sets the
 * shared-element transition names, reads the entry and the "from" flag from the intent, wires the
 * buttons and calls renderData, which fills the text views and loads the picture and owner photo
 * with Glide. Edits go through AddEditArtActivity: onActivityResult swaps in the returned entry,
 * sets is_edit and re-renders, and onBackPressed later reports the edit. Deletion asks for
 * confirmation and checks the network, then calls DeleteArtApi with the stored token while the
 * progress dialog in mDialog shows until either callback dismisses it.
 */
package com.app.artbookapp.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.app.artbookapp.R
import com.app.artbookapp.model.ArtData
import com.app.artbookapp.model.ArtResData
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

import kotlinx.android.synthetic.main.activity_art_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows one art entry handed in through the "artData" extra. With "from" = "my" the entry can be
 * edited (AddEditArtActivity) or deleted; the caller then gets RESULT_OK with "action" set to
 * "edited" (on closing) or "deleted" (with "art_id").
 */
class ArtDetailActivity : AppCompatActivity() {

    companion object {
        // Shared-element names; ArtListAdapter pairs its row views with these.
        const val VIEW_NAME_HEADER_IMAGE = "detail:header:image"
        const val VIEW_NAME_HEADER_TITLE = "detail:header:title"
        const val VIEW_NAME_HEADER_PROFILE = "detail:header:profile"
        const val VIEW_NAME_HEADER_CATEGORY = "detail:header:category"
    }

    /**
     * Progress dialog from Utils.fcreateDialog, held in a field so the asynchronous callbacks can
     * dismiss it.
     */
    var mDialog: Dialog? = null
    /**
     * The shown entry; renderData reads it with safe calls, while CallDeleteArtAPI requires it to
     * be non-null.
     */
    var artData: ArtData? = null
    /**
     * Only "my", in any case, shows the edit and delete buttons; null or any other value hides
     * them.
     */
    var from: String? = ""
    /**
     * Set after a successful edit so that closing the screen reports "edited" to the caller.
     */
    var is_edit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_art_detail)
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the edit screen that carries data counts; a cancelled edit
        // leaves the shown entry and is_edit untouched.
        if (requestCode == Constants.REQUEST_FOR_ADD_ART && resultCode == RESULT_OK && data != null) {
            val editedData: ArtData? = data.getParcelableExtra("artData")
            if (editedData != null) {
                // The owner does not change with an edit, so the shown one is kept when the
                // returned entry carries none.
                if (editedData.userdata == null) {
                    editedData.userdata = artData?.userdata
                }
                artData = editedData
                is_edit = true
                // Redraws every field and both pictures from the replaced entry.
                renderData()
            }
        }
    }

    override fun onBackPressed() {
        // Without an edit no result is set, so the caller gets the default RESULT_CANCELED.
        if (is_edit) {
            val intent = Intent()
            intent.putExtra("action", "edited")
            setResult(RESULT_OK, intent)
        }
        // Called after setResult so the result is in place when the activity finishes.
        super.onBackPressed()
    }

    fun init() {
        // These names must match the ones the list row uses, or the shared-element transition
        // cannot pair the views; they are set before any data is drawn.
        ViewCompat.setTransitionName(iv_artdetail_image, VIEW_NAME_HEADER_IMAGE)
        ViewCompat.setTransitionName(txt_artdetail_title, VIEW_NAME_HEADER_TITLE)
        ViewCompat.setTransitionName(iv_artdetail_profile, VIEW_NAME_HEADER_PROFILE)
        ViewCompat.setTransitionName(txt_artdetail_category, VIEW_NAME_HEADER_CATEGORY)

        artData = intent.getParcelableExtra("artData")
        from = intent.getStringExtra("from")

        // String?.equals is null-safe here, so a missing "from" extra compares as false and hides
        // both buttons.
        if (from.equals("my", ignoreCase = true)) {
            txt_artdetail_edit.visibility = View.VISIBLE
            txt_artdetail_delete.visibility = View.VISIBLE
        } else {
            txt_artdetail_edit.visibility = View.GONE
            txt_artdetail_delete.visibility = View.GONE
        }

        txt_artdetail_back.setOnClickListener {
            // Routed through onBackPressed so the on-screen back button reports an edit the same
            // way the system back key does.
            onBackPressed()
        }

        txt_artdetail_edit.setOnClickListener {
            val intent = Intent(this, AddEditArtActivity::class.java)
            intent.putExtra("artData", artData)
            intent.putExtra("is_edit", true)
            // The edited entry comes back in onActivityResult under this request code.
            startActivityForResult(intent, Constants.REQUEST_FOR_ADD_ART)
        }

        txt_artdetail_delete.setOnClickListener {
            val builder = AlertDialog.Builder(this, R.style.AlertButtonStyle)
            builder.setTitle("Delete Art")
            builder.setMessage("Are you sure you want to delete this art?")
            builder.setPositiveButton(getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, which ->
                    if (Utils.isNetworkConnected(this)) {
                        CallDeleteArtAPI()
                    }
                })
            builder.setNegativeButton(getString(R.string.no),
                DialogInterface.OnClickListener { dialog, which ->
                })
            try {
                val alertDialog: AlertDialog = builder.create()
                if (!alertDialog.isShowing) alertDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Drawn last, after the buttons are set up, from the entry read above.
        renderData()
    }

    fun renderData() {
        // Every field uses safe calls, so a null entry or field leaves the view empty instead of
        // throwing.
        txt_artdetail_title.text = artData?.title
        // Same rule as the list row: the category name when it is there, else the plain category.
        if (artData?.categoryData != null && artData?.categoryData?.name != "") {
            txt_artdetail_category.text = artData?.categoryData?.name
        } else {
            txt_artdetail_category.text = artData?.category
        }
        txt_artdetail_size.text = artData?.size
        txt_artdetail_gallery.text = artData?.art_gallery
        txt_artdetail_material.text = artData?.material
        txt_artdetail_subject.text = artData?.subject
        txt_artdetail_about.text = artData?.about
        txt_artdetail_username.text = artData?.userdata?.name

        // Cover picture is centre-cropped, shows cover_bg while loading and on error, and is
        // disk-cached in all forms.
        val options = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.cover_bg)
            .error(R.drawable.cover_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            // An exception thrown while starting the request is only logged.
            Glide.with(this).load(artData?.image).apply(options.centerCrop())
                .into(iv_artdetail_image)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The owner photo uses the same settings, with the profile drawable as placeholder and
        // error image.
        val options2 = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            Glide.with(this).load(artData?.userdata?.profile_pic.toString()).apply(options2.centerCrop())
                .into(iv_artdetail_profile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun CallDeleteArtAPI() {
        // Shown before the request; onResponse and onFailure each dismiss it if it is still
        // showing.
        mDialog = Utils.fcreateDialog(this)
        // artData must be non-null here; the entry's id names what to delete, and the stored token
        // is sent as a Bearer header.
        APIHandler.apiService.DeleteArtApi(
            artData!!.id,
            "Bearer " + Pref.getValue(this, Constants.PREF_TOKEN, "")
        ).enqueue(object : Callback<ArtResData> {
            override fun onResponse(call: Call<ArtResData>, response: Response<ArtResData>) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                val resData = response.body()
                // Success needs a parsed body whose own status_code is 200; an HTTP success
                // carrying any other status_code falls into the error branch.
                if (resData != null && resData.status_code == 200) {
                    Toast.makeText(this@ArtDetailActivity, "" + resData.message, Toast.LENGTH_SHORT).show()

                    val intent = Intent()
                    intent.putExtra("action", "deleted")
                    // The id tells the caller which entry was removed.
                    intent.putExtra("art_id", artData!!.id)
                    setResult(RESULT_OK, intent)
                    // finish follows setResult so the caller receives action "deleted".
                    finish()
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        // The error body is read once and parsed as ArtResData to reach its
                        // message; malformed JSON gives null, and the generic text is shown.
                        val errResponse = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@ArtDetailActivity, "" + (errResponse?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            this@ArtDetailActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<ArtResData>, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                // A network failure only closes the dialog and logs; the user sees no message and
                // the screen stays open.
                t.printStackTrace()
            }
        })
    }
}
