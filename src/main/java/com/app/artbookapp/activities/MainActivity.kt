/*
 * Shows the home list of art entries, chosen by the role stored in Pref: role 4 loads its own arts
 * and then other users' arts, role 2 only its own, and any other role only other users' arts. init
 * sets the headers and click listeners and starts the first fetch. The two API methods fill the
 * cached lists myArtListData and usersArtListData, then either swap the RecyclerView adapter or
 * show the empty text. onActivityResult refetches after an add, an edit or an account screen, and
 * removes a deleted item locally. For role 4, tapping txt_home_header2 toggles listType and
 * rebuilds the adapter from the cached lists without any network call.
 */
package com.app.artbookapp.activities

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.app.artbookapp.R
import com.app.artbookapp.adapter.ArtListAdapter
import com.app.artbookapp.model.ArtData
import com.app.artbookapp.model.ArtListResData
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.UserData
import com.app.artbookapp.uc.UserTextView
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Constants.Companion.PREF_ROLE
import com.app.artbookapp.utils.Constants.Companion.PREF_TOKEN
import com.app.artbookapp.utils.Constants.Companion.PREF_USERDATA
import com.app.artbookapp.utils.Constants.Companion.REQUEST_FOR_ADD_ART
import com.app.artbookapp.utils.Constants.Companion.REQUEST_FOR_MY_ACCOUNT
import com.app.artbookapp.utils.Constants.Companion.REQUEST_FOR_NOTIFICATION
import com.app.artbookapp.utils.Pref
import com.app.mia.utils.Utils.Companion.fcreateDialog
import com.app.mia.utils.Utils.Companion.isNetworkConnected
import com.app.mia.webservices.APIHandler
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Replaced on every load and toggle, so it always wraps whichever list was shown last; the
     * delete path in onActivityResult notifies this current adapter.
     */
    var artListAdapter: ArtListAdapter? = null
    /**
     * Holds only the most recent progress dialog; each fetch overwrites it, and the response or
     * failure callback dismisses it.
     */
    var mDialog: Dialog? = null
    /**
     * "artbook" means the other users' list is on screen and "myart" means the own list is; only
     * the role-4 toggle and getUserArtListAPI read it.
     */
    var listType: String = "artbook"
    /**
     * Replaced by each successful own-list response, and shrunk in place when an art is reported
     * deleted.
     */
    var myArtListData: ArrayList<ArtData>? = ArrayList<ArtData>()
    /**
     * Replaced only by a non-empty users' response, so an empty response keeps the earlier cached
     * list for the toggle.
     */
    var usersArtListData: ArrayList<ArtData>? = ArrayList<ArtData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
    }

    /**
     * Add, edit and account results all trigger the same role-based refetch. A delete result is
     * applied locally without a network call, and any other request code, such as notifications,
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_FOR_ART_DETAIL && resultCode == RESULT_OK) {
            if (data != null) {
                // getStringExtra may return null; the nullable equals then returns false for both
                // "edited" and "deleted", so a result without "action" changes nothing.
                if (data.getStringExtra("action").equals("edited", ignoreCase = true)) {
                    // Roles 4 and 2 both start with the own list; for role 4, getMyArtListAPI
                    // chains the users' list after it. Offline, nothing is refetched and the stale
                    // list stays.
                    if (isNetworkConnected(this)) {
                        if (Pref.getValue(this, PREF_ROLE, 0) == 4) {
                            getMyArtListAPI()
                        } else if (Pref.getValue(this, PREF_ROLE, 0) == 2) {
                            getMyArtListAPI()
                        } else {
                            getUserArtListAPI()
                        }
                    }
                } else if (data.getStringExtra("action").equals("deleted", ignoreCase = true)) {
                    // On an empty list the range 0..-1 has no steps. The break after the first
                    // matching id stops the loop before the removal can shift later indices.
                    for (h in 0..myArtListData!!.size - 1) {
                        // Only myArtListData is searched, and the matching index h is passed to
                        // the current adapter.
                        if (myArtListData!![h].id == data.getStringExtra("art_id")) {
                            myArtListData!!.removeAt(h)
                            artListAdapter!!.notifyItemRemoved(h)
                            // Rebinding from h to the end updates the positions of the rows that
                            // moved up after the removal.
                            artListAdapter!!.notifyItemRangeChanged(h, artListAdapter!!.itemCount)
                            break
                        }
                    }
                    // Once the last own art is removed, the list is hidden and the "no my art yet"
                    // text takes its place.
                    if (myArtListData!!.size <= 0)
                    {
                        findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                        findViewById<UserTextView>(R.id.tv_arts_empty).text =
                            resources.getString(R.string.no_myart_yet)
                        findViewById<RecyclerView>(R.id.rv_art_book_list).visibility = View.GONE
                    }
                }
            }

        } else if (requestCode== Constants.REQUEST_FOR_ADD_ART&&resultCode== RESULT_OK)
        {
            // Same role-based refetch as the edit case, so a newly added art appears only after
            // the server list returns.
            if (isNetworkConnected(this)) {
                if (Pref.getValue(this, PREF_ROLE, 0) == 4) {
                    getMyArtListAPI()
                } else if (Pref.getValue(this, PREF_ROLE, 0) == 2) {
                    getMyArtListAPI()
                } else {
                    getUserArtListAPI()
                }
            }
        }
        else if (requestCode== REQUEST_FOR_MY_ACCOUNT&&resultCode== RESULT_OK) {
            // Runs when the profile screen returns RESULT_OK, possibly after the profile changed;
            // getMyArtListAPI re-reads PREF_USERDATA for every item.
            if (isNetworkConnected(this)) {
                if (Pref.getValue(this, PREF_ROLE, 0) == 4) {
                    getMyArtListAPI()
                } else if (Pref.getValue(this, PREF_ROLE, 0) == 2) {
                    getMyArtListAPI()
                } else {
                    getUserArtListAPI()
                }
            }
        }

    }

    fun init()
    {
        // All six views share this activity's onClick. txt_home_header2 only does something for
        // role 4, and txt_home_sec_header has no branch in onClick.
        iv_map.setOnClickListener(this)
        iv_my_profile.setOnClickListener(this)
        iv_add_art.setOnClickListener(this)
        txt_home_header2.setOnClickListener(this)
        txt_home_sec_header.setOnClickListener(this)
        iv_profile_notification.setOnClickListener(this)
        // Role 4 sees both its own and other users' arts, role 2 only its own, others only users' arts
        if(Pref.getValue(this@MainActivity, PREF_ROLE, 0)==4) {
            // Role 4 uses header2 as a tappable label naming the list it switches to, and the
            // secondary header names the list currently on screen.
            txt_home_header1.visibility = View.GONE
            txt_home_header2.visibility = View.VISIBLE
            txt_home_header2.text = resources.getString(R.string.my_art_book)
            txt_home_sec_header.visibility = View.VISIBLE
            txt_home_sec_header.text = resources.getString(R.string.user_art_book)
            iv_map.visibility = View.VISIBLE
            iv_my_profile.visibility = View.VISIBLE
            iv_add_art.visibility = View.VISIBLE
            // The first fetch runs only when connected; offline, the views stay set up with no
            // data and nothing retries later.
            if (isNetworkConnected(this@MainActivity)) {
                getMyArtListAPI()
            }
        }
        else if (Pref.getValue(this, PREF_ROLE, 0)==2)
        {
            txt_home_header1.visibility = View.VISIBLE
            txt_home_header2.visibility = View.GONE
            txt_home_header1.text = resources.getString(R.string.my_art_book)
            txt_home_sec_header.visibility = View.GONE
            iv_map.visibility = View.GONE
            iv_my_profile.visibility = View.VISIBLE
            iv_add_art.visibility = View.VISIBLE
            if (isNetworkConnected(this@MainActivity)) {
                getMyArtListAPI()
            }

        }
        else {
            txt_home_header1.visibility = View.VISIBLE
            txt_home_header2.visibility = View.GONE
            txt_home_header1.text = resources.getString(R.string.user_art_book)
            txt_home_sec_header.visibility = View.GONE
            iv_map.visibility = View.VISIBLE
            iv_my_profile.visibility = View.VISIBLE
            iv_add_art.visibility = View.GONE
            if (isNetworkConnected(this@MainActivity)) {
                getUserArtListAPI()
            }

        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_map -> {
                // Coarse location is requested through Dexter, and the map opens only when every
                // requested permission is granted; a denial closes silently.
                Dexter.withActivity(this)
                    .withPermissions(
                        ACCESS_COARSE_LOCATION
                    )
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted())
                            {
                                val map = Intent(this@MainActivity, MapActivity::class.java)
                                startActivity(map)
                            }

                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>,
                            token: PermissionToken
                        ) {
                            // Continuing the request lets the system dialog show again instead of
                            // a custom rationale screen.
                            token.continuePermissionRequest()
                        }
                    })
                    .check()
            }
            R.id.iv_my_profile -> {
                val myProfile =Intent(this, MyProfileActivity::class.java)
                myProfile.putExtra("from", "my")
                // The "from" value "my" is passed to the profile screen; a RESULT_OK return
                // refetches the lists.
                startActivityForResult(myProfile, REQUEST_FOR_MY_ACCOUNT)
            }
            R.id.iv_add_art -> {
                val addArt =Intent(this, AddEditArtActivity::class.java)
                startActivityForResult(addArt, REQUEST_FOR_ADD_ART)
            }
            R.id.iv_profile_notification -> {
                val notification =Intent(this, NotificationActivity::class.java)
                // Notification results are not handled in onActivityResult, so coming back from
                // that screen leaves the list as it is.
                startActivityForResult(notification, REQUEST_FOR_NOTIFICATION)

            }
            R.id.txt_home_header2 -> {

                // Switch between the own arts list and the other users' arts list
                if(Pref.getValue(this@MainActivity, PREF_ROLE, 0)==4) {
                    // Example: on first load listType is "artbook" with the users' list shown; one
                    // tap sets "myart", swaps the header texts and shows the cached own list, and
                    // a second tap switches back.
                    if (listType.equals("artbook", ignoreCase = true)) {
                        listType = "myart"
                        txt_home_header1.visibility = View.GONE
                        txt_home_header2.visibility = View.VISIBLE
                        txt_home_header2.text = resources.getString(R.string.user_art_book)
                        txt_home_sec_header.visibility = View.VISIBLE
                        txt_home_sec_header.text = resources.getString(R.string.my_art_book)
                        // The toggle reads only the cached lists, so an own list that was never
                        // fetched, because of being offline or a failed call, shows the empty text
                        // here.
                        if(myArtListData!!.size>0)
                        {
                            tv_arts_empty.visibility = View.GONE
                            rv_art_book_list.visibility = View.VISIBLE
                            artListAdapter = ArtListAdapter(myArtListData!!, this@MainActivity,"my")
                            rv_art_book_list.adapter = artListAdapter
                        }
                        else
                        {
                            tv_arts_empty.visibility = View.VISIBLE
                            tv_arts_empty.text = resources.getString(R.string.no_myart_yet)
                            rv_art_book_list.visibility = View.GONE
                        }
                    } else {
                        listType = "artbook"
                        txt_home_header1.visibility = View.GONE
                        txt_home_header2.visibility = View.VISIBLE
                        txt_home_header2.text = resources.getString(R.string.my_art_book)
                        txt_home_sec_header.visibility = View.VISIBLE
                        txt_home_sec_header.text = resources.getString(R.string.user_art_book)
                        // The users' cache holds the last non-empty response, so this may show an
                        // older list after a later empty response.
                        if(usersArtListData!!.size>0)
                        {
                            tv_arts_empty.visibility = View.GONE
                            rv_art_book_list.visibility = View.VISIBLE
                            artListAdapter = ArtListAdapter(usersArtListData!!, this,"other")
                            rv_art_book_list.adapter = artListAdapter
                        }
                        else
                        {
                            tv_arts_empty.visibility = View.VISIBLE
                            tv_arts_empty.text = resources.getString(R.string.no_art_yet)
                            rv_art_book_list.visibility = View.GONE
                        }
                    }
                }
            }
        }

    }

    private fun getMyArtListAPI(){
        // The dialog is created before the call is queued, and both callbacks dismiss it.
        mDialog = fcreateDialog(this)

        // The request is authorized with the token saved under PREF_TOKEN, sent as a Bearer
        // header; the call runs asynchronously, and Retrofit delivers the callbacks on Android's
        // main thread.
        APIHandler.apiService
            .GetMyArtListApi("Bearer "+ Pref.getValue(this@MainActivity, PREF_TOKEN, ""))
            .enqueue(object : Callback<ArtListResData> {
                override fun onResponse(call: Call<ArtListResData>, response: Response<ArtListResData>) {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                    }

                    // Success needs both a parsed body and status_code 200. A body with any other
                    // status code has no error body, so it falls to the final else branch and is
                    // shown as an empty list.
                    if(response.body()!=null&&response.body()!!.status_code==200)

                    {
                        if (response.body()!!.data.size > 0) {
                            findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_art_book_list).visibility = View.VISIBLE
                            // The response list becomes the cache itself, so later local deletes
                            // change this same list object.
                            myArtListData = response.body()!!.data
                            for (h in 0..myArtListData!!.size - 1) {
                                val gson = Gson()
                                // Every item gets the same UserData, parsed from the logged-in
                                // user's JSON saved under PREF_USERDATA, because the own-list
                                // entries are all by that user.
                                myArtListData!![h].userdata = gson.fromJson(
                                    Pref.getValue(
                                        this@MainActivity,
                                        PREF_USERDATA,
                                        ""
                                    ).toString(), UserData::class.java
                                )
                            }
                            // Mode "my" is passed to the adapter for the own list; the users' list
                            // uses "other".
                            artListAdapter = ArtListAdapter(myArtListData!!, this@MainActivity,"my")
                            findViewById<RecyclerView>(R.id.rv_art_book_list).adapter = artListAdapter
                        }
                        else
                        {
                            findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                            findViewById<UserTextView>(R.id.tv_arts_empty).text = resources.getString(R.string.no_myart_yet)
                            findViewById<RecyclerView>(R.id.rv_art_book_list).visibility = View.GONE
                        }
                        // For role 4 the users' list is fetched only after the own list returns
                        // with status 200, so a failed or non-200 own-list call leaves the users'
                        // list unloaded. With "Art by other users" shown (listType "artbook") that
                        // later response replaces the adapter; with "My art" shown the own list
                        // stays on screen and the users' list is only kept for the toggle.
                        if(Pref.getValue(this@MainActivity, PREF_ROLE, 0)==4){
                            getUserArtListAPI()
                        }
                    }
                    else if (response.errorBody() != null) {
                        // The error body is read as ArtResData only to show its message in a
                        // toast; an empty or non-JSON one shows the generic message. The displayed
                        // list is left unchanged.
                        val gson = Gson()
                        val message: ArtResData? = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@MainActivity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    }
                    else {
                        // Reached when there is neither a 200 body nor an error body; it is shown
                        // as an empty own list.
                        findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                        findViewById<UserTextView>(R.id.tv_arts_empty).text = resources.getString(R.string.no_myart_yet)
                        findViewById<RecyclerView>(R.id.rv_art_book_list).visibility = View.GONE
                    }
                }
                // Network or conversion failures only dismiss the dialog and log, so the screen
                // keeps whatever it showed before, and for role 4 the users' list is not fetched.
                override fun onFailure(call: Call<ArtListResData>, t: Throwable) {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                    }
                    t.printStackTrace()
                }
            })

    }
    private fun getUserArtListAPI(){
        // For role 4 this runs inside the own-list callback after that call's dialog was
        // dismissed, so only one dialog is open at a time.
        mDialog = fcreateDialog(this)

        APIHandler.apiService
            .GetUserArtListApi("Bearer "+ Pref.getValue(this@MainActivity, PREF_TOKEN, ""))
            .enqueue(object : Callback<ArtListResData> {
                override fun onResponse(call: Call<ArtListResData>, response: Response<ArtListResData>) {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                    }

                    // Like the own-list call, success needs a body with status_code 200; other
                    // bodies end in the final else branch.
                    if(response.body()!=null&&response.body()!!.status_code==200)
                    {
                        if (listType.equals("myart", ignoreCase = true)) {
                            // Role 4 with "My art" shown: the users' list is kept for the toggle only.
                            if (response.body()!!.data.size >0) usersArtListData = response.body()!!.data
                        }
                        else if (response.body()!!.data.size >0) {
                            tv_arts_empty.visibility = View.GONE
                            rv_art_book_list.visibility = View.VISIBLE
                            usersArtListData = response.body()!!.data
                            artListAdapter = ArtListAdapter(usersArtListData!!, this@MainActivity,"other")
                            rv_art_book_list.adapter = artListAdapter
                        }
                        else
                        {
                            // An empty response shows the "no art yet" text but leaves
                            // usersArtListData unchanged.
                            tv_arts_empty.visibility = View.VISIBLE
                            tv_arts_empty.text = resources.getString(R.string.no_art_yet)
                            rv_art_book_list.visibility = View.GONE
                        }
                    }
                    else if (response.errorBody() != null) {
                        // The error body is parsed only for its message; if it is empty or not
                        // JSON, the generic toast text is shown and the list stays as it is.
                        val gson = Gson()
                        val message: ArtResData? = try {
                            gson.fromJson(response.errorBody()?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@MainActivity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    }
                    else {
                        // Reached when there is neither a 200 body nor an error body; it is shown
                        // as an empty users' list.
                        tv_arts_empty.visibility = View.VISIBLE
                        tv_arts_empty.text = resources.getString(R.string.no_art_yet)
                        rv_art_book_list.visibility = View.GONE
                    }
                }
                // A transport failure leaves the cached users' list and the visible views
                // unchanged and only logs the error.
                override fun onFailure(call: Call<ArtListResData>, t: Throwable) {
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                    }
                    t.printStackTrace()
                }
            })

    }
}
