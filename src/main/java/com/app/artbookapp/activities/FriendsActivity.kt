/*
 * Shows one of six people lists for the signed-in user, chosen by the "listType" intent extra:
 * users, following, followers, sent requests, received requests or blocked users. init picks the
 * mode and fills rv_friends, either from lists passed in the intent or from an API call, then sets
 * the empty text, title, add icon and request panel to match. In following and followers mode,
 * getRequestListAPI fills the request panel and keeps its results in sent or received. Tapping the
 * panel passes those lists to a new instance of this same activity. Screens started for a result
 * trigger CallGetProfileAPI when they return, which reloads following and followers and rebuilds
 * the list.
 */
package com.app.artbookapp.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.artbookapp.R
import com.app.artbookapp.adapter.BlockedUserListAdapter
import com.app.artbookapp.adapter.FriendListAdapter
import com.app.artbookapp.adapter.UserListAdapter
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.AuthData
import com.app.artbookapp.model.BlockedUserData
import com.app.artbookapp.model.FriendData
import com.app.artbookapp.model.FriendListResData
import com.app.artbookapp.model.UserData
import com.app.artbookapp.model.UserListResData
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

import kotlinx.android.synthetic.main.activity_friends.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * All list fields start as empty lists and are replaced as a whole by intent extras or API
 * responses. Adapters are built again on each load and are never updated in place.
 */
class FriendsActivity : AppCompatActivity() {
    /**
     * Stays empty when the intent has no "listType" extra. In that case init matches no mode, and
     * onBack neither sets a result nor finishes.
     */
    var listType: String = ""
    /**
     * Built once in init and used for both request-panel image loads, with the profile drawable
     * shown while loading and on error.
     */
    var options1: RequestOptions? = null
    var followers: ArrayList<FriendData>? = ArrayList()
    var following: ArrayList<FriendData>? = ArrayList()
    var users: ArrayList<UserData>? = ArrayList()
    /**
     * In received mode this comes from the intent. In followers mode it is replaced by the
     * request-list response and forwarded when the panel is tapped.
     */
    var received: ArrayList<FriendData>? = ArrayList()
    /**
     * In sent mode this comes from the intent. In following mode it is replaced by the
     * request-list response and forwarded when the panel is tapped.
     */
    var sent: ArrayList<FriendData>? = ArrayList()
    /**
     * Set while looping over the blocked-list response, so it ends up holding the blockedUsers of
     * the last entry in data.
     */
    var blocked: ArrayList<BlockedUserData>? = ArrayList()
    lateinit var userListAdapter: UserListAdapter
    lateinit var friendListAdapter: FriendListAdapter
    /**
     * Only getBlockedUserList and getUserListAPI create this, and both of their callbacks dismiss
     * it. The request-list and profile calls run without a dialog.
     */
    lateinit var mDialog: Dialog
    private lateinit var blockedUserListadapter: BlockedUserListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends)
        init()
    }

    /**
     * requestCode and resultCode are not checked. Any return from a screen started for a result
     * (add users, sent, received or profile) reloads the profile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CallGetProfileAPI()
    }

    /**
     * onBack sets RESULT_OK before the activity finishes, so the caller gets it and refreshes.
     */
    override fun onBackPressed() {
        onBack()
        super.onBackPressed()
    }

    /**
     * The glide options must be built before any branch that can start getRequestListAPI, because
     * its callbacks dereference options1 with !!.
     */
    fun init() {
        options1 = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        // Without extras, listType keeps its empty default. The later intent.extras!! calls only
        // run in modes that were themselves read from extras.
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("listType")) {
                listType = getIntent().getStringExtra("listType")!!
            }
        }
        // Users mode lists everyone from the server. It has no request panel and no add icon,
        // because it is the screen that the add icon opens.
        if (listType.equals("users", ignoreCase = true)) {
            getUserListAPI()
            ll_friend_request.visibility = View.GONE
            iv_friends_add.visibility = View.GONE
            tv_friends_title.text = "Users"
        } else if (listType.equals("following", ignoreCase = true)) {
            // Following mode uses the list passed by the caller with no fetch. The add icon stays
            // visible, and the request panel is filled from the "sent" request list.
            if (intent.extras!!.containsKey("following")) {
                following = intent.getParcelableArrayListExtra<FriendData>("following")
            }
            if (following!!.size > 0) {
                friendListAdapter =
                    FriendListAdapter(following!!, listType, this,
                        object : FriendListAdapter.OnUserClick {
                            override fun onUserClickListener(items: FriendData) {
                                openScreen(items)
                            }

                        })
                rv_friends.adapter = friendListAdapter
                tv_friends_empty.visibility = View.GONE
                rv_friends.visibility = View.VISIBLE
            } else {
                tv_friends_empty.visibility = View.VISIBLE
                rv_friends.visibility = View.GONE
            }
            iv_friends_add.visibility = View.VISIBLE
            tv_friends_title.text = "Following"
            // This runs whether or not the following list was empty, so the request panel can
            // appear even when the empty text is showing.
            getRequestListAPI("sent")
        } else if (listType.equals("followers", ignoreCase = true)) {
            // Followers mode works like following mode, but hides the add icon and fills the
            // request panel from the received requests.
            if (intent.extras!!.containsKey("followers")) {
                followers = intent.getParcelableArrayListExtra<FriendData>("followers")
            }
            if (followers!!.size > 0) {
                friendListAdapter =
                    FriendListAdapter(followers!!, listType, this,
                        object : FriendListAdapter.OnUserClick {
                            override fun onUserClickListener(items: FriendData) {
                                openScreen(items)
                            }
                        })
                rv_friends.adapter = friendListAdapter
                tv_friends_empty.visibility = View.GONE
                rv_friends.visibility = View.VISIBLE
            } else {
                tv_friends_empty.visibility = View.VISIBLE
                rv_friends.visibility = View.GONE
            }
            iv_friends_add.visibility = View.GONE
            tv_friends_title.text = "Followers"
            // getRequestListAPI only tests for "sent", so this flag value takes its received
            // branch and stores the result in received.
            getRequestListAPI("recevied")
        } else if (listType.equals("sent", ignoreCase = true)) {
            if (intent.extras!!.containsKey("sent")) {
                sent = intent.getParcelableArrayListExtra<FriendData>("sent")
            }
            // Unlike the other modes, sent mode creates and attaches the adapter even for an empty
            // list. Its item click does nothing.
            friendListAdapter =
                FriendListAdapter(sent!!, listType, this,
                    object : FriendListAdapter.OnUserClick {
                        override fun onUserClickListener(items: FriendData) {
                        }
                    })
            rv_friends.adapter = friendListAdapter
            if (sent!!.size > 0) {
                tv_friends_empty.visibility = View.GONE
                rv_friends.visibility = View.VISIBLE
            } else {
                tv_friends_empty.visibility = View.VISIBLE
                rv_friends.visibility = View.GONE
            }
            // The sent and received screens are leaves: they hide the request panel and add icon,
            // so they cannot open further lists.
            ll_friend_request.visibility = View.GONE
            iv_friends_add.visibility = View.GONE
            tv_friends_title.text = "Sent Requests"
        } else if (listType.equals("received", ignoreCase = true)) {
            // Received mode shows the requests passed in from the followers screen. Item clicks
            // are ignored here too.
            if (intent.extras!!.containsKey("received")) {
                received = intent.getParcelableArrayListExtra<FriendData>("received")
            }
            if (received!!.size > 0) {
                friendListAdapter =
                    FriendListAdapter(received!!, listType, this,
                        object : FriendListAdapter.OnUserClick {
                            override fun onUserClickListener(items: FriendData) {

                            }

                        })
                rv_friends.adapter = friendListAdapter
                tv_friends_empty.visibility = View.GONE
                rv_friends.visibility = View.VISIBLE
            } else {
                tv_friends_empty.visibility = View.VISIBLE
                rv_friends.visibility = View.GONE
            }
            ll_friend_request.visibility = View.GONE
            iv_friends_add.visibility = View.GONE
            tv_friends_title.text = "Received Requests"
        } else if (listType.equals("blocked", ignoreCase = true)) {
            ll_friend_request.visibility = View.GONE
            iv_friends_add.visibility = View.GONE
            tv_friends_title.text = "Blocked Users"
            getBlockedUserList()
        }
        // The back icon calls onBack directly, which sets the result and finishes without going
        // through onBackPressed.
        iv_friends_back.setOnClickListener { onBack() }
        // Opens this activity in users mode. The return lands in onActivityResult, which reloads
        // following and followers.
        iv_friends_add.setOnClickListener {
            val intent = Intent(this, FriendsActivity::class.java)
            intent.putExtra("listType", "users")
            startActivityForResult(intent, Constants.REQUEST_FOR_ADD_USERS)
        }
        // Forwards whatever sent or received holds right now. If the request-list call has not
        // answered yet, these are still the initial empty lists, and the child shows its empty
        // text.
        ll_friend_request.setOnClickListener {
            if (listType.equals("following", ignoreCase = true)) {
                val intent = Intent(this, FriendsActivity::class.java)
                intent.putExtra("listType", "sent")
                if (sent != null) {
                    intent.putParcelableArrayListExtra("sent", sent)
                }
                startActivityForResult(intent, Constants.REQUEST_FOR_SENT)
            } else if (listType.equals("followers", ignoreCase = true)) {
                val intent = Intent(this, FriendsActivity::class.java)
                intent.putExtra("listType", "received")
                if (received != null) {
                    intent.putParcelableArrayListExtra("received", received)
                }
                startActivityForResult(intent, Constants.REQUEST_FOR_RECEIVED)
            }
        }
    }

    /**
     * Loads blocked users for the blocked mode. The progress dialog is dismissed on every response
     * and on a network failure.
     */
    private fun getBlockedUserList() {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService
            .getBlockedUserListApi(
                "Bearer " + Pref.getValue(
                    this,
                    Constants.PREF_TOKEN,
                    ""
                )
            )
            .enqueue(object : Callback<UserListResData> {
                override fun onResponse(
                    call: Call<UserListResData>,
                    response: Response<UserListResData>
                ) {
                    mDialog.dismiss()
                    // A body with any status_code other than 200 goes to the error branch. With a
                    // successful HTTP reply, Retrofit leaves errorBody null, so the user sees the
                    // generic toast.
                    if (response.body() != null && response.body()?.status_code == 200) {
                        // When data is empty, the else branch shows "You have no blocked user" and
                        // leaves the previous adapter in place.
                        if (response.body()?.data!!.size > 0) {
                            tv_friends_empty.visibility = View.GONE
                            rv_friends.visibility = View.VISIBLE
                            users = response.body()!!.data
                            // Each pass overwrites blocked, and any entry with an empty
                            // blockedUsers list switches on the empty text. For example, with two
                            // entries holding 0 and 3 users, the empty text is shown and
                            // rv_friends is hidden, while the adapter gets the 3 users.
                            for (b in 0 until users!!.size) {
                                blocked = users!![b].blockedUsers
                                if (blocked!!.size == 0) {
                                    tv_friends_empty.visibility = View.VISIBLE
                                    rv_friends.visibility = View.GONE
                                    tv_friends_empty.text = "You have no blocked user"
                                }
                            }
                            // The adapter wraps the last entry's list. A click opens the profile
                            // screen without asking for a result, so returning does not reload
                            // this list.
                            blockedUserListadapter =
                                BlockedUserListAdapter(blocked!!, listType, this@FriendsActivity,
                                    object : BlockedUserListAdapter.OnBlockedUserClick {
                                        override fun onBlockedUserClickListener(items: BlockedUserData) {
                                            openDetailScreen(items)

                                        }

                                    })
                            rv_friends.adapter = blockedUserListadapter
                        } else {
                            tv_friends_empty.visibility = View.VISIBLE
                            rv_friends.visibility = View.GONE
                            tv_friends_empty.text = "You have no blocked user"
                        }
                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            // The error body is read as an ArtResData. Malformed JSON yields null,
                            // so the fallback text is shown instead of the app crashing.
                            val mError = try {
                                gson.fromJson(
                                    response.errorBody()?.string(),
                                    ArtResData::class.java
                                )
                            } catch (e: JsonSyntaxException) { null }
                            Toast.makeText(
                                this@FriendsActivity, "" + (mError?.message ?: "Something is wrong, please try again"),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@FriendsActivity,
                                "Something is wrong, please try again",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // A network failure only dismisses the dialog and logs the error. The list keeps
                // its earlier state and no message is shown.
                override fun onFailure(call: Call<UserListResData>, t: Throwable) {
                    mDialog.dismiss()
                    t.printStackTrace()
                }
            })
    }

    /**
     * Every known mode sets RESULT_OK and finishes. onBackPressed calls this before super, so a
     * known mode has already called finish by the time super runs.
     */
    fun onBack() {
        if (listType.equals("users", ignoreCase = true)) {
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("following", ignoreCase = true)) {
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("followers", ignoreCase = true)) {
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("sent", ignoreCase = true)) {
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("received", ignoreCase = true)) {
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("blocked", ignoreCase = true)) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Same request, dialog and error flow as getBlockedUserList, but the returned data is shown
     * directly with UserListAdapter.
     */
    private fun getUserListAPI() {
        mDialog = Utils.fcreateDialog(this)
        APIHandler.apiService
            .GetUserListApi(
                "Bearer " + Pref.getValue(
                    this,
                    Constants.PREF_TOKEN,
                    ""
                )
            )
            .enqueue(object : Callback<UserListResData> {
                override fun onResponse(
                    call: Call<UserListResData>,
                    response: Response<UserListResData>
                ) {
                    mDialog.dismiss()
                    if (response.body() != null && response.body()?.status_code == 200) {
                        if (response.body()?.data!!.size > 0) {
                            tv_friends_empty.visibility = View.GONE
                            rv_friends.visibility = View.VISIBLE
                            users = response.body()!!.data
                            // No click callback is passed here, so any item interaction in users
                            // mode is left to UserListAdapter itself.
                            userListAdapter =
                                UserListAdapter(users!!, listType, this@FriendsActivity)
                            rv_friends.adapter = userListAdapter
                        } else {
                            tv_friends_empty.visibility = View.VISIBLE
                            rv_friends.visibility = View.GONE
                            // This sets the empty text from code. The other modes leave whatever
                            // text the layout provides.
                            tv_friends_empty.text = "No users found yet"
                        }
                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            val mError = try {
                                gson.fromJson(
                                    response.errorBody()?.string(),
                                    ArtResData::class.java
                                )
                            } catch (e: JsonSyntaxException) { null }
                            Toast.makeText(
                                this@FriendsActivity, "" + (mError?.message ?: "Something is wrong, please try again"),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@FriendsActivity,
                                "Something is wrong, please try again",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<UserListResData>, t: Throwable) {
                    mDialog.dismiss()
                    t.printStackTrace()
                }
            })
    }

    /**
     * Fills the request panel with the count and the first requester's photo. The type decides
     * which field receives the data and which strings the panel shows.
     */
    fun getRequestListAPI(type: String) {
        APIHandler.apiService
            .GetRequestListApi(
                RequestList(type),
                "Bearer " + Pref.getValue(this, Constants.PREF_TOKEN, "")
            )
            .enqueue(object : Callback<FriendListResData> {
                override fun onResponse(
                    call: Call<FriendListResData>,
                    response: Response<FriendListResData>
                ) {
                    if (response.body() != null && response.body()?.status_code == 200) {
                        // An empty list hides the panel, and sent or received keep their previous
                        // contents because they are only replaced when data is non-empty.
                        if (response.body()!!.data.size > 0) {
                            // Only "sent" is matched here. Every other type is treated as
                            // received.
                            if (type.equals("sent", ignoreCase = true)) {
                                sent = response.body()!!.data

                                if (response.body()!!.data.size > 0) {
                                    ll_friend_request.visibility = View.VISIBLE
                                    // The count is simply the size of data. For example, three
                                    // pending sent requests show "3".
                                    tv_friend_request_count.text =
                                        "" + response.body()!!.data.size
                                    tv_friends_request_title.setText(R.string.follow_requests)
                                    tv_friends_request_desc.setText(R.string.cancel_requests)
                                    if (response.body()!!.data.size > 0) {
                                        // For sent requests, the thumbnail comes from the first
                                        // item's following_user. The load is skipped when that
                                        // user or its profile_pic is null.
                                        if (response.body()!!.data.get(0).following_user != null) {
                                            if (response.body()!!.data.get(0).following_user!!.profile_pic != null) {
                                                try {
                                                    // Glide errors are caught and logged, so a bad image
                                                    // load leaves the placeholder and does not stop the
                                                    // panel from showing.
                                                    Glide.with(this@FriendsActivity)
                                                        .load(
                                                            response.body()!!.data[0].following_user!!
                                                                .profile_pic.toString()
                                                        )
                                                        .apply(options1!!.circleCrop())
                                                        .into(iv_friend_request_profile!!)
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    ll_friend_request.visibility = View.GONE
                                }
                            } else {
                                // For received requests, the thumbnail comes from the first item's
                                // follower_user instead.
                                received = response.body()!!.data

                                if (response.body()!!.data.size > 0) {
                                    ll_friend_request.visibility = View.VISIBLE
                                    tv_friend_request_count.text =
                                        "" + response.body()!!.data.size
                                    tv_friends_request_title.setText(R.string.follow_request)
                                    tv_friends_request_desc.setText(R.string.approve_or_ignore_requests)
                                    if (response.body()!!.data.size > 0) {
                                        if (response.body()!!.data.get(0).follower_user != null) {
                                            if (response.body()!!.data.get(0).follower_user!!.profile_pic != null) {
                                                try {
                                                    Glide.with(this@FriendsActivity)
                                                        .load(
                                                            response.body()!!.data.get(0).follower_user!!
                                                                .profile_pic.toString()
                                                        )
                                                        .apply(options1!!.circleCrop())
                                                        .into(iv_friend_request_profile!!)
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    ll_friend_request.visibility = View.GONE
                                }
                            }
                        } else {
                            // Reached when the call succeeded but returned no requests of this
                            // type.
                            ll_friend_request.visibility = View.GONE
                        }
                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            val mError = try {
                                gson.fromJson(
                                    response.errorBody()?.string(),
                                    ArtResData::class.java
                                )
                            } catch (e: JsonSyntaxException) { null }
                            Toast.makeText(
                                this@FriendsActivity, "" + (mError?.message ?: "Something is wrong, please try again"),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@FriendsActivity,
                                "Something is wrong, please try again",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // On a network failure the panel keeps its previous visibility and text.
                override fun onFailure(call: Call<FriendListResData>, t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    /**
     * Builds the request body for getRequestListAPI. For example, RequestList("sent") gives
     * {flag=sent}.
     */
    private fun RequestList(type: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["flag"] = type
        return map
    }

    /**
     * Runs after a child screen returns. It fetches the profile and takes fresh following and
     * followers lists from it, since the lists first passed in through the intent may now be out
     * of date.
     */
    private fun CallGetProfileAPI() {
        APIHandler.apiService
            .GetProfile("Bearer " + Pref.getValue(this, Constants.PREF_TOKEN, ""))
            .enqueue(object : Callback<AuthData> {
                override fun onFailure(call: Call<AuthData>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<AuthData>,
                    response: Response<AuthData>
                ) {
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        val userProfile = response.body()!!.data
                        // Both fields are replaced in every mode, but only following and followers
                        // mode redraw from them. The other modes keep their current list.
                        following = userProfile.following
                        followers = userProfile.follower
                        if (listType.equals("following", ignoreCase = true)) {
                            // A null list is checked here, unlike in init, because the profile may
                            // carry no following list.
                            if (following != null && following!!.size > 0) {
                                friendListAdapter =
                                    FriendListAdapter(following!!, listType, this@FriendsActivity,
                                        object : FriendListAdapter.OnUserClick {
                                            override fun onUserClickListener(items: FriendData) {
                                                openScreen(items)
                                            }
                                        })
                                rv_friends.adapter = friendListAdapter
                                tv_friends_empty.visibility = View.GONE
                                rv_friends.visibility = View.VISIBLE
                                // The sent requests are fetched again in both branches, so the
                                // panel count reflects any requests made or cancelled on the child
                                // screen.
                                getRequestListAPI("sent")
                            } else {
                                tv_friends_empty.visibility = View.VISIBLE
                                rv_friends.visibility = View.GONE
                                getRequestListAPI("sent")
                            }
                        } else if (listType.equals("followers", ignoreCase = true)) {
                            if (followers != null && followers!!.size > 0) {
                                friendListAdapter =
                                    FriendListAdapter(followers!!, listType, this@FriendsActivity,
                                        object : FriendListAdapter.OnUserClick {
                                            override fun onUserClickListener(items: FriendData) {
                                                openScreen(items)
                                            }
                                        })
                                rv_friends.adapter = friendListAdapter
                                tv_friends_empty.visibility = View.GONE
                                rv_friends.visibility = View.VISIBLE
                            } else {
                                tv_friends_empty.visibility = View.VISIBLE
                                rv_friends.visibility = View.GONE
                            }
                            // Placed after the if/else, so the received requests are refreshed
                            // whether or not there are followers.
                            getRequestListAPI("recevied")
                        }
                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            val mError = try {
                                // The profile error body is parsed as AuthData, and only its
                                // message is used.
                                gson.fromJson(
                                    response.errorBody()?.string(),
                                    AuthData::class.java
                                )
                            } catch (e: JsonSyntaxException) { null }
                            Toast.makeText(
                                this@FriendsActivity, "" + (mError?.message ?: "Something is wrong, please try again"),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@FriendsActivity,
                                "Something is wrong, please try again",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

    /**
     * Started with startActivity rather than for a result, so returning from a blocked user's
     * profile does not reload the blocked list.
     */
    fun openDetailScreen(blockedUserData: BlockedUserData) {
        val intent = Intent(this, ProfileForBlockedFollowFollowersActivity::class.java)
        intent.putExtra("blockedUserData", blockedUserData)
        intent.putExtra("from", "blockedUserData")
        startActivity(intent)
    }

    /**
     * Passes listType along with the friend, and starts for a result so that returning reloads
     * following and followers through onActivityResult.
     */
    fun openScreen(data: FriendData) {
        val intent = Intent(this, ProfileForBlockedFollowFollowersActivity::class.java)
        intent.putExtra("FriendData", data)
        intent.putExtra("from", "FriendData")
        intent.putExtra("listType", listType)
        startActivityForResult(intent, Constants.REQUEST_FOR_PROFILE)
    }
}
