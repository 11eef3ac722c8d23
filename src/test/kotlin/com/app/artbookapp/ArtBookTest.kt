/*
 * Drives the art screens end to end against the server stub. Arts and follows are set up by direct
 * calls to the stub. The user then works the real activities, and each result is checked both on
 * screen and in the stub's stored arts, uploads and reports. The app's calls return on other
 * threads, so every check after a network call goes through waitUntil, most often through loaded,
 * which lays the home list out again on each round. Activities the app starts are launched by hand
 * from the recorded intent, and their results are passed back with back.
 */
package com.app.artbookapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.artbookapp.activities.AddEditArtActivity
import com.app.artbookapp.activities.ArtDetailActivity
import com.app.artbookapp.activities.MainActivity
import com.app.artbookapp.stubserver.StubServer
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

class ArtBookTest : AppTest() {

    /** What an artist does by hand on the server: adds an art; returns its id. */
    private fun addArt(token: String, title: String, category: String = "Painting", size: String = "30 x 40 cm") =
        api("add-art", token, "title" to title, "category" to category, "size" to size, "art_gallery" to "Tate",
            "material" to "Oil", "subject" to "Sea", "about" to "Calm").getAsJsonObject("data").get("id").asString

    /** The titles the home list shows, or the empty text when the list is hidden. */
    private fun shown(home: MainActivity): List<String> {
        val rv = home.findViewById<RecyclerView>(R.id.rv_art_book_list)
        // When the list is hidden, the empty-state text stands in for the titles, so one expected
        // string such as no_art_yet is compared the same way as a list of titles.
        if (rv.visibility != View.VISIBLE) return listOf(home.findViewById<TextView>(R.id.tv_arts_empty).text.toString())
        repeat(2) { // lays the rows out, then lets the row animations end
            // The tall fixed height lets every row of these short lists get a child view, so
            // childCount matches the number of items rather than what fits one screen.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 20000)
            // idleFor moves the main looper clock on by one second, which runs delayed posts such
            // as animation steps that a plain idle would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title_art).text.toString() }
    }

    private fun row(home: MainActivity, i: Int, id: Int): View {
        // shown lays the list out first so that row i exists as a child view before it is looked
        // up.
        shown(home)
        return home.findViewById<RecyclerView>(R.id.rv_art_book_list).getChildAt(i).findViewById(id)
    }


    /**
     * Robolectric removes the intent from its record, so the next call returns the activity
     * started after this one.
     */
    private fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity

    /** Hands [child]'s result to [parent] as the app gets it for [intent]. */
    private fun back(parent: Activity, intent: Intent, child: Activity) {
        // The child must have called finish; the result code and intent are read from what the
        // child set.
        assertTrue(child.isFinishing)
        // receiveResult matches the intent to the request the parent made, so the parent must have
        // started the child for a result.
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /**
     * Polls until the home list shows exactly these titles in this order, or the empty text when
     * one string is given; it fails after waitUntil's 15 seconds.
     */
    private fun loaded(home: MainActivity, vararg titles: String) = waitUntil { shown(home) == titles.toList() }

    @Test
    fun homeShowsOwnFollowedOrBothListsByRole() {
        // What each role is expected to see: Ann, role 2, sees her own art; Carl, role 3, sees the
        // art of those he follows; Bob, role 4, first sees followed art and can switch to his own.
        val ann = signUp("Ann", "ann@example.com", role = 2)
        addArt(ann, "Harbour")
        val bob = signUp("Bob", "bob@example.com", role = 4)
        addArt(bob, "Bob's own")
        follow(bob, ann)
        val carl = signUp("Carl", "carl@example.com", role = 3)
        follow(carl, ann)

        loaded(logIn("ann@example.com"), "Harbour")
        loaded(logIn("carl@example.com"), "Harbour")
        val home = logIn("bob@example.com")
        loaded(home, "Harbour")
        // Added after Bob's lists loaded; the last assertion expects only Harbour, so switching
        // back must not fetch the followed list again.
        addArt(ann, "Later")
        click(home, R.id.txt_home_header2)
        assertEquals(listOf("Bob's own"), shown(home))
        assertEquals(home.getString(R.string.my_art_book), text(home, R.id.txt_home_sec_header))
        click(home, R.id.txt_home_header2)
        assertEquals(listOf("Harbour"), shown(home))
    }

    @Test
    fun emptyListsShowTheirTexts() {
        signUp("Dee", "dee@example.com", role = 4)
        val home = logIn("dee@example.com")
        // A role 4 user who owns and follows nothing gets the followed list's empty text first and
        // the own list's empty text after one switch.
        loaded(home, home.getString(R.string.no_art_yet))
        click(home, R.id.txt_home_header2)
        assertEquals(listOf(home.getString(R.string.no_myart_yet)), shown(home))
        click(home, R.id.txt_home_header2)
        assertEquals(listOf(home.getString(R.string.no_art_yet)), shown(home))
    }

    @Test
    fun addArtChecksEachFieldThenUploadsAndHomeShowsIt() {
        signUp("Ann", "ann@example.com", role = 2)
        val home = logIn("ann@example.com")
        // A role 2 home opens on the user's own list, hence no_myart_yet.
        loaded(home, home.getString(R.string.no_myart_yet))
        click(home, R.id.iv_add_art)
        val addIntent = started(home)
        val add = launch(AddEditArtActivity::class.java, addIntent)
        val sizes = add.findViewById<Spinner>(R.id.sp_addart_painting)
        val categories = add.findViewById<Spinner>(R.id.sp_addart_category)
        // The spinner counts and both selections arrive only after the app's calls return, so all
        // of them are awaited.
        waitUntil { categories.count == 5 && add.selCategory != null && add.selPainting != null }
        assertEquals(4, sizes.count)

        val fields = listOf(R.id.edt_addart_name to R.string.enter_art_name, R.id.edt_addart_gallery to R.string.enter_art_gallery,
            R.id.edt_addart_subject to R.string.enter_art_subject, R.id.edt_addart_material to R.string.enter_art_material,
            R.id.edt_addart_about to R.string.enter_art_about)
        // Each round saves with one more field filled, and the first empty field gets its error,
        // so this list's order is the order in which the form checks its fields.
        for ((field, message) in fields) {
            click(add, R.id.iv_addart_edit)
            assertEquals(add.getString(message), add.findViewById<EditText>(field).error)
            type(add, field, "x")
        }
        // Index 1 and index 2 of the stub's lists are Drawing and 70 x 100 cm, as the assertion
        // after saving confirms.
        categories.setSelection(1)
        sizes.setSelection(2)
        type(add, R.id.edt_addart_name, "Harbour")
        click(add, R.id.iv_addart_edit)
        // Every field is valid but no picture is chosen, so the save stops at a toast and nothing
        // reaches the server.
        assertEquals(add.getString(R.string.select_art), ShadowToast.getTextOfLatestToast())
        assertTrue(StubServer.arts.isEmpty())

        pickImage(add)
        click(add, R.id.iv_addart_edit)
        // The add screen finishes once the save comes back.
        waitUntil { add.isFinishing }
        val art = StubServer.arts.single()
        assertEquals(listOf("Harbour", "Drawing", "70 x 100 cm"), listOf(art.title, art.category, art.size))
        // The picked JPEG reached the stub as a non-empty upload.
        assertTrue(StubServer.uploads.values.single().isNotEmpty())
        // Home is expected to show the new art only after the add screen's result is handed to it.
        back(home, addIntent, add)
        loaded(home, "Harbour")
    }

    @Test
    fun saveWithAnEmptySizeOrCategoryListAsksForOne() {
        signUp("Ann", "ann@example.com", role = 2)
        logIn("ann@example.com")
        // A successful answer with an empty data list, used to empty one spinner.
        val none = """{"status_code":200,"message":"None","data":[]}"""
        serverAnswers("painting-sizes", 200, none)
        val noSizes = launch(AddEditArtActivity::class.java)
        // With no sizes, only a category can be selected, so only selCategory is awaited.
        waitUntil { noSizes.selCategory != null }
        fillAndSave(noSizes)
        // All text fields are filled, so the empty size list is what stops the save.
        assertEquals(noSizes.getString(R.string.select_art_painting), ShadowToast.getTextOfLatestToast())

        // The empty painting-sizes answer still holds, so this screen gets neither list. It waits
        // only for the category adapter. The toast shows that categories are checked before sizes.
        serverAnswers("categories", 200, none)
        val neither = launch(AddEditArtActivity::class.java)
        waitUntil { neither.findViewById<Spinner>(R.id.sp_addart_category).adapter != null }
        fillAndSave(neither)
        assertEquals(neither.getString(R.string.select_art_category), ShadowToast.getTextOfLatestToast())
        // Neither refused save reached the server.
        assertTrue(StubServer.arts.isEmpty())
    }

    /**
     * Fills all five text fields with Meadow, which later tests look for as the saved title, and
     * taps save without touching the spinners or the picture.
     */
    private fun fillAndSave(add: AddEditArtActivity) {
        listOf(R.id.edt_addart_name, R.id.edt_addart_gallery, R.id.edt_addart_subject, R.id.edt_addart_material,
            R.id.edt_addart_about).forEach { type(add, it, "Meadow") }
        click(add, R.id.iv_addart_edit)
    }

    @Test
    fun saveRefusedWithoutAJsonBodyShowsTheGenericMessageAndStays() {
        signUp("Ann", "ann@example.com", role = 2)
        logIn("ann@example.com")
        // An empty body with status 500 leaves the app no JSON message to show.
        serverAnswers("add-art", 500, "")
        val add = launch(AddEditArtActivity::class.java)
        waitUntil { add.selCategory != null && add.selPainting != null }
        pickImage(add)
        fillAndSave(add)
        // With no JSON body, the app falls back to its own fixed text.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something is wrong, please try again" }
        // The form stays open so the save can be tried again.
        assertTrue(!add.isFinishing)
    }

    @Test
    fun homeListsRefusedWithoutAJsonBodyShowTheGenericMessage() {
        signUp("Ann", "ann@example.com", role = 2)
        signUp("Carl", "carl@example.com", role = 3)
        // Each list path gets a different non-JSON answer, one empty and one HTML.
        serverAnswers("arts", 500, "")
        serverAnswers("following-art", 502, "<html>Bad gateway</html>")
        for (email in listOf("ann@example.com", "carl@example.com")) {
            // Cleared each round so that the wait sees this login's toast, not the one from the
            // round before.
            ShadowToast.reset()
            val home = logIn(email)
            waitUntil { ShadowToast.getTextOfLatestToast() == "Something is wrong, please try again" }
            assertTrue(!home.isFinishing)
        }
    }

    /** Picks a JPEG for the art through the cropper. */
    private fun pickImage(add: AddEditArtActivity) {
        click(add, R.id.iv_addart_cover)
        // Tapping the cover starts the cropper; only its intent is checked, and the cropper itself
        // never runs.
        val crop = started(add)
        assertEquals(CropImageActivity::class.java.name, crop.component!!.className)
        val jpeg = File(add.cacheDir, "picked.jpg")
        // A real 64 by 48 JPEG is written to the cache so the app has a readable file to upload.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg)
        // Delivers the cropper's answer as if it had returned, under the extra key the cropper
        // library uses for the image URI.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra("CROP_IMAGE_EXTRA_URI", Uri.fromFile(jpeg)))
    }

    @Test
    fun roleFourAddingFromMyArtShowsTheOwnArtsUnderMyArt() {
        val ann = signUp("Ann", "ann@example.com", role = 2)
        addArt(ann, "Harbour")
        val bob = signUp("Bob", "bob@example.com", role = 4)
        follow(bob, ann)
        val home = logIn("bob@example.com")
        loaded(home, "Harbour")
        // Switches Bob to his own list before adding, so the add starts from the My Art view.
        click(home, R.id.txt_home_header2)
        click(home, R.id.iv_add_art)
        val addIntent = started(home)
        val add = launch(AddEditArtActivity::class.java, addIntent)
        waitUntil { add.selCategory != null && add.selPainting != null }
        pickImage(add)
        fillAndSave(add)
        waitUntil { add.isFinishing }
        // Added while Bob is on the add screen; the followed list checked at the end must include
        // it, so the return reloads both lists.
        addArt(ann, "Later")
        back(home, addIntent, add)
        waitUntil { !home.mDialog!!.isShowing } // both lists are back
        // Bob's only own art is the one saved through the form under fillAndSave's title, and the
        // own list stays selected after the return.
        loaded(home, "Meadow")
        assertEquals(home.getString(R.string.my_art_book), text(home, R.id.txt_home_sec_header))
        click(home, R.id.txt_home_header2)
        loaded(home, "Later", "Harbour")
    }

    /** Taps row [i] of the home list; returns the detail screen and the intent that opened it. */
    private fun open(home: MainActivity, i: Int): Pair<ArtDetailActivity, Intent> {
        // ll_main is the row's tap target; row lays the list out first so the child exists.
        row(home, i, R.id.ll_main).performClick()
        val intent = started(home)
        // The intent is returned too, so back can later hand the detail screen's result to home
        // for that same request.
        return launch(ArtDetailActivity::class.java, intent) to intent
    }

    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun tappingARowShowsTheArtWithEditAndDeleteOnlyForOwnArts() {
        val ann = signUp("Ann", "ann@example.com", role = 2)
        addArt(ann, "Harbour", "Sculpture", "50 x 70 cm")
        val carl = signUp("Carl", "carl@example.com", role = 3)
        follow(carl, ann)
        val mine = logIn("ann@example.com")
        loaded(mine, "Harbour")
        val (detail, _) = open(mine, 0)
        // The detail screen shows title, category, size, gallery, material, subject, about and the
        // owner's name, all taken from the art addArt sent.
        assertEquals(listOf("Harbour", "Sculpture", "50 x 70 cm", "Tate", "Oil", "Sea", "Calm", "Ann"),
            listOf(R.id.txt_artdetail_title, R.id.txt_artdetail_category, R.id.txt_artdetail_size, R.id.txt_artdetail_gallery,
                R.id.txt_artdetail_material, R.id.txt_artdetail_subject, R.id.txt_artdetail_about, R.id.txt_artdetail_username).map { text(detail, it) })
        assertTrue(visible(detail, R.id.txt_artdetail_edit) && visible(detail, R.id.txt_artdetail_delete))

        val theirs = logIn("carl@example.com")
        loaded(theirs, "Harbour")
        val (other, _) = open(theirs, 0)
        assertEquals("Ann", text(other, R.id.txt_artdetail_username))
        // The same art seen by a follower shows neither edit nor delete.
        assertTrue(!visible(other, R.id.txt_artdetail_edit) && !visible(other, R.id.txt_artdetail_delete))
    }

    @Test
    fun editOpensTheFilledFormAndTheChangeShowsOnDetailAndHome() {
        val ann = signUp("Ann", "ann@example.com", role = 2)
        addArt(ann, "Harbour", "Drawing", "70 x 100 cm")
        val home = logIn("ann@example.com")
        loaded(home, "Harbour")
        val (detail, detailIntent) = open(home, 0)
        click(detail, R.id.txt_artdetail_edit)
        val editIntent = started(detail)
        val edit = launch(AddEditArtActivity::class.java, editIntent)
        val categories = edit.findViewById<Spinner>(R.id.sp_addart_category)
        val sizes = edit.findViewById<Spinner>(R.id.sp_addart_painting)
        // The edit form must preselect the art's stored category and size, so the wait checks both
        // names, not just the counts.
        waitUntil { categories.count == 5 && edit.selCategory?.name == "Drawing" && edit.selPainting?.size == "70 x 100 cm" }
        assertEquals(listOf("Drawing", "70 x 100 cm"), listOf(categories.selectedItem.toString(), sizes.selectedItem.toString()))
        assertEquals(listOf("Harbour", "Tate", "Sea", "Oil", "Calm"), listOf(R.id.edt_addart_name, R.id.edt_addart_gallery,
            R.id.edt_addart_subject, R.id.edt_addart_material, R.id.edt_addart_about).map { text(edit, it) })

        type(edit, R.id.edt_addart_name, "Harbour at night")
        click(edit, R.id.iv_addart_edit)
        waitUntil { edit.isFinishing }
        // The edit changes the existing art in place, so there is still a single art.
        val art = StubServer.arts.single()
        assertEquals(listOf("Harbour at night", "Drawing", "70 x 100 cm"), listOf(art.title, art.category, art.size))
        // The detail screen takes the edited art from the edit screen's result, owner name
        // included.
        back(detail, editIntent, edit)
        assertEquals("Harbour at night", text(detail, R.id.txt_artdetail_title))
        assertEquals("Ann", text(detail, R.id.txt_artdetail_username))
        click(detail, R.id.txt_artdetail_back)
        // The detail screen's own result is what home is expected to reload on.
        back(home, detailIntent, detail)
        loaded(home, "Harbour at night")
    }

    private fun delete(home: MainActivity, i: Int) {
        val (detail, intent) = open(home, i)
        click(detail, R.id.txt_artdetail_delete)
        // Delete asks for confirmation first; tapping the positive button confirms it.
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { detail.isFinishing }
        back(home, intent, detail)
    }

    @Test
    fun deleteAfterConfirmingRemovesTheArtAndTheLastLeavesTheEmptyText() {
        val ann = signUp("Ann", "ann@example.com", role = 2)
        val first = addArt(ann, "Harbour")
        addArt(ann, "Meadow")
        val home = logIn("ann@example.com")
        // Newest first: Meadow was added after Harbour and leads the list.
        loaded(home, "Meadow", "Harbour")
        delete(home, 0)
        // Row 0 was Meadow, so only Harbour's id is left.
        assertEquals(listOf(first), StubServer.arts.map { it.id })
        assertEquals(listOf("Harbour"), shown(home))
        delete(home, 0)
        assertTrue(StubServer.arts.isEmpty())
        assertEquals(listOf(home.getString(R.string.no_myart_yet)), shown(home))
    }

    @Test
    fun reportSendsTheArtAndShowsTheServersMessage() {
        val ann = signUp("Ann", "ann@example.com", role = 2)
        val art = addArt(ann, "Harbour")
        val carl = signUp("Carl", "carl@example.com", role = 3)
        follow(carl, ann)
        val home = logIn("carl@example.com")
        loaded(home, "Harbour")
        // The row's report icon sends the report at once, with no dialog to confirm.
        row(home, 0, R.id.iv_art_book_report).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Art reported to admin" }
        // The stub records each report as the art id paired with the reporting user's id.
        assertEquals(listOf(art to userId(carl)), StubServer.reports)
    }

    /**
     * Each refused action must show the server's Art not found and leave its screen open. The
     * toast is reset first so an older one cannot pass the wait.
     */
    private fun refused(a: Activity, act: () -> Unit) {
        ShadowToast.reset()
        act()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Art not found" }
        assertTrue(!a.isFinishing)
    }

    @Test
    fun refusalsOfAGoneArtShowTheServersMessageAndStay() {
        val ann = signUp("Ann", "ann@example.com", role = 2)
        addArt(ann, "Harbour")
        val bob = signUp("Bob", "bob@example.com", role = 4)
        addArt(bob, "Bob's own")
        follow(bob, ann)
        val home = logIn("bob@example.com")
        loaded(home, "Harbour")
        // The report button is taken while the followed list shows Harbour, before the switch
        // replaces the rows.
        val report = row(home, 0, R.id.iv_art_book_report)
        click(home, R.id.txt_home_header2)
        // Row 0 of Bob's own list is Bob's own art, which he may edit and delete.
        val (detail, _) = open(home, 0)
        click(detail, R.id.txt_artdetail_edit)
        val edit = launch(AddEditArtActivity::class.java, started(detail))
        waitUntil { edit.selCategory != null && edit.selPainting != null }
        // All arts are removed from the stub only after the three screens are loaded, so each
        // action below refers to an art that is gone.
        StubServer.arts.clear()

        refused(home) { report.performClick() }
        refused(edit) { click(edit, R.id.iv_addart_edit) }
        refused(detail) {
            click(detail, R.id.txt_artdetail_delete)
            (org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog)
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertTrue(StubServer.reports.isEmpty())
    }
}
