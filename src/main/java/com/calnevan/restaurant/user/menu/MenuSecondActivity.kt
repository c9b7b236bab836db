/*
 * Builds one option group from a name, a single- or multiple-choice mode and a list of options,
 * and returns it to the caller as an activity result. The options wait in foodOptions and are
 * shown through a MenuSecondAdapter. ModifyMenuDialog instances edit the name and options, and
 * updates arrive as EventBus events handled by the two subscriber methods. Those events arrive
 * only between onStart and onStop. initData must create the adapter before onAfterCreate touches
 * it, because the field is lateinit. Confirm validates the name, moves the options into
 * foodOptionGroup and finishes with result code 303.
 */
package com.calnevan.restaurant.user.menu

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.entity.FoodOption
import com.calnevan.restaurant.entity.FoodOptionGroup
import com.calnevan.restaurant.model.MenuSecondName
import com.calnevan.restaurant.menumodify.ModifyMenuDialog
import com.calnevan.restaurant.user.menu.adapter.MenuSecondAdapter
import com.calnevan.restaurant.util.Logger
import com.calnevan.restaurant.weight.CustomToolBar
import com.yanzhenjie.recyclerview.OnItemClickListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implementing OnItemClickListener lets initData pass this activity to the SwipeRecyclerView, so
 * row taps reach onItemClick.
 */
class MenuSecondActivity : BaseActivity(), OnItemClickListener {

    /**
     * Used as the log tag by the subscriber methods and the checked action.
     */
    var tag: String = "MenuSecondActivity"

    /**
     * Options that have not been confirmed yet; the adapter is built over and refreshed from this
     * list, so every change to it is followed by a notify call.
     */
    var foodOptions = arrayListOf<FoodOption>()
    /**
     * The result object; its options are filled only when confirm succeeds.
     */
    private var foodOptionGroup = FoodOptionGroup()

    private lateinit var foodOptionAdapter: MenuSecondAdapter

    override fun onAfterCreate() {
        val list = intent.getSerializableExtra("foodOptionGroupList") as ArrayList<FoodOptionGroup>

        Logger().log("foodOptionGroupList?.size -------------------------${list?.size}")

        // Gives the group an empty ArrayList so the cast and addAll on confirm have a list to
        // append to.
        foodOptionGroup.options = arrayListOf<FoodOption>()

        findViewById<CustomToolBar>(R.id.toolbar).setNavigationOnClickListener {
            this@MenuSecondActivity.finish()
        }

        findViewById<TextView>(R.id.tv_secondMenuName).setOnClickListener {
            // Mode 0 opens the dialog prefilled with the current name text; menuSecondName
            // replaces the label whenever a MenuSecondName event arrives.
            val dialog = ModifyMenuDialog(
                this,
                0, findViewById<TextView>(R.id.tv_secondMenuName).text.toString(), "", null,
                null
            )
            dialog.show()
            dialog.setCanceledOnTouchOutside(false)

        }
        findViewById<Button>(R.id.btn_add_option).setOnClickListener {
            // Mode 1 receives the current list; foodOptionNamePrice appends an incoming option
            // only when its type is 1.
            val dialog = ModifyMenuDialog(this, 1, "", "", null, foodOptions)
            dialog.show()
            dialog.setCanceledOnTouchOutside(false)
        }
        // The switch state is read once before toggling, so the view's selected flag and the
        // item's availability flip together and stay equal.
        foodOptionAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as FoodOption
            if (view.id == R.id.secondSwitch) {
                val selected = view.findViewById<ImageView>(R.id.secondSwitch).isSelected
                view.findViewById<ImageView>(R.id.secondSwitch).isSelected = !selected
                item.setAvailable(!selected)
                Logger().log("item.isAvailable--2-------${item.isAvailable()}")
            }
        }
        // The two checkboxes behave as a radio pair, with each listener setting the other box.
        // Checking cb_single unchecks cb_multi, whose listener then sets cb_single to true.
        // cb_single is already true, so no further change fires and the bouncing stops after one
        // round.
        findViewById<CheckBox>(R.id.cb_single).setOnCheckedChangeListener { _, b ->
            if (b) {
                Logger().log("cb_single b -  $b")
                findViewById<CheckBox>(R.id.cb_multi).isChecked = false
                findViewById<TextView>(R.id.tv_secondMenuOneOfChoice).visibility = View.VISIBLE
                foodOptionAdapter.setCheckboxVisible(true)
            } else {
                findViewById<CheckBox>(R.id.cb_multi).isChecked = true
                findViewById<TextView>(R.id.tv_secondMenuOneOfChoice).visibility = View.GONE
                foodOptionAdapter.setCheckboxVisible(false)
            }
            // Redraws every row so the per-row checkboxes appear or disappear in the new mode.
            foodOptionAdapter.notifyDataSetChanged()
        }


        findViewById<CheckBox>(R.id.cb_multi).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<CheckBox>(R.id.cb_single).isChecked = false
                findViewById<TextView>(R.id.tv_secondMenuOneOfChoice).visibility = View.GONE
                foodOptionAdapter.setCheckboxVisible(false)
            } else {
                findViewById<CheckBox>(R.id.cb_single).isChecked = true
                findViewById<TextView>(R.id.tv_secondMenuOneOfChoice).visibility = View.VISIBLE
                foodOptionAdapter.setCheckboxVisible(true)
            }
            foodOptionAdapter.notifyDataSetChanged()
        }

        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            // Restores the placeholder text that checkName rejects, so the user has to enter a
            // name again before confirming.
            findViewById<TextView>(R.id.tv_secondMenuName).text =
                getString(R.string.modifySencondMenu)
            findViewById<CheckBox>(R.id.cb_single).isChecked = true
            findViewById<CheckBox>(R.id.cb_multi).isChecked = false
            foodOptions.clear()
            foodOptionAdapter.notifyDataSetChanged()
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (checkName()) {

                foodOptionGroup.name = findViewById<TextView>(R.id.tv_secondMenuName)
                    .text.toString()

                // A multiple-selection group is the inverse of the single-choice box; the multi
                // box is not read.
                foodOptionGroup.setMultipleSelection(
                    !findViewById<CheckBox>(R.id.cb_single).isChecked)

                if (foodOptions.size > 0) {

                    Logger().log("tmpFoodOptionList.size->${foodOptions.size}")
                    (foodOptionGroup.options as ArrayList<FoodOption>).addAll(foodOptions)
                    // Clearing after the copy empties the list that the adapter displays.
                    foodOptions.clear()
                }
                Logger().log("foodOptionGroup.name->${foodOptionGroup.name}")
                Logger().log("foodOptionGroup.isMultipleSelection->${foodOptionGroup.isMultipleSelection()}")
                val intent = Intent()
                intent.putExtra("foodOptionGroup", foodOptionGroup)
                // The group travels under the "foodOptionGroup" key with result code 303.
                setResult(303, intent)
                this@MenuSecondActivity.finish()
            }
        }
    }

    /**
     * Runs on the main thread, because it writes to a view, and only while the activity is
     * registered between onStart and onStop.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun menuSecondName(menuSecondName: MenuSecondName) {
        Logger().log(tag, "name - ${menuSecondName.name}")
        findViewById<TextView>(R.id.tv_secondMenuName).text = menuSecondName.name
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun foodOptionNamePrice(foodOption: FoodOption) {
        Logger().log(tag, "menuName - ${foodOption.name},price--${foodOption.price}")
        // Both branches reset count to 0, so an incoming option starts unselected in either mode.
        if (findViewById<CheckBox>(R.id.cb_single).isChecked) {
            foodOption.count = 0
        } else {
            foodOption.count = 0
        }
        if (1 == foodOption.type) {

            foodOptions.add(foodOption)

            Logger().log(tag, "add ")
        }
        // Type 2 adds nothing to the list; the only effect is the refresh below.
        if (2 == foodOption.type) {

            Logger().log(tag, "modify ")
        }
        // The list is handed to the adapter again before notifying, so rows reflect any append
        // made above.
        foodOptionAdapter.setNewInstance(foodOptions)

        foodOptionAdapter.notifyDataSetChanged()
    }

    /**
     * Returns false and shows an error when the name still equals the placeholder string or is
     * empty; any other text passes.
     */
    private fun checkName(): Boolean {
        val menuName = findViewById<TextView>(R.id.tv_secondMenuName).text.toString()
        if (menuName == StringResources.getString(R.string.modifySencondMenu)) {
            showErrorMessage(StringResources.getString(R.string.playceModifySencondMmenu))
            return false
        } else if (menuName.isEmpty()) {
            showErrorMessage(StringResources.getString(R.string.secondMenuNameNotEmpty))
            return false
        }
        return true
    }

    override fun onItemClick(view: View?, position: Int) {
        // Mode 2 passes the row's name, its price as text and the option object itself, so the
        // dialog edits an existing entry.
        val dialog = ModifyMenuDialog(
            this, 2,
            foodOptions.get(position).name, foodOptions.get(position).price.toString(),
            foodOptions.get(position), null
        )
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Wires the toolbar, the swipe delete menu, the row click listener, the layout manager and the
     * adapter; onAfterCreate depends on the adapter created here.
     */
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<CustomToolBar>(R.id.toolbar).setLeftIcon(R.drawable.back)
        findViewById<CustomToolBar>(R.id.toolbar).setLeftIconOnClickListener { this.finish() }
        findViewById<CustomToolBar>(R.id.toolbar).setTitleText(getString(R.string.secondmenutype), true)
        findViewById<SwipeRecyclerView>(R.id.swipeRecyclerView)
            .setOnItemMenuClickListener(onItemMenuClickListener)

        findViewById<SwipeRecyclerView>(R.id.swipeRecyclerView)
            .setSwipeMenuCreator(swipeMenuCreator)

        findViewById<SwipeRecyclerView>(R.id.swipeRecyclerView).setOnItemClickListener(this)

        findViewById<SwipeRecyclerView>(R.id.swipeRecyclerView).layoutManager = LinearLayoutManager(this)

        foodOptionAdapter = MenuSecondAdapter(foodOptions)

        findViewById<SwipeRecyclerView>(R.id.swipeRecyclerView).adapter = foodOptionAdapter

        // Positions come in as clickedPosition and previousPosition, and -1 means there is no such row. Each
        // option's count works as a 0/1 selected flag. Any exception, such as a stale index, is
        // logged and swallowed, so the tap leaves the list unchanged.
        foodOptionAdapter.setCheckedAction { item, clickedPosition, previousPosition ->

            try {

                // A local copy of the field, read inside the lambda.
                val foodOptions = this.foodOptions
                val clickedCount = if (clickedPosition > -1) {
                    foodOptions[clickedPosition].count
                } else {
                    -1
                }

                // On the very first tap previousPosition is -1, so previousCount is -1, and in
                // single mode only the tapped row changes, from 0 to 1.
                val previousCount = if (previousPosition > -1) {
                    foodOptions[previousPosition].count
                } else {
                    -1
                }

                Logger().log(
                    tag,
                    "curentCount\uFF1A$clickedCount" + ",lastCount:" + previousCount
                )

                // Checkbox visibility is the single-choice mode flag. In that mode the tapped row
                // flips and the previously tapped row is only cleared, so one 1 moves between
                // rows. For example, counts [1,0] with current=1 and last=0 become [0,1].
                if (foodOptionAdapter.getCheckboxVisible()) {
                    Logger().log("单选 ")
                    //设置当前的
                    when (clickedCount) {
                        1 -> foodOptions[clickedPosition].count = 0
                        0 -> foodOptions[clickedPosition].count = 1
                    }

                    //切换上次选中的
                    when (previousCount) {
                        -1 -> {
                        }
                        1 -> foodOptions[previousPosition].count = 0
                    }

                } else {

                    // In multiple mode only the tapped row flips. For example, counts [1,0] become
                    // [1,1] after a tap on row 1.
                    Logger().log("多选 ")

                    //设置当前的
                    when (clickedCount) {
                        1 -> foodOptions[clickedPosition].count = 0
                        0 -> foodOptions[clickedPosition].count = 1
                    }
                }
            } catch (e: Exception) {
                Logger().log("Exception :$e ")
            }
        }
    }

    //右侧添加一个菜单
    private val swipeMenuCreator: SwipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, _ ->
        val addItem = SwipeMenuItem(this@MenuSecondActivity)

        // The 70dp dimension resolved to pixels sets the width of the delete button.
        val width = resources.getDimensionPixelSize(R.dimen.dp_70)

        addItem.setBackground(R.drawable.selector_red)
        addItem.setText(StringResources.getString(R.string.delete))
        addItem.setTextColor(Color.WHITE)
        addItem.setWidth(width)
        // MATCH_PARENT makes the button fill the row height.
        addItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)

        // Only a right-side menu is created, holding a single delete item.
        rightMenu.addMenuItem(addItem)
    }

    //左滑事件
    private val onItemMenuClickListener: OnItemMenuClickListener = OnItemMenuClickListener { menuBridge, position ->
        //先关闭菜单
        menuBridge.closeMenu()

        // 左侧还是右侧菜单：
        val direction = menuBridge.direction
        // Index of the tapped item within the menu; it is only logged, since the menu has just one
        // item.
        val menuPosition = menuBridge.position

        Logger().log("direction------->>>>>>  $direction,position----  $position,menuPosition----  $menuPosition")

        // SwipeRecyclerView reports the right-side menu as direction -1, so a tap on delete
        // removes the option at that adapter position.
        if (direction == -1) {
            foodOptions.removeAt(position)
            // notifyItemRemoved, unlike a full refresh, shifts the later rows up one position.
            foodOptionAdapter.notifyItemRemoved(position)
        }
    }

    override fun getLayoutId(): Int {
        // Layout inflated by the base activity.
        return R.layout.activity_menusecond
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop limits event delivery to the started state.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
