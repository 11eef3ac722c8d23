/*
 * Fetches the notification list from the server and lets it be cleared in one step. onCreate calls
 * init, which requests the list when the device is online and wires the delete and back icons.
 * getNotificationAPI and deleteAllNotificationAPI each send an asynchronous request with the
 * stored token as a Bearer header, keep a progress dialog in mDialog, and dismiss it in both
 * callbacks. A successful delete-all triggers a fresh fetch, so the screen redraws from the
 * server's list. Leaving by the back icon or system back sets RESULT_OK before finishing.
 */
package com.app.artbookapp.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.app.artbookapp.R
import com.app.artbookapp.adapter.NotificationAdapter
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.NotificationFirData
import com.app.artbookapp.model.NotificationListResData
import com.app.artbookapp.model.NotificationResData
import com.app.artbookapp.utils.Constants.Companion.PREF_TOKEN
import com.app.artbookapp.utils.Pref
import com.app.mia.utils.Utils.Companion.fcreateDialog
import com.app.mia.utils.Utils.Companion.isNetworkConnected
import com.app.mia.webservices.APIHandler
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import kotlinx.android.synthetic.main.activity_notification.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationActivity : AppCompatActivity() {

    /**
     * Holds the list from the latest successful non-empty fetch; each such fetch replaces it
     * rather than merging into it.
     */
    var notificationFirData: ArrayList<NotificationFirData>? = ArrayList()
    /**
     * Assigned only when a fetch returns at least one item, so reading it before then throws.
     */
    lateinit var notificationAdapter : NotificationAdapter
    /**
     * Progress dialog of the most recent request; each request overwrites it, and the callbacks
     * dismiss whatever it refers to when they run.
     */
    var mDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        init()
    }

    override fun onBackPressed() {
        // The system back button goes through onBack so the caller gets RESULT_OK on either exit
        // path.
        onBack()
        super.onBackPressed()
    }

    fun init(){
        // Offline, nothing is requested and no message is shown, so the list and empty text keep
        // their layout defaults.
        if (isNetworkConnected(this)){
            getNotificationAPI()
        }
        // Asks for confirmation first; only Yes, and only with a connection, sends the delete
        // request, while No just closes the dialog.
        iv_notifications_delete .setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AlertButtonStyle)
            builder.setTitle(getString(R.string.delete_notifications))
            builder.setMessage(getString(R.string.delete_notification_alert))
            builder.setPositiveButton(getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, which ->
                    if (isNetworkConnected(this)) {
                        deleteAllNotificationAPI()
                    }
                })
            builder.setNegativeButton(getString(R.string.no),
                DialogInterface.OnClickListener { dialog, which ->
                })
            // Failures while building or showing the dialog are printed and swallowed, so a tap
            // cannot crash the screen.
            try {
                val alertDialog: AlertDialog = builder.create()
                if (!alertDialog.isShowing) alertDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        iv_notifications_back .setOnClickListener {
            onBack()
        }
    }

    fun onBack() {
        // RESULT_OK is set whether or not anything was deleted.
        setResult(RESULT_OK)
        finish()
    }

    private fun getNotificationAPI() {
        // The dialog is stored before the call so either callback can close it.
        mDialog = fcreateDialog(this)
        APIHandler.apiService.GetNotificationListApi("Bearer " + Pref.getValue(this, PREF_TOKEN, ""))
            .enqueue(object : Callback<NotificationListResData> {
                override fun onResponse(call: Call<NotificationListResData>, response: Response<NotificationListResData>) {
                    // Dismissed first on every response, before any status check.
                    if (mDialog != null && mDialog?.isShowing == true) {
                        mDialog?.dismiss()
                    }
                    if (response.body() != null) {
                        if (response.body()!!.status_code == 200) {
                            // A non-empty list shows the RecyclerView and binds a new adapter over
                            // the received items.
                            if(response.body()!!.data.size>0) {
                                tv_notifications_empty.visibility = View.GONE
                                rv_notifications.visibility = View.VISIBLE
                                notificationFirData = response.body()!!.data
                                notificationAdapter = NotificationAdapter(notificationFirData!!,
                                    this@NotificationActivity)
                                rv_notifications.adapter = notificationAdapter
                            }
                            else{
                                // An empty list shows the empty text and hides the delete icon,
                                // since there is nothing left to clear.
                                tv_notifications_empty.visibility = View.VISIBLE
                                rv_notifications.visibility = View.GONE
                                iv_notifications_delete.visibility = View.GONE
                            }
                            if (response.body()!!.data.size==0){
                                tv_notifications_empty.visibility = View.VISIBLE
                                rv_notifications.visibility = View.GONE
                                iv_notifications_delete.visibility = View.GONE
                            }
                        } else {
                            // A body whose status_code is not 200 reports the parsed error body's
                            // message if there is one, otherwise the body's own message, otherwise
                            // a generic text.
                            if (response.errorBody() != null) {
                                val gson = Gson()
                                // Error JSON that Gson cannot parse becomes null, so the toast
                                // falls back to the generic text instead of throwing.
                                val message: ArtResData? = try {
                                    gson.fromJson<ArtResData>(response.errorBody()!!.string(), ArtResData::class.java)
                                } catch (e: JsonSyntaxException) { null }
                                Toast.makeText(this@NotificationActivity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                Toast.makeText(this@NotificationActivity, "" + (response.body()!!.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // Retrofit leaves the body null for non-2xx HTTP codes and puts the
                        // payload in errorBody, which is parsed the same way.
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            val message: ArtResData? = try {
                                gson.fromJson<ArtResData>(response.errorBody()!!.string(), ArtResData::class.java)
                            } catch (e: JsonSyntaxException) { null }
                            Toast.makeText(this@NotificationActivity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(this@NotificationActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                        }
                    }

                }

                // Network or conversion failures are only logged; no toast is shown and the screen
                // keeps its previous state.
                override fun onFailure(call: Call<NotificationListResData>, t: Throwable) {
                    if (mDialog != null && mDialog?.isShowing == true) {
                        mDialog?.dismiss()
                    }
                    t.printStackTrace()
                }
            })
    }

    internal fun deleteAllNotificationAPI() {
        mDialog = fcreateDialog(this)
        APIHandler.apiService.DeleteAllNotificationApi("Bearer " + Pref.getValue(this, PREF_TOKEN, ""))
            .enqueue(object : Callback<NotificationResData> {
                override fun onResponse(call: Call<NotificationResData>, response: Response<NotificationResData>) {
                    if (mDialog != null && mDialog?.isShowing == true) {
                        mDialog?.dismiss()
                    }
                    // A null body only closes the dialog; nothing is shown.
                    if (response.body() != null) {
                        // On 200 the server's message is shown and the list is fetched again,
                        // which with an empty result shows the empty text and hides the delete
                        // icon.
                        if (response.body()!!.status_code == 200) {
                            Toast.makeText(
                                this@NotificationActivity,
                                response.body()!!.message,
                                Toast.LENGTH_SHORT
                            ).show()
                            getNotificationAPI()
                        } else {
                            Toast.makeText(
                                this@NotificationActivity,
                                response.body()!!.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Failures are only logged, so the list on screen stays as it was.
                override fun onFailure(call: Call<NotificationResData>, t: Throwable) {
                    if (mDialog != null && mDialog?.isShowing == true) {
                        mDialog?.dismiss()
                    }
                    t.printStackTrace()
                }
            })
    }

}
