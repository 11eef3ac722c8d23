/*
 * Shows a form for adding a new art entry or editing an existing one, and sends the form to the
 * server as multipart data. `init` reads the optional `artData` extra and then starts a chain of
 * two list requests: painting sizes first, then categories, each filling a spinner whose listener
 * stores the picked item in `selPainting` or `selCategory`. The cover image comes from the crop
 * screen through `onActivityResult`, which keeps a compressed copy in `artFile`. The submit button
 * runs `isValidData` and then the add or edit request, both of which read the selections and the
 * form fields. Every request stores its progress dialog in `mDialog`, and `onDestroy` closes
 * whichever one is still showing.
 */
package com.app.artbookapp.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.app.artbookapp.R
import com.app.artbookapp.model.ArtData
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.CategoryData
import com.app.artbookapp.model.CategoryListResData
import com.app.artbookapp.model.PaintingData
import com.app.artbookapp.model.PaintingListResData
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
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import id.zelory.compressor.Compressor
import java.io.File
import kotlinx.android.synthetic.main.activity_add_edit_art.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEditArtActivity : AppCompatActivity() {

    /**
     * Holds the category list from the last successful category response; in edit mode it is
     * searched by id to preselect the item that matches `artData`.
     */
    var categoryData: ArrayList<CategoryData>? = null
    /**
     * Set only by the category spinner's listener, so it stays null until the list has loaded and
     * a selection is reported. Its name, not its id, goes into the "category" form field.
     */
    var selCategory: CategoryData? = null

    /**
     * Holds the painting size list from the last successful size response; in edit mode it is used
     * to find the position of the entry's current size.
     */
    var paintingData: ArrayList<PaintingData>? = null
    /**
     * Set only by the size spinner's listener. Its `size` value is sent as the "size" form field,
     * while validation checks its id.
     */
    var selPainting: PaintingData? = null


    /**
     * Each request overwrites this with its own dialog, so a callback's dismiss closes whatever
     * dialog was created most recently.
     */
    var mDialog: Dialog? = null
    /**
     * Compressed copy of the cropped image. It is required when adding, and when editing it is
     * uploaded only if the user picked a new image.
     */
    private var artFile: File? = null
    var artData: ArtData? = null
    /**
     * True only when the intent carries `artData` and also passes `is_edit` as true; with
     * `artData` alone the screen behaves as add mode.
     */
    var is_edit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_art)
        init()
    }

    /**
     * Reacts only to the crop screen's request code. On success it compresses the cropped file and
     * previews it, on a crop error it shows a toast, and on cancel it does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                // The compressed copy, not the cropped original, is what the upload later reads.
                artFile = Compressor(this).compressToFile(File(result.uri.path!!))
                val options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.cover_bg)
                    .error(R.drawable.cover_bg)
                    .diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ).priority(Priority.HIGH)
                try {
                    Glide.with(this).load(artFile)
                        .apply(options.centerCrop())
                        .into(iv_addart_coverdisplay)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.d("getPath", "path: " + artFile)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this@AddEditArtActivity, "Cropping failed: " + result.error, Toast.LENGTH_LONG).show()
            }
        }
    }


    fun init() {
        // Without the `artData` extra, both `artData` and `is_edit` keep their defaults and the
        // screen starts empty in add mode.
        if (intent.extras?.containsKey("artData") == true) {
            artData = intent.getParcelableExtra("artData")
            is_edit = intent.getBooleanExtra("is_edit", false)
        }

        // The request is asynchronous, so both spinners are still unfilled when the edit-mode
        // block below runs.
        getPaintingSizesAPI()

        if (is_edit) {
            txt_addart_header.setText("Edit Art")

            // Unless the layout gives the spinners their own entries, their adapters are only set
            // later in the list callbacks, so `getIndex` sees a count of 0 and returns 0. The id
            // matching inside those callbacks makes the real selection.
            sp_addart_category.setSelection(
                getIndex(
                    sp_addart_category,
                    artData!!.category
                )
            )
            sp_addart_painting.setSelection(
                getIndex(
                    sp_addart_painting,
                    artData!!.size
                )
            )

            // Joining with "" turns a null field into the text "null" rather than an empty box.
            edt_addart_name.setText("" + artData!!.title)
            edt_addart_gallery.setText("" + artData!!.art_gallery)
            edt_addart_subject.setText("" + artData!!.subject)
            edt_addart_material.setText("" + artData!!.material)
            edt_addart_about.setText("" + artData!!.about)

            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.cover_bg)
                .error(R.drawable.cover_bg)
                .diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).priority(Priority.HIGH)
            try {
                // Shows the entry's existing image; `artFile` stays null unless the user crops a
                // new one.
                Glide.with(this).load(artData!!.image)
                    .apply(options.centerCrop())
                    .into(iv_addart_coverdisplay)

            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        iv_addart_back.setOnClickListener {
            finish()
        }

        iv_addart_edit.setOnClickListener {
            Utils.avoidDoubleClicks(iv_addart_edit)
            // Validation runs before the network check, so field errors appear even when offline.
            // The flag decides which endpoint is used.
            if (isValidData() && Utils.isNetworkConnected(this@AddEditArtActivity)) {
                if (is_edit) {
                    CallEditArtAPI()
                } else {
                    CallAddArtAPI()
                }

            }
        }

        // The crop result comes back through `onActivityResult` under
        // `CROP_IMAGE_ACTIVITY_REQUEST_CODE`.
        iv_addart_cover.setOnClickListener {
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this@AddEditArtActivity);

        }
    }

    /**
     * Returns the last position whose item equals value, or 0 when nothing matches or the spinner
     * is empty.
     */
    private fun getIndex(spinner: Spinner, value: String?): Int {
        // Example: items [A, B, A] and value A give 2, because later matches overwrite earlier
        // ones.
        var index = 0

        for (i in 0 until spinner.count) {
            if (spinner.getItemAtPosition(i) == value) {
                index = i
            }
        }
        return index
    }

    private fun isValidData(): Boolean {
        // The checks run in a fixed order and stop at the first failure, so only one error is
        // shown at a time. Text is checked by length only, so a field holding just "  " passes.
        var isValidData = false
        if (edt_addart_name.text.toString().length == 0) {
            edt_addart_name.setError(getString(R.string.enter_art_name))
            edt_addart_name.requestFocus()
        } else if (selCategory?.id.isNullOrEmpty())
            Toast.makeText(this, R.string.select_art_category, Toast.LENGTH_LONG).show()
        else if (selPainting?.id.isNullOrEmpty())
            Toast.makeText(this, R.string.select_art_painting, Toast.LENGTH_LONG).show()
        else if (edt_addart_gallery.text.toString().length == 0) {
            edt_addart_gallery.setError(getString(R.string.enter_art_gallery))
            edt_addart_gallery.requestFocus()
        } else if (edt_addart_subject.text.toString().length == 0) {
            edt_addart_subject.setError(getString(R.string.enter_art_subject))
            edt_addart_subject.requestFocus()
        } else if (edt_addart_material.text.toString().length == 0) {
            edt_addart_material.setError(getString(R.string.enter_art_material))
            edt_addart_material.requestFocus()
        } else if (edt_addart_about.text.toString().length == 0) {
            edt_addart_about.setError(getString(R.string.enter_art_about))
            edt_addart_about.requestFocus()
        } else if (!is_edit && artFile == null)
            Toast.makeText(this, R.string.select_art, Toast.LENGTH_LONG).show()
        else
            isValidData = true

        return isValidData
    }


    /**
     * Reached only after `isValidData` has returned true, so both selections have non-empty ids
     * when the `!!` reads below run.
     */
    private fun CallAddArtAPI() {
        val requestBody: MultipartBody.Builder = MultipartBody.Builder()
        requestBody.setType(MultipartBody.FORM)

        requestBody.addFormDataPart("title", edt_addart_name.text.toString())
        // The server receives the category name and the size value rather than their ids.
        requestBody.addFormDataPart("category", "" + selCategory!!.name)
        requestBody.addFormDataPart("size", "" + selPainting!!.size)
        requestBody.addFormDataPart("art_gallery", edt_addart_gallery.text.toString())
        requestBody.addFormDataPart("material", edt_addart_material.text.toString())
        requestBody.addFormDataPart("subject", edt_addart_subject.text.toString())
        requestBody.addFormDataPart("about", edt_addart_about.text.toString())

        Log.e("artFile", "" + artFile)
        // The part is always labelled image/jpeg, whatever format the compressed file has.
        if (artFile != null) {
            requestBody.addFormDataPart(
                "image", artFile!!.name, RequestBody.create(
                    MediaType.parse("image/jpeg"),
                    artFile!!
                )
            )
        }

        mDialog = Utils.fcreateDialog(this@AddEditArtActivity)

        val apiService = APIHandler.apiService
        apiService.AddArtApi(
            requestBody.build(),
            "Bearer " + Pref.getValue(this@AddEditArtActivity, Constants.PREF_TOKEN, "")
        ).enqueue(object : Callback<ArtResData> {
            override fun onResponse(call: Call<ArtResData>, response: Response<ArtResData>) {
                mDialog?.dismiss()
                val resData = response.body()

                // Success needs both a parsed body and a `status_code` of 200 inside it; a body
                // reporting any other code falls through to the error branch.
                if (resData != null && resData.status_code == 200) {
                    Toast.makeText(
                        this@AddEditArtActivity,
                        "" + resData!!.message,
                        Toast.LENGTH_SHORT
                    ).show()

                    // In add mode the caller gets `RESULT_OK` with no data and has to reload on
                    // its own.
                    setResult(RESULT_OK)
                    finish()
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        // The error body is read as `ArtResData` only to take its message;
                        // malformed JSON gives null, and the generic text is shown instead.
                        val errResponse = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(
                            this@AddEditArtActivity,
                            "" + (errResponse?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@AddEditArtActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }

            // Network or conversion failures close the dialog and show the generic message.
            override fun onFailure(call: Call<ArtResData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                Toast.makeText(this@AddEditArtActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun CallEditArtAPI() {
        val requestBody: MultipartBody.Builder = MultipartBody.Builder()
        requestBody.setType(MultipartBody.FORM)

        requestBody.addFormDataPart("title", edt_addart_name.text.toString())
        requestBody.addFormDataPart("category", "" + selCategory!!.name)
        requestBody.addFormDataPart("size", "" + selPainting!!.size)
        requestBody.addFormDataPart("art_gallery", edt_addart_gallery.text.toString())
        requestBody.addFormDataPart("material", edt_addart_material.text.toString())
        requestBody.addFormDataPart("subject", edt_addart_subject.text.toString())
        requestBody.addFormDataPart("about", edt_addart_about.text.toString())
        // The entry's id tells the server which record to update; the other fields are sent the
        // same way as when adding.
        requestBody.addFormDataPart("id", artData!!.id)

        Log.e("artFile", "" + artFile)
        if (artFile != null) {
            requestBody.addFormDataPart(
                "image", artFile!!.name, RequestBody.create(
                    MediaType.parse("image/jpeg"),
                    artFile!!
                )
            )
        }

        mDialog = Utils.fcreateDialog(this@AddEditArtActivity)

        val apiService = APIHandler.apiService
        apiService.EditArtApi(
            requestBody.build(),
            "Bearer " + Pref.getValue(this@AddEditArtActivity, Constants.PREF_TOKEN, "")
        ).enqueue(object : Callback<ArtResData> {
            // Unlike the add callback, this dismisses the dialog separately inside each branch.
            override fun onResponse(call: Call<ArtResData>, response: Response<ArtResData>) {
                val resData = response.body()

                if (resData != null && resData.status_code == 200) {
                    Toast.makeText(
                        this@AddEditArtActivity,
                        "" + resData!!.message,
                        Toast.LENGTH_SHORT
                    ).show()

                    mDialog?.dismiss()
                    // The server's returned entry replaces the local one and goes back to the
                    // caller under the same "artData" key that `init` reads.
                    artData = resData.data

                    val intentData = Intent()
                    intentData.putExtra("artData", artData)
                    setResult(RESULT_OK, intentData)

                    finish()
                } else {
                    mDialog?.dismiss()
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val errResponse = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(
                            this@AddEditArtActivity,
                            "" + (errResponse?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@AddEditArtActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }

            // A failed edit closes the dialog and logs the error without showing a toast.
            override fun onFailure(call: Call<ArtResData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
            }

        })

    }

    /**
     * First step of the loading chain. Both of its callbacks go on to call `getCategoriesAPI`, so
     * categories load whether or not the sizes arrive.
     */
    private fun getPaintingSizesAPI() {
        mDialog = Utils.fcreateDialog(this@AddEditArtActivity)

        val apiService = APIHandler.apiService
        apiService.GetPaintingSizeListApi(
            "Bearer " + Pref.getValue(
                this@AddEditArtActivity,
                Constants.PREF_TOKEN,
                ""
            )
        ).enqueue(object : Callback<PaintingListResData> {
            override fun onResponse(
                call: Call<PaintingListResData>,
                response: Response<PaintingListResData>
            ) {
                // The size dialog is closed before `getCategoriesAPI` creates and stores the next
                // one.
                mDialog?.dismiss()
                getCategoriesAPI()

                val resData = response.body()
                if (resData != null && resData.status_code == 200) {

                    // `ArrayAdapter` shows each item through its `toString`.
                    paintingData = (resData.data)

                    val adapter = ArrayAdapter(
                        this@AddEditArtActivity,
                        R.layout.spinner_main,
                        resData.data
                    )
                    sp_addart_painting.setAdapter(adapter)
                    adapter.setDropDownViewResource(R.layout.spinner_item_data)

                    sp_addart_painting.getViewTreeObserver().addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {

                        }
                    })

                    // Android reports the spinner's initial position through this listener after
                    // layout, so `selPainting` is normally set to the first item without any tap.
                    sp_addart_painting.setOnItemSelectedListener(object :
                        AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>) {
                            //nothing
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // The adapter holds the same `PaintingData` list stored in
                            // `paintingData`, so the cast matches the items.
                            selPainting = sp_addart_painting.selectedItem as PaintingData

                        }

                    })

                    // Compares every size id with the entry's size id, ignoring case, and the last
                    // match wins. Example: ids ["3", "7"] with the entry's id "7" select position
                    // 1. Two null ids also count as equal.
                    if (is_edit) {
                        var i = 0
                        while (i <= paintingData!!.size - 1) {
                            if (artData?.paintingData?.id.equals(
                                    paintingData!!.get(i).id,
                                    true
                                )
                            ) {
                                // Changing the selection fires the listener again, which updates
                                // `selPainting` to the matched item.
                                sp_addart_painting.setSelection(i)
                            }
                            i++

                        }

                    }


                } else {
                    // The size error body is parsed as `ArtResData` too, since only its message
                    // field is used.
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val errResponse = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(
                            this@AddEditArtActivity,
                            "" + (errResponse?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@AddEditArtActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }

            // The size failure is only logged, and the chain still moves on to the categories.
            override fun onFailure(call: Call<PaintingListResData>, t: Throwable) {
                mDialog?.dismiss()
                getCategoriesAPI()
                t.printStackTrace()
            }

        })
    }

    /**
     * Second step of the chain, started only from the size callbacks. It fills the category
     * spinner the same way the size spinner is filled.
     */
    private fun getCategoriesAPI() {
        mDialog = Utils.fcreateDialog(this@AddEditArtActivity)

        val apiService = APIHandler.apiService
        apiService.GetCategoryListApi(
            "Bearer " + Pref.getValue(
                this@AddEditArtActivity,
                Constants.PREF_TOKEN,
                ""
            )
        ).enqueue(object : Callback<CategoryListResData> {
            override fun onResponse(
                call: Call<CategoryListResData>,
                response: Response<CategoryListResData>
            ) {
                mDialog?.dismiss()

                val resData = response.body()
                if (resData != null && resData.status_code == 200) {

                    // In edit mode the loop below reads this list.
                    categoryData = (resData.data)

                    val adapter = ArrayAdapter(
                        this@AddEditArtActivity,
                        R.layout.spinner_main,
                        resData.data
                    )
                    sp_addart_category.setAdapter(adapter)
                    adapter.setDropDownViewResource(R.layout.spinner_item_data)

                    sp_addart_category.getViewTreeObserver()
                        .addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {

                            }
                        })

                    // As with sizes, the spinner's reported initial position fills `selCategory`
                    // before the user touches it.
                    sp_addart_category.setOnItemSelectedListener(object :
                        AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>) {
                            //nothing
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // The cast relies on the adapter being built from `resData.data`, the
                            // same list stored in `categoryData`.
                            selCategory = sp_addart_category.selectedItem as CategoryData

                        }

                    })

                    // Matches the entry's category id against each item ignoring case; when
                    // several match, the last one wins, and the selection change updates
                    // `selCategory` through the listener.
                    if (is_edit) {
                        var i = 0
                        while (i <= categoryData!!.size - 1) {
                            if (artData?.categoryData?.id.equals(
                                    categoryData!!.get(i).id,
                                    true
                                )
                            ) {
                                sp_addart_category.setSelection(i)
                            }
                            i++

                        }

                    }


                } else {
                    // Same error handling as the other requests: the server message is used when
                    // the body parses, otherwise the generic text.
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val errResponse = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(
                            this@AddEditArtActivity,
                            "" + (errResponse?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@AddEditArtActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }

            // A category failure only closes the dialog and logs, so the category spinner stays
            // empty and validation will keep asking for a category.
            override fun onFailure(call: Call<CategoryListResData>, t: Throwable) {
                mDialog?.dismiss()
                t.printStackTrace()
            }

        })
    }

    /**
     * Only the dialog stored last can be closed here; it is dismissed before `super.onDestroy` so
     * it does not outlive the window it belongs to.
     */
    override fun onDestroy() {
        if (mDialog != null && mDialog!!.isShowing()) {
            mDialog!!.dismiss()
        }
        super.onDestroy()
    }
}
