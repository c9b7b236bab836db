/*
 * Walks the menu-management screens, from the app's start through the Restaurant tab, and checks
 * what each writes to Firestore and Storage. The screens map keeps an ActivityController for every
 * screen opened, so open, openFor and back can pause, stop, restart, resume and destroy screens in
 * the order Android uses, and deliver results with receiveResult. A screen must be built with open
 * or openFor before back is called for it, since back looks up its controller. RecyclerView
 * helpers read rows by adapter position and need those rows bound. Firestore and Storage reads
 * poll until their task is complete.
 */
package com.calnevan.restaurant.user.menu

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnevan.restaurant.AppStart
import com.calnevan.restaurant.AppStart.idle
import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.api.AppSession
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.yanzhenjie.recyclerview.SwipeMenuView
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The menu jobs (issue 10), each from the app's start through its own screens, on the seed data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MenuJobsTest {

    // region helpers

    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The screens this test has running, to move them through their lifecycle as Android does. */
    private val screens = mutableMapOf<Activity, ActivityController<out Activity>>()

    /** Restaurant tab, menu button: the menu screen MainActivity starts. */
    private fun openMenu(): MenuActivity {
        // MainActivity's controller is recorded so later screens can pause and stop it.
        val main = AppStart.launch().also { screens[it.get()] = it }.get()
        AppStart.signIn(main)
        // Selecting the Restaurant tab makes its menu button available.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_restaurant
        idle()
        main.findViewById<View>(R.id.menu_button).performClick()
        // The tab starts the menu with a plain startActivity, so the plain started-activity queue
        // is read.
        return open(shadowOf(main).nextStartedActivity, main)
    }

    /** Builds the screen [caller] started with [intent]; the caller goes to the background. */
    private inline fun <reified T : Activity> open(intent: Intent, caller: Activity): T {
        // Fails if the caller started some other screen than the one the test expects.
        assertEquals(T::class.java.name, intent.component!!.className)
        // The caller is paused before the new screen is created and resumed, and stopped only
        // afterwards, as Android does.
        screens[caller]?.pause()
        val screen = Robolectric.buildActivity(T::class.java, intent).setup()
        screens[caller]?.stop()
        // Recorded so that back can later finish this screen's lifecycle.
        screens[screen.get()] = screen
        idle()
        return screen.get()
    }

    /** The screen [caller] started for a result, with the request to answer. */
    private inline fun <reified T : Activity> openFor(caller: Activity, requestCode: Int): Pair<T, Intent> {
        // Consumes the next startActivityForResult, so each request is answered once.
        val request = shadowOf(caller).nextStartedActivityForResult
        assertEquals(requestCode, request.requestCode)
        // The request intent is returned as well, because back needs it to route the result to the
        // caller.
        return open<T>(request.intent, caller) to request.intent
    }

    /** [screen] has finished: [caller] comes back, with [screen]'s result when it asked for one. */
    private fun back(screen: Activity, caller: Activity, request: Intent? = null) {
        // Only a screen that has called finish can be taken down here.
        assertTrue(screen.isFinishing)
        // Order: the finishing screen pauses, the caller restarts, gets the result before it
        // resumes, and only then is the finished screen stopped and destroyed.
        screens.getValue(screen).pause()
        screens[caller]?.restart()
        if (request != null) shadowOf(caller).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        screens[caller]?.resume()
        screens.getValue(screen).stop().destroy()
        idle()
    }

    private fun click(root: Activity, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * No idle here; text watchers run during setText, so their toasts and trims can be checked
     * right away.
     */
    private fun type(root: Activity, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    private fun confirmDialog() {
        // Confirms whichever dialog opened last, by its confirmButton.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Fills the option editor dialog (ModifyMenuDialog) the screen has just shown, and confirms. */
    private fun modify(name: String, price: String? = null) {
        // The price is optional, because the dialog for a group name has no price to fill.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.optionNameEdit).setText(name)
        price?.let { ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.optionPriceEdit).setText(it) }
        confirmDialog()
    }

    /** Opens the add screen's category picker and picks one; gives the names it listed. */
    private fun pickCategory(add: Activity, position: Int): List<String> {
        // The category picker is a dialog holding a RecyclerView of categories.
        click(add, R.id.commodityTypeLayout)
        // Idling after finding the list lets it bind its rows before they are read.
        val categories = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.categoryList).also { idle() }
        // Names are read before the pick, because picking closes the dialog.
        val names = categories.column(R.id.select_category_name)
        categories.row(position).performClick()
        idle()
        return names
    }

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        // isShown also checks the ancestors, so text in hidden rows or layouts is left out.
        if (!view.isShown) return out
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /**
     * Lists the view and all its descendants, depth-first, parent first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * The !! fails when the position has no bound view holder, so the row must be on screen.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /** Taps a row of a SwipeRecyclerView, whose own click listener sits on the row's content, not on its swipe frame. */
    private fun RecyclerView.tap(position: Int, inner: Int) {
        // Climbs from the inner view to the first ancestor that has a click listener, and clicks
        // that.
        var view = row(position).findViewById<View>(inner)
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    /**
     * Reads every adapter position, so every row must be bound; a longer list than the screen
     * fails in row().
     */
    private fun RecyclerView.column(id: Int): List<String> =
        (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    /**
     * FragmentStateAdapter tags each page's fragment "f" plus its item id, which is the tab index
     * here.
     */
    private fun Activity.page(tab: Int) = (this as androidx.fragment.app.FragmentActivity)
        .supportFragmentManager.findFragmentByTag("f$tab") as MenuAllFragment

    private fun MenuAllFragment.categories(): RecyclerView = requireView().findViewById(R.id.rvMenuType)

    /**
     * The last child fragment is the dish list currently shown for the selected category.
     */
    private fun MenuAllFragment.dishList(): RecyclerView =
        childFragmentManager.fragments.last().requireView().findViewById(R.id.recycler_view)

    private fun MenuAllFragment.dishes() = dishList().column(R.id.menunameTextView)

    private fun chooseCategory(menu: Activity, tab: Int, position: Int) {
        menu.page(tab).categories().row(position).performClick()
        idle()
    }

    private fun stored(path: String): Map<String, Any?>? {
        // Polls until the get completes; a document that does not exist gives null, which tests
        // use to assert deletions.
        val task = FirebaseFirestore.getInstance().document("fangyuanshili/prod/$path").get()
        AppStart.until { task.isComplete }
        return task.result.takeIf { it.exists() }?.data
    }

    private fun storedFood(name: String): Map<String, Any?>? {
        val task = FirebaseFirestore.getInstance().collection("fangyuanshili/prod/foods").whereEqualTo("name", name).get()
        AppStart.until { task.isComplete }
        // Null when no food has that name, or when more than one does.
        return task.result.documents.singleOrNull()?.data
    }

    private fun storedImage(name: String): ByteArray {
        // getBytes refuses files over 1 shl 20 bytes (1 MiB); an upload that is present comes back
        // as a non-empty array.
        val task = AppSession.default.getStorageReference("foods/$name").getBytes(1 shl 20)
        AppStart.until { task.isComplete }
        return task.result
    }

    /** A picture the picker hands back; setImageURI cannot open content:// under Robolectric. */
    private fun picture(context: Activity) = Uri.parse("android.resource://${context.packageName}/${R.drawable.notification_icon}")

    /** Taps the image, grants the storage permission asked for, and picks [uri] in the picker. */
    private fun pickImage(screen: Activity, imageId: Int, uri: Uri) {
        click(screen, imageId)
        // The tap first starts an activity for result with request code 100; consuming it here
        // means the next request read is the one started after the grant.
        assertEquals(100, shadowOf(screen).nextStartedActivityForResult.requestCode)
        val asked = shadowOf(screen).lastRequestedPermission
        // Robolectric shows no permission dialog, so the permission is granted in the shadow and
        // the screen's callback is called by hand.
        shadowOf(screen.application).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, picker.intent.component!!.className)
        // Peeking, not consuming, makes sure the grant launched the picker only once.
        val again = shadowOf(screen).peekNextStartedActivityForResult()?.intent?.component?.className
        assertFalse("the picker opens once", again == MatisseActivity::class.java.name)
        // The picker's result carries the chosen uri and an empty list of paths.
        val result = Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, arrayListOf(uri))
            .putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, arrayListOf<String>())
        // Delivered as the answer to the picker's own request intent, so the screen takes it as
        // that picker's result.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, result)
        idle()
    }

    /**
     * Drags row [from] onto row [to] by touch, as ItemTouchHelper sees it: a press on [press]
     * (held for a long press when [longPress]), moves in steps, and the release.
     */
    private fun drag(list: RecyclerView, from: Int, to: Int, press: View, longPress: Boolean) {
        // The pressed view's bounds are turned into list coordinates, because the touch events are
        // sent to the list.
        val rect = Rect().also { press.getDrawingRect(it) }
        list.offsetDescendantRectToMyCoords(press, rect)
        val x = rect.exactCenterX()
        val startY = rect.exactCenterY()
        // The pointer moves to half a row below the target's bottom, relative to the dragged row:
        // with 100 px rows, from at 0..100 and to at 100..200, distance = 200 - 100 + 50 = 150.
        val distance = list.row(to).bottom - list.row(from).bottom + list.row(from).height / 2f
        // All events share one down time, so they form a single gesture.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
            idle()
        }
        send(MotionEvent.ACTION_DOWN, startY)
        // Holding past the long-press timeout, plus a margin, starts the drag on lists that drag
        // only after a long press.
        if (longPress) pass(ViewConfiguration.getLongPressTimeout() + 200L)
        // Ten idled move steps let ItemTouchHelper follow the pointer and swap rows on the way,
        // instead of seeing one jump.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, startY + distance * step / 10)
        send(MotionEvent.ACTION_UP, startY + distance)
        // A second of looper time lets the drop animation finish and the release callbacks run.
        pass(1000)
    }

    // endregion

    /** Job 38: categories and their dishes in the tabs all and unavailable, with counts. */
    @Test
    fun menuShowsCategoriesAndTheirDishesInBothTabs() {
        val menu = openMenu()
        // The tab strip reads label, count, label, count: 4 dishes in all and 1 unavailable in the
        // seed.
        assertEquals(listOf(menu.getString(R.string.selectAllCategory), "4", menu.getString(R.string.menuDownCategory), "1"),
            texts(menu.findViewById(R.id.magicIndicator)))
        // Page 0 lists every dish and page 1 the unavailable ones, each by the category chosen on
        // its own page.
        val all = menu.page(0)
        assertEquals(listOf("热菜", "甜点与饮品", "小吃"), all.categories().column(R.id.menuTypeTextView))
        // The all tab shows its dishes in a DishManageFragment child.
        assertTrue(all.childFragmentManager.fragments.last() is DishManageFragment)
        assertEquals(listOf("宫保鸡丁", "麻婆豆腐"), all.dishes())
        assertEquals(listOf("麻婆豆腐"), menu.page(1).dishes())

        // The third category has no dishes, so its list is empty.
        chooseCategory(menu, 0, 1)
        assertEquals(listOf("焦糖布丁", "红葡萄酒"), all.dishes())
        chooseCategory(menu, 0, 2)
        assertEquals(emptyList<String>(), all.dishes())
    }

    /** Job 39: the availability switch, batch take-down and sort mode (pin to top, drag), saved and shown. */
    @Test
    fun availabilityBatchAndSortAreSavedAndShown() {
        val menu = openMenu()
        val all = menu.page(0)
        // The switch of an available dish asks before taking it down.
        all.dishList().row(0).findViewById<View>(R.id.switchImageView).performClick()
        idle()
        confirmDialog()
        // Polls Firestore until the take-down is stored, then idles so the tabs refresh.
        AppStart.until { stored("foods/f1")!!["isAvailable"] == false }
        idle()
        assertEquals(listOf("宫保鸡丁", "麻婆豆腐"), menu.page(1).dishes())
        // Index 3 is the unavailable count, which goes from 1 to 2.
        assertEquals("2", texts(menu.findViewById(R.id.magicIndicator))[3])

        // Batch mode: tick dishes of the second category and take them down together.
        chooseCategory(menu, 0, 1)
        // Batch mode shows a select button on every row, and tapping a row ticks it.
        click(menu, R.id.editButton)
        assertEquals(View.VISIBLE, all.dishList().row(0).findViewById<View>(R.id.selectButton).visibility)
        all.dishList().row(1).performClick()
        idle()
        click(menu, R.id.takeDownButton)
        confirmDialog()
        AppStart.until { stored("foods/f4")!!["isAvailable"] == false }
        idle()
        // The dish that was not ticked stays available.
        assertEquals(true, stored("foods/f3")!!["isAvailable"])
        assertEquals(listOf("红葡萄酒"), menu.page(1).dishes())

        // Sort mode: pin the second dish of this category to the top, drag the first dish of the first one down, save.
        click(menu, R.id.editAllButton)
        val list = all.dishList()
        assertEquals(listOf("焦糖布丁", "红葡萄酒"), all.dishes())
        list.row(1).findViewById<View>(R.id.dispTop).performClick()
        idle()
        assertEquals(listOf("红葡萄酒", "焦糖布丁"), all.dishes())
        chooseCategory(menu, 0, 0)
        val c1 = all.dishList()
        // The handle starts a drag on press, without a long press.
        drag(c1, 0, 1, c1.row(0).findViewById(R.id.swipeImage), longPress = false)
        assertEquals(listOf("麻婆豆腐", "宫保鸡丁"), all.dishes())
        click(menu, R.id.rightText)
        // Priorities count down from the top: with two dishes the first gets 2 and the second 1,
        // so the dragged-up dish becomes 2.
        AppStart.until { stored("foods/f2")!!["priority"] == 2L }
        idle()
        assertEquals(1L, stored("foods/f1")!!["priority"])
        assertEquals(2L, stored("foods/f4")!!["priority"])
        assertEquals(1L, stored("foods/f3")!!["priority"])
        // After saving, the list keeps the order it was saved in.
        assertEquals(listOf("麻婆豆腐", "宫保鸡丁"), all.dishes())
        chooseCategory(menu, 0, 1)
        assertEquals(listOf("红葡萄酒", "焦糖布丁"), all.dishes())
    }

    /** Job 40: add a dish with its category, tax and a picked image; it shows in the menu. */
    @Test
    fun addedDishIsSavedWithItsImageAndShowsInTheMenu() {
        val menu = openMenu()
        click(menu, R.id.addDishButton)
        // The add screen is started for a result with request code 410, which back delivers to the
        // menu.
        val (add, request) = openFor<MenuDetailAddActivity>(menu, 410)
        type(add, R.id.commodityName, "春卷")
        type(add, R.id.commodityNameFr, "Rouleaux de printemps")
        type(add, R.id.commodityProduce, "炸春卷")
        type(add, R.id.commodityPrice, "7.5")
        type(add, R.id.commodityLinePrice, "8")
        type(add, R.id.purchaseLimit, "4")
        // The picker lists the categories in menu order; position 1 is the second category, stored
        // below as c2.
        assertEquals(listOf("热菜", "甜点与饮品", "小吃"), pickCategory(add, 1))
        assertEquals("甜点与饮品", add.findViewById<TextView>(R.id.commodityType).text.toString())
        // The alcohol rate stores tvaRate 0.2 and adds a single Alcohol tag.
        click(add, R.id.tvaRateAlcohol)
        pickImage(add, R.id.coverImage, picture(add))

        click(add, R.id.submit)
        // The save is asynchronous, so this polls until the screen finishes.
        AppStart.until { add.isFinishing }
        back(add, menu, request)
        val food = storedFood("春卷")!!
        assertEquals("Rouleaux de printemps", food["nameFR"])
        // Typed prices are stored as Double and the purchase limit as Long.
        assertEquals(7.5, food["price"])
        assertEquals(8.0, food["originalPrice"])
        assertEquals(4L, food["maximumCountPerOrder"])
        assertEquals("c2", food["categoryId"])
        assertEquals(0.2, food["tvaRate"])
        assertEquals("Alcohol", (food["tags"] as List<Map<String, Any?>>).single()["type"])
        assertEquals(true, food["isAvailable"])
        assertEquals("r1", food["restaurantId"])
        // The image field holds a name under foods/ in Storage, and that file must be non-empty.
        assertTrue(storedImage(food["image"] as String).isNotEmpty())

        chooseCategory(menu, 0, 1)
        assertTrue("春卷" in menu.page(0).dishes())
        // Index 1 is the all tab's count, which goes from 4 to 5.
        assertEquals("5", texts(menu.findViewById(R.id.magicIndicator))[1])
    }

    /** Job 40's checks: empty name, category and price; price range and decimals; purchase limit. */
    @Test
    fun addDishChecksStopTheSave() {
        val menu = openMenu()
        click(menu, R.id.addDishButton)
        val (add, _) = openFor<MenuDetailAddActivity>(menu, 410)
        // Checks run in the order name, category, price; each submit reports only the first one
        // that fails.
        click(add, R.id.submit)
        assertEquals(add.getString(R.string.productNameNotEmpty), toast())
        type(add, R.id.commodityName, "春卷")
        click(add, R.id.submit)
        assertEquals(add.getString(R.string.typeNameNotEmpty), toast())
        pickCategory(add, 0)
        click(add, R.id.submit)
        assertEquals(add.getString(R.string.priceNotEmpty), toast())

        // The text watcher trims to two decimals as it is typed and shows the price tip at once.
        type(add, R.id.commodityPrice, "12.345")
        assertEquals(add.getString(R.string.addDishPrinceTip), toast())
        assertEquals("12.34", add.findViewById<EditText>(R.id.commodityPrice).text.toString())
        // 100000.5 is refused on submit as out of range, while 100000 passes and lets the
        // purchase-limit check report 1001.
        type(add, R.id.commodityPrice, "100000.5")
        click(add, R.id.submit)
        assertEquals(add.getString(R.string.addDishPrinceScpe), toast())
        type(add, R.id.commodityPrice, "100000")
        type(add, R.id.purchaseLimit, "1001")
        click(add, R.id.submit)
        assertEquals(add.getString(R.string.purchaseLimitTip), toast())
        // After a refused submit, no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A lone point, as the first key of a price, is taken while typing and refused on submit.
        type(add, R.id.purchaseLimit, "")
        type(add, R.id.commodityLinePrice, ".")
        type(add, R.id.commodityPrice, ".")
        click(add, R.id.submit)
        assertEquals(add.getString(R.string.errorMessage), toast())
        assertFalse(add.isFinishing)
        // A refused submit writes nothing.
        assertNull(storedFood("春卷"))
    }

    /** Job 41: edit a dish (changed fields saved, a cleared field deleted, a new image), delete a dish. */
    @Test
    fun editedDishIsSavedAndADeletedDishIsGone() {
        val menu = openMenu()
        chooseCategory(menu, 0, 1)
        // The arrow opens the dish's edit screen for result with request code 110.
        menu.page(0).dishList().row(0).findViewById<View>(R.id.arrowImageView).performClick()
        idle()
        val (edit, request) = openFor<MenuDetailActivity>(menu, 110)
        assertEquals("焦糖布丁", edit.findViewById<EditText>(R.id.commodityName).text.toString())
        assertEquals("7.5", edit.findViewById<EditText>(R.id.commodityLinePrice).text.toString())
        assertEquals("甜点与饮品", edit.findViewById<TextView>(R.id.categoryText).text.toString())
        type(edit, R.id.commodityName, "焦糖布蕾")
        // The edit screen applies the same price range check as the add screen.
        type(edit, R.id.commodityPrice, "100000.5")
        click(edit, R.id.saveButton)
        assertEquals(edit.getString(R.string.addDishPrinceScpe), toast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        type(edit, R.id.commodityLinePrice, ".")
        type(edit, R.id.commodityPrice, ".")
        click(edit, R.id.saveButton)
        assertEquals(edit.getString(R.string.errorMessage), toast())
        type(edit, R.id.commodityPrice, "6.8")
        // Clearing the line price deletes originalPrice from the document instead of storing an
        // empty value.
        type(edit, R.id.commodityLinePrice, "")
        pickImage(edit, R.id.foodImage, picture(edit))
        click(edit, R.id.saveButton)
        AppStart.until { edit.isFinishing }
        // 302 is the edit screen's result code for a saved dish; 305 below is the one for a
        // deleted dish.
        assertEquals(302, shadowOf(edit).resultCode)
        back(edit, menu, request)
        val f3 = stored("foods/f3")!!
        assertEquals("焦糖布蕾", f3["name"])
        assertEquals(6.8, f3["price"])
        assertFalse(f3.containsKey("originalPrice"))
        // Fields the edit did not touch keep their seed values.
        assertEquals(3L, f3["maximumCountPerOrder"])
        assertEquals("c2", f3["categoryId"])
        val image = f3["image"] as String
        // A new picture is uploaded under a new name, not over the old one.
        assertTrue(image != "dish3.jpg" && storedImage(image).isNotEmpty())
        chooseCategory(menu, 0, 1)
        assertEquals(listOf("焦糖布蕾", "红葡萄酒"), menu.page(0).dishes())

        menu.page(0).dishList().row(1).findViewById<View>(R.id.arrowImageView).performClick()
        idle()
        val (delete, request2) = openFor<MenuDetailActivity>(menu, 110)
        click(delete, R.id.deleteButton)
        confirmDialog()
        AppStart.until { delete.isFinishing }
        assertEquals(305, shadowOf(delete).resultCode)
        back(delete, menu, request2)
        assertNull(stored("foods/f4"))
        chooseCategory(menu, 0, 1)
        assertEquals(listOf("焦糖布蕾"), menu.page(0).dishes())
    }

    /** Job 42: the categories screen: counts, sort (pin abandoned, drag saved), swipe-delete, add and edit. */
    @Test
    fun categoriesAreSortedDeletedAddedAndEdited() {
        val menu = openMenu()
        click(menu, R.id.menuTypeButton)
        // The categories screen is started for a result with request code 1010.
        val (types, request) = openFor<MenuTypeActivity>(menu, 1010)
        val list = types.findViewById<SwipeRecyclerView>(R.id.categoryRecyclerView)
        fun names() = list.column(R.id.menuTypenameTextView)
        assertEquals(listOf("热菜", "甜点与饮品", "小吃"), names())
        assertEquals(listOf("Plats chauds", "Desserts et boissons", "Entrées"), list.column(R.id.menuTypenameFrTextView))
        // Counts are formatted through categoryFoodSize: 2, 2 and 0 dishes.
        assertEquals(listOf(2, 2, 0).map { types.getString(R.string.categoryFoodSize, "$it") }, list.column(R.id.menuItemNum))

        // Pin to top, then abandon: the order comes back and nothing is written.
        click(types, R.id.editModeButton)
        list.row(2).findViewById<View>(R.id.categoryTop).performClick()
        idle()
        assertEquals(listOf("小吃", "热菜", "甜点与饮品"), names())
        // Abandoning asks for confirmation, then restores the order from before edit mode and
        // writes nothing.
        click(types, R.id.abandonButton)
        confirmDialog()
        assertEquals(listOf("热菜", "甜点与饮品", "小吃"), names())
        assertEquals(1L, stored("foodCategories/c3")!!["priority"])

        // Drag by long press, then save.
        click(types, R.id.editModeButton)
        // This list drags only after a long press on the row.
        drag(list, 0, 1, list.row(0), longPress = true)
        assertEquals(listOf("甜点与饮品", "热菜", "小吃"), names())
        click(types, R.id.saveButton)
        // With three categories the top one gets priority 3, then 2, then 1.
        AppStart.until { stored("foodCategories/c2")!!["priority"] == 3L }
        assertEquals(2L, stored("foodCategories/c1")!!["priority"])
        // Editing one right after keeps the saved order.
        idle()
        // Opening the editor right after the save and saving with no changes must not bring the
        // old order back.
        list.tap(0, R.id.menuTypenameTextView)
        val first = open<CategoryEditActivity>(shadowOf(types).nextStartedActivity, types)
        click(first, R.id.saveButton)
        AppStart.until { first.isFinishing }
        back(first, types)
        assertEquals(3L, stored("foodCategories/c2")!!["priority"])

        // Swipe-delete: refused for a category with dishes, done for an empty one.
        fun swipeDelete(position: Int) {
            list.smoothOpenRightMenu(position)
            idle()
            val menuView = views(list.row(position)).filterIsInstance<SwipeMenuView>().single { it.childCount > 0 }
            menuView.getChildAt(0).performClick()
            idle()
        }
        // Row 1 is now the category with two dishes, so deletion is refused with a toast.
        swipeDelete(1)
        assertEquals(types.getString(R.string.menuCanNotDelete), toast())
        swipeDelete(2)
        AppStart.until { stored("foodCategories/c3") == null }
        assertEquals(listOf("甜点与饮品", "热菜"), names())

        // Add a category.
        click(types, R.id.addCategoryButton)
        val add = open<CategoryEditActivity>(shadowOf(types).nextStartedActivity, types)
        type(add, R.id.categoryNameZh, "汤")
        type(add, R.id.categoryNameFr, "Soupes")
        type(add, R.id.purchaseLimitNum, "2")
        click(add, R.id.saveButton)
        AppStart.until { add.isFinishing }
        back(add, types)
        // The new category arrives asynchronously, so this waits for the third row.
        AppStart.until { list.adapter!!.itemCount == 3 }
        idle()
        assertTrue("汤" in names())

        // Edit one: tap its row.
        list.tap(names().indexOf("热菜"), R.id.menuTypenameTextView)
        val edit = open<CategoryEditActivity>(shadowOf(types).nextStartedActivity, types)
        assertEquals("Plats chauds", edit.findViewById<EditText>(R.id.categoryNameFr).text.toString())
        type(edit, R.id.categoryNameZh, "热菜类")
        click(edit, R.id.saveButton)
        AppStart.until { edit.isFinishing }
        back(edit, types)
        AppStart.until { "热菜类" in names() }
        assertEquals("热菜类", stored("foodCategories/c1")!!["name"])

        // Back to the menu, which reloads.
        types.findViewById<ViewGroup>(R.id.toolBar).getChildAt(0).performClick()
        idle()
        // Passing the request delivers the result, and the menu reloads its categories.
        back(types, menu, request)
        assertEquals(listOf("甜点与饮品", "热菜类", "汤"), menu.page(0).categories().column(R.id.menuTypeTextView))
    }

    /** Job 42: a pin right after a drag keeps the dragged order below the pinned category. */
    @Test
    fun aPinAfterADragKeepsTheDraggedOrder() {
        val menu = openMenu()
        click(menu, R.id.menuTypeButton)
        val (types, _) = openFor<MenuTypeActivity>(menu, 1010)
        val list = types.findViewById<SwipeRecyclerView>(R.id.categoryRecyclerView)
        click(types, R.id.editModeButton)
        // Row 0 is dragged down first; pinning the third row then puts it on top and keeps the
        // dragged order below it.
        drag(list, 0, 1, list.row(0), longPress = true)
        list.row(2).findViewById<View>(R.id.categoryTop).performClick()
        idle()
        assertEquals(listOf("小吃", "甜点与饮品", "热菜"), list.column(R.id.menuTypenameTextView))
    }

    /** Job 42's checks (empty names, too long a name, too high a limit, a category with dishes) and delete. */
    @Test
    fun categoryChecksStopTheSaveAndAnEmptyCategoryIsDeleted() {
        val menu = openMenu()
        click(menu, R.id.menuTypeButton)
        val (types, _) = openFor<MenuTypeActivity>(menu, 1010)
        click(types, R.id.addCategoryButton)
        val add = open<CategoryEditActivity>(shadowOf(types).nextStartedActivity, types)
        // With both names empty, the Chinese name is reported first.
        click(add, R.id.saveButton)
        assertEquals(add.getString(R.string.categoryNameEmptyTipZh), toast())
        // A 51-character Chinese name with no French name is reported for the French name; the
        // length is checked only once both names are present.
        type(add, R.id.categoryNameZh, "汤".repeat(51))
        click(add, R.id.saveButton)
        assertEquals(add.getString(R.string.categoryNameEmptyTipFr), toast())
        type(add, R.id.categoryNameFr, "Soupes")
        click(add, R.id.saveButton)
        assertEquals(add.getString(R.string.categoryNameZhTip), toast())
        // 50 characters is accepted, so the limit of 1001 is the next check reported.
        type(add, R.id.categoryNameZh, "汤".repeat(50))
        type(add, R.id.purchaseLimitNum, "1001")
        click(add, R.id.saveButton)
        assertEquals(add.getString(R.string.purchaseLimitTip), toast())
        assertFalse(add.isFinishing)
        // Back finishes the screen with no result, so no request is passed.
        add.onBackPressed()
        back(add, types)

        val list = types.findViewById<SwipeRecyclerView>(R.id.categoryRecyclerView)
        // Row 0 still has dishes, so its delete is refused after confirming, and the editor stays
        // open.
        list.tap(0, R.id.menuTypenameTextView)
        val edit = open<CategoryEditActivity>(shadowOf(types).nextStartedActivity, types)
        click(edit, R.id.deleteButton)
        confirmDialog()
        AppStart.until { toast() == edit.getString(R.string.menuCanNotDelete) }
        assertNotNull(stored("foodCategories/c1"))
        assertFalse(edit.isFinishing)
        edit.onBackPressed()
        back(edit, types)

        list.tap(2, R.id.menuTypenameTextView)
        val empty = open<CategoryEditActivity>(shadowOf(types).nextStartedActivity, types)
        click(empty, R.id.deleteButton)
        confirmDialog()
        // Deleting the empty category finishes the editor and shows the success toast.
        AppStart.until { empty.isFinishing }
        assertEquals(empty.getString(R.string.deleteSuccess), toast())
        back(empty, types)
        assertNull(stored("foodCategories/c3"))
        AppStart.until { list.adapter!!.itemCount == 2 }
    }

    /** Job 43: typed text finds dishes by name, and by French name without accents, in both tabs. */
    @Test
    fun searchFindsDishesByNameAndFrenchNameInBothTabs() {
        val menu = openMenu()
        click(menu, R.id.searchLayout)
        // The search screen has the same two tabs as the menu, with their own fragments.
        val search = open<FoodSearchActivity>(shadowOf(menu).nextStartedActivity, menu)
        type(search, R.id.food_search_text, "豆腐")
        // A second of looper time lets the search posted after typing run.
        pass(1000)
        assertEquals(listOf("麻婆豆腐"), search.page(0).dishes())
        assertEquals(listOf("麻婆豆腐"), search.page(1).dishes())

        // "po" finds dishes in the all tab and in the unavailable tab; the assertions list those
        // expected in each.
        type(search, R.id.food_search_text, "po")
        pass(1000)
        assertEquals(listOf("宫保鸡丁", "麻婆豆腐"), search.page(0).dishes())
        assertEquals(listOf("麻婆豆腐"), search.page(1).dishes())
        // Indices 1 and 3 of the tab strip are the two tabs' match counts.
        assertEquals(listOf("2", "1"), texts(search.findViewById(R.id.magic_indicator)).let { listOf(it[1], it[3]) })

        val box = search.findViewById<EditText>(R.id.food_search_text)
        box.setText("creme brulee")
        // The IME search action runs the search at once, with no waiting.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // The accent-free text still finds the dish by its French name.
        assertEquals(listOf("焦糖布丁"), search.page(0).dishes())
        assertEquals(emptyList<String>(), search.page(1).dishes())
    }

    /** Job 44: option groups, new and edited, from the dish screen, saved with the dish. */
    @Test
    fun optionGroupsAreEditedAndAddedAndSavedWithTheDish() {
        val menu = openMenu()
        menu.page(0).dishList().row(0).findViewById<View>(R.id.arrowImageView).performClick()
        idle()
        val (edit, request) = openFor<MenuDetailActivity>(menu, 110)
        val groups = edit.findViewById<LinearLayout>(R.id.optionGroupsLayout)
        assertEquals(listOf("辣度"), texts(groups))

        // Edit the existing group: rename, add an option, edit one, turn one off, multiple choice.
        groups.getChildAt(0).performClick()
        idle()
        val (detail, detailRequest) = openFor<MenuSecondDetailActivity>(edit, 103)
        val options = detail.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("微辣", "特辣"), options.column(R.id.defaultTextView))
        // The menuName row opens the dialog that renames the group.
        click(detail, R.id.menuName)
        modify("辣度选择")
        click(detail, R.id.optionsButton)
        modify("中辣", "0.3")
        // The second option is edited through its row's own click listener, found by tap.
        options.tap(1, R.id.defaultTextView)
        modify("特辣", "0.8")
        // The switch turns the first option off, stored below as isAvailable false.
        options.row(0).findViewById<View>(R.id.secondSwitch).performClick()
        idle()
        // Multiple choice is stored below as isMultipleSelection true.
        click(detail, R.id.multiCheckBox)
        assertEquals(listOf("微辣", "特辣", "中辣"), options.column(R.id.defaultTextView))
        click(detail, R.id.confirmButton)
        // 304 is the detail screen's result code for a saved group; 303 below is the new-group
        // screen's.
        assertEquals(304, shadowOf(detail).resultCode)
        back(detail, edit, detailRequest)
        assertEquals(listOf("辣度选择"), texts(groups))

        // A new group: its name, two options, one ticked as the default, single choice.
        click(edit, R.id.addOptionGroupButton)
        val (second, secondRequest) = openFor<MenuSecondActivity>(edit, 103)
        // Confirming a group with no name is refused with a toast.
        click(second, R.id.btn_confirm)
        assertEquals(second.getString(R.string.playceModifySencondMmenu), toast())
        click(second, R.id.tv_secondMenuName)
        modify("配菜")
        for ((name, price) in listOf("米饭" to "1", "面条" to "1.5")) {
            click(second, R.id.btn_add_option)
            modify(name, price)
        }
        val secondList = second.findViewById<RecyclerView>(R.id.swipeRecyclerView)
        assertEquals(listOf("米饭", "面条"), secondList.column(R.id.defaultTextView))
        // Single choice: ticked, unticked, then the other ticked leaves only the other ticked.
        for (row in listOf(0, 0, 1)) {
            secondList.row(row).findViewById<View>(R.id.defaultCheckBox).performClick()
            idle()
        }
        secondList.row(0).findViewById<View>(R.id.defaultCheckBox).performClick()
        idle()
        click(second, R.id.btn_confirm)
        assertEquals(303, shadowOf(second).resultCode)
        back(second, edit, secondRequest)
        assertEquals(listOf("辣度选择", "配菜"), texts(groups))

        // The groups are written only when the dish itself is saved.
        click(edit, R.id.saveButton)
        AppStart.until { edit.isFinishing }
        back(edit, menu, request)
        @Suppress("UNCHECKED_CAST")
        val saved = stored("foods/f1")!!["optionGroups"] as List<Map<String, Any?>>
        assertEquals(listOf("辣度选择", "配菜"), saved.map { it["name"] })
        assertEquals(listOf(true, false), saved.map { it["isMultipleSelection"] })
        @Suppress("UNCHECKED_CAST")
        val spicy = saved[0]["options"] as List<Map<String, Any?>>
        assertEquals(listOf("微辣", "特辣", "中辣"), spicy.map { it["name"] })
        // Option prices are stored as Double, including 0.0 for the option that had none.
        assertEquals(listOf(0.0, 0.8, 0.3), spicy.map { it["price"] })
        assertEquals(listOf(false, true, true), spicy.map { it["isAvailable"] })
        // Added in single choice while none was ticked, the new option alone is ticked; the edit keeps its tick.
        assertEquals(listOf(0L, 0L, 1L), spicy.map { it["count"] })
        @Suppress("UNCHECKED_CAST")
        val sides = saved[1]["options"] as List<Map<String, Any?>>
        assertEquals(listOf("米饭", "面条"), sides.map { it["name"] })
        // count marks the default option: 1 for the ticked first option, 0 for the other.
        assertEquals(listOf(1L, 0L), sides.map { it["count"] })
    }

    /** Job 44 on the add screen: groups added and removed; the new dish keeps options not ticked as default. */
    @Test
    fun newDishIsSavedWithItsNewOptionGroup() {
        val menu = openMenu()
        click(menu, R.id.addDishButton)
        val (add, request) = openFor<MenuDetailAddActivity>(menu, 410)
        type(add, R.id.commodityName, "春卷")
        type(add, R.id.commodityPrice, "7.5")
        pickCategory(add, 0)
        click(add, R.id.addOptionGroupButton)
        val (second, secondRequest) = openFor<MenuSecondActivity>(add, 103)
        click(second, R.id.tv_secondMenuName)
        modify("配菜")
        click(second, R.id.btn_add_option)
        modify("米饭", "1")
        click(second, R.id.btn_confirm)
        back(second, add, secondRequest)
        // A second group, removed again from its edit screen.
        click(add, R.id.addOptionGroupButton)
        val (drinks, drinksRequest) = openFor<MenuSecondActivity>(add, 103)
        click(drinks, R.id.tv_secondMenuName)
        modify("饮料")
        click(drinks, R.id.btn_confirm)
        back(drinks, add, drinksRequest)
        val groups = add.findViewById<LinearLayout>(R.id.optionGroupsLayout)
        assertEquals(listOf("配菜", "饮料"), texts(groups))
        // The second group's row opens its detail screen, whose close button removes the group
        // from the dish.
        groups.getChildAt(1).performClick()
        idle()
        val (detail, detailRequest) = openFor<MenuSecondDetailActivity>(add, 103)
        click(detail, R.id.closeButton)
        back(detail, add, detailRequest)
        assertEquals(listOf("配菜"), texts(groups))

        click(add, R.id.submit)
        AppStart.until { add.isFinishing }
        back(add, menu, request)
        @Suppress("UNCHECKED_CAST")
        val group = (storedFood("春卷")!!["optionGroups"] as List<Map<String, Any?>>).single()
        assertEquals("配菜", group["name"])
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("米饭"), (group["options"] as List<Map<String, Any?>>).map { it["name"] })
    }
}
