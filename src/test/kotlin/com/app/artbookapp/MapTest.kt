/*
 * Opens the map from the home screen and checks the markers, the marker dialog and the round trip
 * to a user's profile. askForMap answers Dexter's coarse-location request. openMap fakes a network
 * fix, makes sure permission is granted, and builds MapActivity from the intent home started. It
 * keeps that activity's controller in a field, then waits for the map, for the delayed user list
 * and for the expected marker count. The tests then tap markers, follow or cancel through the
 * dialog or the profile, and hand results back to the map. The last test checks that the loading
 * dialog closes on empty or refused lists and that destroying the map removes its location
 * listener.
 */
package com.app.artbookapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.app.artbookapp.activities.MainActivity
import com.app.artbookapp.activities.MapActivity
import com.app.artbookapp.activities.MyProfileActivity
import com.app.artbookapp.model.UserData
import com.app.artbookapp.stubserver.StubServer
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Base64

class MapTest : AppTest() {

    /** Taps the map icon and answers Dexter's location prompt; returns what the home screen started next, if anything. */
    private fun askForMap(home: MainActivity, grant: Boolean): Intent? {
        click(home, R.id.iv_map)
        // The click goes through Dexter, so the test waits for DexterActivity to be queued before
        // taking it with next.
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val dexter = next(home, DexterActivity::class.java)
        val ask = shadowOf(dexter).lastRequestedPermission
        // Only coarse location may be requested; a wider request fails here.
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), ask.requestedPermissions.toList())
        // Clearing the queue means the peek at the end sees only what home starts after the
        // answer, and not the permission prompt.
        shadowOf(home).clearNextStartedActivities() // the system's prompt
        // Granting in the shadow application too makes later checkSelfPermission calls agree.
        // After a denial nothing is granted, so a later openMap goes through this prompt again.
        if (grant) shadowOf(home.application).grantPermissions(*ask.requestedPermissions)
        dexter.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        // Idling runs what the permission callback posted. On denial nothing is started, so the
        // result is null.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(home).peekNextStartedActivity()
    }

    /**
     * Holds the controller of the most recent openMap so a test can drive that map's lifecycle;
     * each openMap call replaces it.
     */
    private lateinit var controller: ActivityController<MapActivity>

    /** Opens the map with the device at lat/lng (if any) and waits for [markers] markers. */
    private fun openMap(home: MainActivity, lat: Double?, lng: Double, markers: Int): MapActivity {
        val lm = home.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // With lat null no fix is stored and lng is ignored, which is how the no-location case is
        // set up.
        if (lat != null) shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).also {
            it.latitude = lat; it.longitude = lng; it.time = System.currentTimeMillis()
        })
        // Only the first open in a test shows the prompt; once granted, later opens just click the
        // icon.
        if (home.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) askForMap(home, grant = true)
        else click(home, R.id.iv_map)
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(MapActivity::class.java.name, intent.component!!.className)
        // setup takes the activity through create, start and resume, as a real launch of that
        // intent would.
        controller = Robolectric.buildActivity(MapActivity::class.java, intent).setup()
        val map = controller.get()
        // mMap starts out null, and markers can only be counted once it is set.
        waitUntil { map.mMap != null }
        // The list is asked for 2 s after the location fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The count includes only users the map placed, so it fails if the wrong number of users
        // had coordinates.
        waitUntil { map.mMap!!.markers.size == markers }
        return map
    }

    private fun tap(map: MapActivity, name: String): View {
        // Each marker's tag holds its UserData. first throws if no marker carries that name, and
        // clicking opens markerDialog.
        map.mMap!!.clickMarker(map.mMap!!.markers.first { (it.tag as UserData).name == name })
        val dialog = map.markerDialog!!
        assertEquals(true, dialog.isShowing)
        // The returned row is the part of the dialog that opens the user's profile when clicked.
        return dialog.findViewById(R.id.ll_markerdetail_main)
    }

    /**
     * This label moves between Follow, Cancel Request and Following as the connection changes.
     */
    private fun option(map: MapActivity) = map.markerDialog!!.findViewById<TextView>(R.id.tv_markerdetail_option)

    @Test
    fun mapShowsNearbyUsersAndFollowsFromAMarker() {
        // Maria, who logs in, and Dora have no coordinates, so only Bob and Carl get markers, in
        // sign-up order.
        val maria = userId(signUp("Maria", "maria@example.com", role = 3))
        val bob = userId(signUp("Bob", "bob@example.com", lat = "48.86", lng = "2.34"))
        signUp("Carl", "carl@example.com", lat = "48.80", lng = "2.30")
        signUp("Dora", "dora@example.com")
        val map = openMap(logIn("maria@example.com"), 48.85, 2.35, markers = 2)
        assertEquals(listOf("Bob", "Carl"), map.mMap!!.markers.map { (it.tag as UserData).name })
        assertEquals(48.86, map.mMap!!.markers[0].position.latitude, 1e-9)
        // The camera is centered on the device fix at 48.85, not on any user.
        assertEquals(48.85, map.mMap!!.cameraPosition!!.target.latitude, 1e-9)

        val row = tap(map, "Bob")
        assertEquals("Bob", map.markerDialog!!.findViewById<TextView>(R.id.tv_markerdetail_name).text.toString())
        assertEquals("bob@example.com", map.markerDialog!!.findViewById<TextView>(R.id.tv_markerdetail_email).text.toString())
        assertEquals("Follow", option(map).text.toString())
        option(map).performClick()
        // A follow creates a pending request, so the label becomes Cancel Request once the reply
        // arrives, and the stub records one connection from Maria to Bob.
        waitUntil { option(map).text.toString() == "Cancel Request" }
        assertEquals(listOf(maria to bob), StubServer.connections.map { it.senderId to it.receiverId })

        row.performClick()
        // peek leaves the intent queued, so next can still take it to build the profile.
        val started = shadowOf(map).peekNextStartedActivity()
        val profile = next(map, MyProfileActivity::class.java)
        assertEquals("other", started.getStringExtra("from"))
        assertEquals("Bob", profile.findViewById<TextView>(R.id.txt_profile_name).text.toString())
        assertEquals("Cancel Request", profile.findViewById<TextView>(R.id.tv_profile_follow).text.toString())
        click(profile, R.id.tv_profile_follow)
        waitUntil { profile.findViewById<TextView>(R.id.tv_profile_follow).text.toString() == "Follow" }
        // Cancelling from the profile deletes the pending request on the server.
        assertEquals(0, StubServer.connections.size)
        click(profile, R.id.iv_profile_back)
        // The profile's result is handed back by hand, and the map then replaces its first user,
        // Bob, with the returned data whose connections are now empty.
        shadowOf(map).receiveResult(started, shadowOf(profile).resultCode, shadowOf(profile).resultIntent)
        assertEquals(bob, map.users!![0].id)
        assertEquals(0, map.users!![0].connections!!.size)
    }

    @Test
    fun markerLabelsFollowTheConnectionAndPicturesAreLoaded() {
        val me = signUp("Maria", "maria@example.com", role = 3)
        val bob = signUp("Bob", "bob@example.com", lat = "48.86", lng = "2.34")
        val carl = signUp("Carl", "carl@example.com", lat = "48.80", lng = "2.30")
        val dora = userId(signUp("Dora", "dora@example.com", lat = "48.90", lng = "2.40"))
        // Bob's request stays pending and Carl's is accepted through respond, giving the labels
        // Cancel Request and Following checked below.
        follow(me, bob, accept = false)
        val request = api("send", me, "flag" to "follow", "receiver_id" to userId(carl)).getAsJsonObject("data").get("id").asString
        api("respond", carl, "request_id" to request, "status" to "accepted")
        // The constant's bytes are stored as an upload that the stub serves, and Dora's picture
        // URL points at them.
        StubServer.uploads["dora.png"] = Base64.getDecoder().decode(PNG)
        StubServer.users.getValue(dora).profilePic = "http://127.0.0.1:${StubServer.port}/uploads/dora.png"
        // A picture that is gone.
        val eve = userId(signUp("Eve", "eve@example.com", lat = "48.95", lng = "2.45"))
        // No upload exists under this name, so Eve's picture request fails.
        StubServer.users.getValue(eve).profilePic = "http://127.0.0.1:${StubServer.port}/uploads/gone.png"
        val map = openMap(logIn("maria@example.com"), 48.85, 2.35, markers = 4)
        // Only Dora's picture loads into a bitmap; Bob and Carl have none, and Eve's failed.
        assertEquals(mapOf("Bob" to false, "Carl" to false, "Dora" to true, "Eve" to false), map.users!!.associate { it.name to (it.bitmap != null) })
        tap(map, "Eve").performClick()
        val started = shadowOf(map).nextStartedActivity
        val position = started.getIntExtra("position", -1)
        // The result carries the same position and the unchanged UserData, so the map's entry at
        // that index must still be Eve.
        shadowOf(map).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("position", position)
            .putExtra("userData", started.getParcelableExtra<UserData>("userData")))
        assertEquals("Eve", map.users!![position].name)

        tap(map, "Bob")
        assertEquals("Cancel Request", option(map).text.toString())
        option(map).performClick()
        waitUntil { option(map).text.toString() == "Follow" }
        tap(map, "Carl")
        assertEquals("Following", option(map).text.toString())
        option(map).performClick()
        waitUntil { option(map).text.toString() == "Follow" }
        // Cancelling the pending request and unfollowing the accepted one each remove a
        // connection, leaving none.
        assertEquals(0, StubServer.connections.size)
        tap(map, "Dora")
        // Dora never had a connection, so her label is Follow.
        assertEquals("Follow", option(map).text.toString())
    }

    @Test
    fun deniedPermissionOpensNoMapAndNoLocationShowsNoUsers() {
        signUp("Maria", "maria@example.com", role = 3)
        signUp("Bob", "bob@example.com", lat = "48.86", lng = "2.34")
        val home = logIn("maria@example.com")
        // A denied prompt starts nothing, so home opens no map.
        assertNull(askForMap(home, grant = false))
        // This open grants permission but stores no fix, so no list is asked for: users stays
        // empty but not null, and latitude stays null.
        val map = openMap(home, null, 0.0, markers = 0)
        assertEquals(0, map.users!!.size)
        assertNull(map.latitude)
    }

    @Test
    fun theLoadingDialogClosesForAnEmptyOrRefusedListAndClosingStopsUpdates() {
        signUp("Maria", "maria@example.com", role = 3)
        val home = logIn("maria@example.com")
        openMap(home, 48.85, 2.35, markers = 0)
        // Only Maria exists, so the list is empty and the loading dialog must still close.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        val lm = home.getSystemService(LocationManager::class.java)
        // One listener is registered while the map is open, and destroying the activity must
        // remove it.
        assertEquals(1, shadowOf(lm).locationUpdateListeners.size)
        controller.pause().stop().destroy()
        assertEquals(0, shadowOf(lm).locationUpdateListeners.size)

        // An HTTP 200 whose body reports status 401 shows the generic toast, not the body's
        // message.
        serverAnswers("users", 200, """{"status_code":401,"message":"Unauthenticated"}""")
        openMap(home, 48.85, 2.35, markers = 0)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something is wrong, please try again" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // An HTTP 500 shows the server's message.
        serverAnswers("users", 500, """{"status_code":500,"message":"Server error"}""")
        openMap(home, 48.85, 2.35, markers = 0)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Server error" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // An HTTP 401 is only required to close the loading dialog; no toast is checked.
        serverAnswers("users", 401, """{"status_code":401,"message":"Unauthenticated"}""")
        openMap(home, 48.85, 2.35, markers = 0)
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }

    /**
     * Base64 text decoded into the bytes of Dora's uploaded picture.
     */
    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
