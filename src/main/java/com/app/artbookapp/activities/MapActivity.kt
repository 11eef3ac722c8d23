/*
 * Shows a map of nearby users centred on the device's last known location and lets the signed-in
 * user follow them or withdraw a request. init gets the map fragment, the location manager and a
 * GoogleApiClient. onStart connects the client, and onConnected reads the fused last location,
 * zooms the camera and, two seconds later, calls getUserListAPI. That call fills users, downloads
 * each picture and hands off to renderMarker, which adds one marker per located user tagged with
 * its UserData. A marker tap opens MarkerDetailDialog, whose button calls sendRequestAPI or
 * respondRequestAPI; those callbacks and onActivityResult change entries of the shared users list
 * by index.
 */
package com.app.artbookapp.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.app.artbookapp.R
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.FriendData
import com.app.artbookapp.model.FriendResData
import com.app.artbookapp.model.UserData
import com.app.artbookapp.model.UserListResData
import com.app.artbookapp.uc.UserTextView
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import com.app.artbookapp.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.koushikdutta.ion.Ion

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapActivity : UtilityActivity(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set in onConnected from the fused last location together with longitude; stays null until a
     * fix arrives.
     */
    var latitude: Double? = null
    /**
     * Filled in init; onMapReady registers locationListener on it, and onDestroy removes that same
     * listener.
     */
    private var locationManager: LocationManager? = null
    var longitude: Double? = null
    /**
     * Progress dialog for the follow and cancel calls, created in sendRequestAPI and
     * respondRequestAPI and dismissed in their callbacks; getUserListAPI also dismisses it when it
     * is showing.
     */
    var mDialog: Dialog? = null
    /**
     * Built in init, connected in onStart and disconnected in onStop; onCreate always runs before
     * onStart, so the lateinit value is set before connect.
     */
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Null until onMapReady, so getUserListAPI clears it with a safe call, while renderMarker and
     * onConnected use it with !!.
     */
    var mMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * A new dialog is built on every marker tap; tapping its main row dismisses it before the
     * profile screen opens.
     */
    var markerDialog: Dialog? = null

    /**
     * Replaced as a whole by getUserListAPI. Positions handed to the dialog and the request
     * methods are indexes into this list, so they only match the list they were taken from.
     */
    var users: ArrayList<UserData>? = ArrayList()

    /**
     * Read by the info-window listener by marker id.
     */
    val markers: HashMap<String, UserData> = HashMap()
    /**
     * Glide options shared by every picture load: centre crop, the profile drawable as placeholder
     * and on error, full disk caching and high priority.
     */
    var options1: RequestOptions = RequestOptions().centerCrop().placeholder(R.drawable.profile)
        .error(R.drawable.profile).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Thread(Runnable {
            try {
                mapFragment!!.onCreate(null)
                mapFragment!!.onPause()
                mapFragment!!.onDestroy()
            } catch (ex: Exception) {

            }
        }).start()
        // Permitting all thread operations lets the blocking picture downloads in getUserListAPI's
        // response callback, which Retrofit delivers on the main thread, run there without a
        // NetworkOnMainThreadException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            val policy =
                StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }

        // The layout must be set before init, because init looks up the back icon and the map
        // fragment in it.
        setContentView(R.layout.activity_map)
        init()
    }

    /**
     * Called by getMapAsync from init once the map is ready, which may be before or after
     * onConnected.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // With a minimum time of 0 ms and distance of 0 m every network fix is delivered, but
        // locationListener ignores them all; onDestroy removes the registration.
        locationManager?.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            0L,
            0f,
            locationListener
        )
        if (mMap != null) {
            // The tag is the UserData that renderMarker attached. indexOf compares entries with
            // equals, and a result of -1, an entry no longer in users, opens no dialog. Returning
            // false keeps the map's default marker behaviour of centring the camera and opening
            // the info window.
            mMap!!.setOnMarkerClickListener(GoogleMap.OnMarkerClickListener { marker: Marker ->
                val userData = marker.tag as UserData?
                val index = users?.indexOf(userData)
                if (index!! >= 0) {
                    MarkerDetailDialog(users!!.indexOf(userData), userData!!)
                }
                false
            })
            // Tapping an info window only logs the value that markers holds for that marker id.
            mMap!!.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
                override fun onInfoWindowClick(marker: Marker) {
                    Log.e("info", "" + markers[marker.id])
                }
            })
        }
    }

    /**
     * Kept as one instance so that the registration in onMapReady and the removal in onDestroy
     * refer to the same listener.
     */
    private val locationListener = object : android.location.LocationListener {
        override fun onLocationChanged(location: Location) {}

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Called once from onCreate after setContentView. getMapAsync calls onMapReady later on the
     * main thread. The GoogleApiClient is only built here; onStart connects it.
     */
    fun init() {
        findViewById<ImageView>(R.id.iv_map_back).setOnClickListener {
            finish()
        }

        // obtain a Google Map
        mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this@MapActivity)
        // get location
        locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager

        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
    }

    /**
     * Fills a full-width dialog pinned to the bottom of the screen for one marker's user. position
     * must be that user's index in users, because the request methods read and update
     * users[position].
     */
    private fun MarkerDetailDialog(position: Int, userData: UserData) {
        markerDialog = Dialog(this@MapActivity, R.style.DialogSlideAnim)
        markerDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        markerDialog?.setContentView(R.layout.dialog_map_userdetail)
        markerDialog?.setCanceledOnTouchOutside(true)
        markerDialog?.setCancelable(true)
        markerDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        markerDialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        markerDialog?.window?.setGravity(Gravity.BOTTOM)
        markerDialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        // Each view is looked up with !!, so dialog_map_userdetail must contain all five ids or
        // this throws.
        val iv_markerdetail_profile: CircleImageView =
            markerDialog?.findViewById(R.id.iv_markerdetail_profile)!!
        val tv_markerdetail_name: UserTextView = markerDialog?.findViewById(R.id.tv_markerdetail_name)!!
        val tv_markerdetail_email: UserTextView = markerDialog?.findViewById(R.id.tv_markerdetail_email)!!
        val tv_markerdetail_option: UserTextView = markerDialog?.findViewById(R.id.tv_markerdetail_option)!!
        val ll_markerdetail_main: LinearLayout = markerDialog?.findViewById(R.id.ll_markerdetail_main)!!

        // With no profile_pic the image keeps whatever the layout defines; a Glide failure is only
        // printed.
        if (userData.profile_pic != null) {
            try {
                Glide.with(this@MapActivity).load(userData.profile_pic)
                    .apply(options1.circleCrop()).into(iv_markerdetail_profile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A null name or email shows as empty text rather than the word null.
        if (userData.name != null) {
            tv_markerdetail_name.text = "" + userData.name
        } else {
            tv_markerdetail_name.text = ""
        }

        if (userData.email != null) {
            tv_markerdetail_email.text = "" + userData.email
        } else {
            tv_markerdetail_email.text = ""
        }

        // The label follows the status of the first connection, ignoring case: "pendding" shows
        // Cancel Request, "accepted" shows Following, and anything else, including an empty or
        // null list, shows Follow. For example, an empty connections list gives Follow.
        if (userData.connections != null && userData.connections!!.size > 0 && userData.connections!!.get(
                0
            ) != null && userData.connections!!.get(0).status.equals("pendding", true)
        ) {
            tv_markerdetail_option.setText("Cancel Request")
        } else if (userData.connections != null && userData.connections!!.size > 0 && userData.connections!!.get(
                0
            ) != null && userData.connections!!.get(0).status.equals("accepted", true)
        ) {
            tv_markerdetail_option.setText("Following")
        } else {
            tv_markerdetail_option.setText("Follow")
        }

        // The action is chosen again from connections at tap time, not from the label. Pending and
        // accepted both send "cancel" through respondRequestAPI; every other case sends "follow".
        // The marker tag is the list entry itself, so the connections written by the request
        // callbacks are what the next tap sees.
        tv_markerdetail_option.setOnClickListener {

            if (userData.connections != null && userData.connections!!.size > 0 && userData.connections!!.get(
                    0
                ) != null && userData.connections!!.get(0).status.equals("pendding", true)
            ) {
                respondRequestAPI(position, "cancel", tv_markerdetail_option)
            } else if (userData.connections != null && userData.connections!!.size > 0 && userData.connections!!.get(
                    0
                ) != null && userData.connections!!.get(0).status.equals("accepted", true)
            ) {
                respondRequestAPI(position, "cancel", tv_markerdetail_option)
            } else {
                sendRequestAPI(position, "follow", tv_markerdetail_option)
            }
        }

        ll_markerdetail_main.setOnClickListener {
            markerDialog!!.dismiss()
            // The decoded picture is dropped before userData goes into the Intent, and
            // onActivityResult downloads it again from profile_pic. Because userData is the shared
            // list entry, this also clears the bitmap held in users.
            userData.bitmap = null
            var intent: Intent = Intent(this, MyProfileActivity::class.java)
                .putExtra("userData", userData)
                .putExtra("position", position)
                .putExtra("from", "other")
            // The result comes back to onActivityResult under REQUEST_FOR_PROFILE.
            startActivityForResult(intent, Constants.REQUEST_FOR_PROFILE)
        }
        markerDialog?.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing the bundle after super has written into it means nothing saved by the activity
        // or its fragments, including the map fragment, is handed back on recreation.
        outState.clear()
    }

    /**
     * Applies only to an OK result from the profile screen that carries both position and
     * userData; any other result leaves users unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_FOR_PROFILE && resultCode == RESULT_OK && data != null && data.hasExtra(
                "position"
            ) && data.hasExtra("userData")
        ) {
            // The returned UserData comes without a bitmap, because one was dropped before the
            // screen opened, so the picture is fetched again below.
            val userData = data.getParcelableExtra("userData") as UserData

            if (userData.profile_pic != null && userData.profile_pic!!.isNotEmpty()) {
                // This read blocks the main thread until the picture downloads. It depends on the
                // thread policy set in onCreate. A failed read leaves the user without a picture.
                try {
                    val url = URL(userData.profile_pic)
                    val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
                    connection.doInput = true; connection.connect()
                    val input: InputStream = connection.inputStream
                    userData.bitmap = input.use { BitmapFactory.decodeStream(it) }
                    connection.disconnect()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Markers are not redrawn here. The new entry is seen only by code that reads users,
            // while existing marker tags keep the old object.
            if (users != null)
                // The default of 0 is never used, because hasExtra was checked above. A position
                // outside the list makes set throw.
                users!!.set(data.getIntExtra("position", 0), userData)
        }
    }


    /**
     * Loads users around lat/lng. The header is "Bearer", a space, then the stored token.
     * loadingDialog is the dialog created in onConnected.
     */
    fun getUserListAPI(lat: Double, lng: Double, loadingDialog: Dialog?) {
        // Coordinates are sent as their decimal text, for example 12.5 becomes "12.5".
        val call = APIHandler.apiService.GetMapListApi(
            lat.toString(), lng.toString(),
            "Bearer " + Pref.getValue(
                this@MapActivity,
                Constants.PREF_TOKEN,
                ""
            )
        )
        call.enqueue(object : Callback<UserListResData?> {
            override fun onResponse(
                call: Call<UserListResData?>,
                response: Response<UserListResData?>
            ) {
                // The markers are rebuilt only for an HTTP success that has a body with
                // status_code 200 and a non-empty data list. An empty list only dismisses the
                // loading dialog and leaves the previous markers and users in place.
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body()!!.status_code != null && response.body()!!.status_code == 200) {
                        if (response.body()!!.data!!.size > 0) {
                            users = response.body()!!.data
                            for (i in users!!.indices) {
                                // Every picture is downloaded and decoded one after another before
                                // any marker is drawn, so the map fills only after the last
                                // download. A picture that can't be fetched or decoded leaves bitmap
                                // null, and the marker shows the name's letters.
                                if (users!![i].profile_pic != null && users!![i].profile_pic!!.isNotEmpty()) {
                                    try {
                                        val url = URL(users!![i].profile_pic)
                                        val connection: HttpURLConnection =
                                            url.openConnection() as HttpURLConnection
                                        connection.doInput = true; connection.connect()
                                        val input: InputStream = connection.inputStream
                                        users!![i].bitmap = input.use { BitmapFactory.decodeStream(it) }
                                        connection.disconnect()
                                        val baos = ByteArrayOutputStream()
                                        users!![i].bitmap?.compress(
                                            Bitmap.CompressFormat.JPEG,
                                            50,
                                            baos
                                        )
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // The old markers are removed before drawing, so each fetch replaces
                            // the map's contents rather than adding to them.
                            mMap?.clear()
                            renderMarker(loadingDialog)
                        } else {
                            loadingDialog!!.dismiss()
                        }
                    } else {
                        // When the body is not a 200 status but an error body exists, nothing is
                        // shown to the user.
                        if (response.errorBody() != null) {
                            Gson()
                        } else {
                            mDialog?.dismiss()
                            loadingDialog!!.dismiss()
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            Toast.makeText(
                                this@MapActivity,
                                "Something is wrong, please try again",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    // A 400 or 500 reply shows the message field of the server's JSON error body.
                    // Any other failing code only dismisses the loading dialog.
                    if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        loadingDialog!!.dismiss()
                        try {
                            var jObjError: JSONObject? = null
                            try {
                                jObjError = JSONObject(response.errorBody()!!.string())
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            Toast.makeText(
                                this@MapActivity,
                                jObjError!!.getString("message"), Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        loadingDialog!!.dismiss()
                        try {
                            var jObjError: JSONObject? = null
                            try {
                                jObjError = JSONObject(response.errorBody()!!.string())
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            Toast.makeText(
                                this@MapActivity,
                                jObjError!!.getString("message"), Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        loadingDialog!!.dismiss()
                    }
                }
            }

            // On a network or conversion failure, both dialogs are dismissed and the user sees no
            // message.
            override fun onFailure(call: Call<UserListResData?>, t: Throwable) {
                loadingDialog!!.dismiss()
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }


    /**
     * Builds markers like renderMarker, but it fetches each picture itself: it synchronously loads
     * Constants.IMAGE_URL followed by profile_pic through Ion, then shows it with Glide. When
     * there is no picture, it falls back to the name's first two letters. It dismisses mDialog
     * while it draws.
     */
    private fun renderMarkerTemp() {

        for (i in users!!.indices) {
            Log.v("User", "" + users!!.get(i).toString())
            if (users!!.get(i).latitude == null || users!!.get(i).longitude == null) {
                continue
            }
            val lat = users!![i].latitude!!.toDouble()
            val lng = users!![i].longitude!!.toDouble()
            val latLng = LatLng(lat, lng)

            val originalMarker = BitmapDescriptorFactory.fromResource(R.drawable.map)

            val inflater = getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            val customView: View = inflater.inflate(R.layout.item_custom_marker, null)

            var iv_item_marker_profile =
                customView.findViewById<CircleImageView>(R.id.iv_item_marker_profile)
            var tv_item_marker_name = customView.findViewById<UserTextView>(R.id.tv_item_marker_name)


            // This checks profile_pic for null only, so an empty string still takes the picture
            // branch.
            if (users!![i].profile_pic != null) {
                iv_item_marker_profile.visibility = View.VISIBLE
                tv_item_marker_name.visibility = View.GONE
                try {
                    val inputStream = Ion.with(this@MapActivity)
                        .load(Constants.IMAGE_URL + users!!.get(i).profile_pic)
                        .asBitmap().get()
                    Bitmap.createScaledBitmap(inputStream, 15, 15, false)
                    Glide.with(this@MapActivity).load(inputStream)
                        .apply(options1.circleCrop()).into(iv_item_marker_profile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (users!![i].name != null) {
                iv_item_marker_profile.visibility = View.GONE
                tv_item_marker_name.visibility = View.VISIBLE
                tv_item_marker_name.setText(users!![i].name?.take(2)?.toUpperCase())
            }

            val customMarker = BitmapDescriptorFactory.fromBitmap(Utils.loadBitmapFromView(customView))
            val markerOptions = MarkerOptions().position(latLng).icon(customMarker)
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            val marker: Marker = mMap!!.addMarker(markerOptions)
            marker.tag = users!!.get(i);
            if (i == users!!.size - 1) {
                break
            }
        }

    }

    /**
     * Draws one marker for each user whose latitude and longitude are both set; users missing
     * either get no marker. Each icon is the inflated item_custom_marker view turned into a bitmap
     * through Utils.loadBitmapFromView, so the view must be complete before that call.
     */
    fun renderMarker(loadingDialog: Dialog?) {
        for (i in users!!.indices) {
            Log.v("User", "" + users!!.get(i).toString())
            if (users!!.get(i).latitude == null || users!!.get(i).longitude == null) {
                continue
            }
            val lat = users!![i].latitude!!.toDouble()
            val lng = users!![i].longitude!!.toDouble()
            val latLng = LatLng(lat, lng)

            val originalMarker = BitmapDescriptorFactory.fromResource(R.drawable.map)

            val inflater = getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            val customView: View = inflater.inflate(R.layout.item_custom_marker, null)

            var iv_item_marker_profile =
                customView.findViewById<CircleImageView>(R.id.iv_item_marker_profile)
            var tv_item_marker_name = customView.findViewById<UserTextView>(R.id.tv_item_marker_name)


            // A downloaded bitmap wins over the name. Users with neither a bitmap nor a name get
            // the layout's default view, and they do not dismiss the loading dialog.
            if (users!![i].bitmap != null) {
                iv_item_marker_profile.visibility = View.VISIBLE
                tv_item_marker_name.visibility = View.GONE
                Log.d("bitmap", users!![i].bitmap.toString())
                try {
                    // This is called from the main thread, where runOnUiThread runs the action at
                    // once, so the picture is already set when the view is turned into an icon
                    // below.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            iv_item_marker_profile?.setImageBitmap(users!![i].bitmap)
                            loadingDialog!!.dismiss()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (users!![i].name != null) {
                iv_item_marker_profile.visibility = View.GONE
                tv_item_marker_name.visibility = View.VISIBLE
                // The name's first two characters are shown in capitals; for example, "art club"
                // shows AR. A one-letter name shows that letter.
                tv_item_marker_name.setText(users!![i].name?.take(2)?.toUpperCase())
                loadingDialog!!.dismiss()
            }

            val customMarker = BitmapDescriptorFactory.fromBitmap(Utils.loadBitmapFromView(customView))
            val markerOptions = MarkerOptions().position(latLng).icon(customMarker)
            val marker: Marker = mMap!!.addMarker(markerOptions)
            // The marker click listener in onMapReady reads this tag to find the user and its
            // index.
            marker.tag = users!!.get(i);
            if (i == users!!.size - 1) {
                break
            }
        }

    }

    /**
     * Sends a follow request for users[position] with the given flag. The body is built by
     * SendRequestList, and the Bearer token is read from Pref, with an empty default.
     */
    private fun sendRequestAPI(
        position: Int,
        flag: String, tv_markerdetail_option: UserTextView,
    ) {
        mDialog = Utils.fcreateDialog(this@MapActivity)

        val call = APIHandler.apiService.sendRequestApi(
            SendRequestList(
                "" + users?.get(position)?.id,
                flag
            ),
            "Bearer " + Pref.getValue(
                this@MapActivity,
                Constants.PREF_TOKEN,
                ""
            )
        )
        call.enqueue(object : Callback<FriendResData?> {
            override fun onResponse(
                call: Call<FriendResData?>,
                response: Response<FriendResData?>
            ) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                // On a 200 status, the user's connections become a one-item list holding the
                // returned FriendData. On the next tap, the dialog's choice depends on that item's
                // status: "pendding" or "accepted" leads to a cancel, and anything else leads to
                // another follow. The label switches to Cancel Request whatever the status is.
                if (response.body() != null && response.body()!!.status_code == 200) {
                    var list: ArrayList<FriendData> = ArrayList<FriendData>();
                    list.add(response.body()!!.data!!)
                    if (users != null) {
                        users!![position].connections = list
                    }
                    tv_markerdetail_option.setText("Cancel Request")
                    Toast.makeText(this@MapActivity, "Request sent successfully",
                        Toast.LENGTH_SHORT).show()


                } else {
                    // The error body is parsed as ArtResData to show its message. Malformed JSON,
                    // or a null message, falls back to the generic text.
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val body = response.errorBody()
                        val error = try {
                            gson.fromJson(body?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@MapActivity, "" + (error?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            this@MapActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<FriendResData?>?, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Builds the form fields for sendRequestAPI. The "" prefixes turn a null into the text "null",
     * so a missing receiver_id is sent as "null" rather than being left out.
     */
    private fun SendRequestList(
        receiver_id: String?,
        flag: String
    ): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap.put("receiver_id", "" + receiver_id)
        hashMap.put("flag", "" + flag)
        return hashMap
    }

    /**
     * Withdraws or unfollows by sending the given status for the id of the user's first
     * connection; MarkerDetailDialog passes "cancel" in both cases. With no connection, the id is
     * sent as "null".
     */
    private fun respondRequestAPI(
        position: Int,
        status: String,
        tv_markerdetail_option: UserTextView,
    ) {
        mDialog = Utils.fcreateDialog(this@MapActivity)

        val call = APIHandler.apiService.respondRequestApi(
            RespondRequestList(
                "" + users?.get(position)?.connections?.get(0)?.id,
                status
            ),
            "Bearer " + Pref.getValue(
                this@MapActivity,
                Constants.PREF_TOKEN,
                ""
            )
        )
        call.enqueue(object : Callback<FriendResData?> {
            override fun onResponse(
                call: Call<FriendResData?>,
                response: Response<FriendResData?>
            ) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                // On success, connections becomes an empty list, so the dialog's next tap on this
                // user sends a follow request again, matching the Follow label set here.
                if (response.body() != null && response.body()!!.status_code == 200) {
                    var list: ArrayList<FriendData> = ArrayList<FriendData>()
                    if (users != null) {
                        users!![position].connections = list
                    }
                    tv_markerdetail_option.setText("Follow")
                    Toast.makeText(this@MapActivity, "Request canceled successfully", Toast.LENGTH_SHORT).show()
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val body = response.errorBody()
                        val error = try {
                            gson.fromJson(body?.string(), ArtResData::class.java)
                        } catch (e: JsonSyntaxException) { null }
                        Toast.makeText(this@MapActivity, "" + (error?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            this@MapActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<FriendResData?>?, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Builds the form fields for respondRequestAPI with the same "" prefixing as SendRequestList,
     * so null values are sent as "null".
     */
    private fun RespondRequestList(
        requestId: String?,
        status: String
    ): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap.put("request_id", "" + requestId)
        hashMap.put("status", "" + status)
        return hashMap
    }

    /**
     * Downloads pictures off the main thread. The loading dialog is created before the work starts
     * and dismissed when it ends, and the result string is shown in a Toast.
     */
    inner class MyAsyncTask : AsyncTask<URL?, Int, String?>() {
        private var loadingDialog: Dialog? = null

        private var result = ""
        override fun onPreExecute() {
            super.onPreExecute()
            loadingDialog = Utils.fcreateDialog(this@MapActivity);
        }

        /**
         * Uses only urls[0]. It first checks with a GET using 8-second read and connect timeouts.
         * Only on HTTP 200 does it open urls[0] again for each user and decode that stream into
         * the user's bitmap, so every user gets the picture from the same address. Exceptions are
         * not caught here.
         */
        override fun doInBackground(vararg urls: URL?): String? {
            val u = urls[0]
            val connection = u!!.openConnection() as HttpURLConnection
            connection.readTimeout = 8000
            connection.connectTimeout = 8000
            connection.requestMethod = "GET"
            connection.connect()
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                for (i in users!!.indices) {
                    val url = urls[0]
                    val connection: HttpURLConnection = url!!.openConnection() as HttpURLConnection
                    connection.doInput = true; connection.connect()
                    val input: InputStream = connection.inputStream
                    users!![i].bitmap = BitmapFactory.decodeStream(input)
                    if (i == users!!.size - 1) {
                        break
                    }
                }
            }
            return result
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loadingDialog!!.dismiss()
            Toast.makeText(this@MapActivity, result, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Connecting leads to onConnected, or to onConnectionFailed; onStop disconnects only a client
     * that is connected.
     */
    override fun onStart() {
        super.onStart()
        mGoogleApiClient.connect()
    }

    override fun onStop() {
        super.onStop()
        if (mGoogleApiClient.isConnected) {
            mGoogleApiClient.disconnect()
        }
    }

    /**
     * The fused last location can be null when the device has no recent fix; then no users load
     * and the camera stays where it is.
     */
    override fun onConnected(bundle: Bundle?) {
        val fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this)
        fusedLocationProviderClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location?> {
            override fun onSuccess(location: Location?) {
                if (location == null) return
                latitude = location.latitude
                longitude = location.longitude

                // The loading dialog is created at once and handed to getUserListAPI, which
                // dismisses it on its result paths. The call runs two seconds later on this
                // thread's looper, and it is skipped if the activity is finishing by then.
                val dialog = Utils.fcreateDialog(this@MapActivity);
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        if (!isFinishing) {
                            getUserListAPI(location.latitude, location.longitude, dialog);
                        }
                    }
                }, 2000)

                // The camera zooms to level 13 on the fix. If the map is not ready yet, mMap!!
                // throws, the exception is printed, and the camera is not moved.
                try {
                    mMap!!.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                location.latitude,
                                location.longitude
                            ), 13f
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /** The network updates asked for in onMapReady end with the screen. */
    override fun onDestroy() {
        super.onDestroy()
        locationManager?.removeUpdates(locationListener)
    }

    /**
     * Connects again whatever the suspension cause i is.
     */
    override fun onConnectionSuspended(i: Int) {
        mGoogleApiClient.connect() // reconnect on suspended
    }

    /**
     * A failed connection is ignored, so no location is read and no users are loaded.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}
    /**
     * The class registers itself only as a GoogleApiClient callback and never for location
     * updates, so this override does nothing.
     */
    override fun onLocationChanged(location: Location) {

    }
}
