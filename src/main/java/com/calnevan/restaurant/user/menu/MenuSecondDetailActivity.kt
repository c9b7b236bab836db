/*
 * Edits one option group of a menu item and returns it to the caller. The group, its index and the
 * full group list arrive as intent extras, and the options are shown in a swipeable list whose
 * adapter shares the group's own options list. originalOptions and originalName snapshot the state
 * at open so the save button can restore it. Confirm writes the name, mode and options into the
 * group, stores it in the list at its index and finishes with result code 304; close returns only
 * the index with code 300. Edited names and options come back as EventBus events, which are
 * handled only between onStart and onStop.
 */
package com.calnevan.restaurant.user.menu

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.menumodify.ModifyMenuDialog
import com.calnevan.restaurant.model.ItemOption
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.model.MenuSecondName
import com.calnevan.restaurant.model.OptionGroup
import com.calnevan.restaurant.user.menu.adapter.MenuSecondAdapter
import com.calnevan.restaurant.util.ListUtils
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

class MenuSecondDetailActivity : BaseActivity(), OnItemClickListener {

    /**
     * lateinit: it is assigned in onAfterCreate, and reading it before then throws.
     */
    lateinit var foodOptionGroup: OptionGroup
    /**
     * After onAfterCreate this is the group's own options list, so deletions, additions and count
     * changes alter the group in place even before confirm.
     */
    var foodOptions: ArrayList<ItemOption>? = ArrayList()
        private set
    /**
     * Snapshot of the options at open, made with ListUtils.copy. Save compares against it and
     * restores from it.
     */
    private var originalOptions: ArrayList<ItemOption>? = ArrayList()
    private var originalName: String = ""
    /**
     * Index of the edited group in foodOptionGroupList. Confirm writes the group there, and close
     * reports it back.
     */
    private var position: Int = 0
    /**
     * Mode at open. Only save reads it, to restore the checkboxes; the checkbox listeners never
     * update it.
     */
    private var multipleSelection: Boolean = false // 是否多选
    val tag:String="MenuSecondDetailActivity"
    /**
     * Each of these getters calls findViewById on every access, so no view reference is cached.
     */
    private val menuName: TextView get() = findViewById(R.id.menuName)
    private val singleCheckBox: CheckBox get() = findViewById(R.id.singleCheckBox)
    private val multiCheckBox: CheckBox get() = findViewById(R.id.multiCheckBox)
    private val toolbar: CustomToolBar get() = findViewById(R.id.toolbar)
    private val optionsButton: View get() = findViewById(R.id.optionsButton)
    private val optionHint: View get() = findViewById(R.id.optionHint)
    private val saveButton: View get() = findViewById(R.id.saveButton)
    private val closeButton: View get() = findViewById(R.id.closeButton)
    private val confirmButton: View get() = findViewById(R.id.confirmButton)
    private val recyclerView: SwipeRecyclerView? get() = findViewById(R.id.recyclerView)
    /**
     * Built on first access with whatever foodOptions held at that moment. onAfterCreate calls
     * setList, so the adapter ends up showing the group's list either way.
     */
    private val adapter: MenuSecondAdapter by lazy {
        MenuSecondAdapter(foodOptions)
    }

    /**
     * Only direction -1 deletes. The creator below adds its single delete item to the right menu.
     */
    private val itemMenuClickListener  =
        OnItemMenuClickListener { menuBridge, position ->
            menuBridge.closeMenu()
            val direction = menuBridge.direction
            val menuPosition = menuBridge.position // 哪个菜单
            Logger().log("direction------->>>>>>  $direction,position----  $position,menuPosition----  $menuPosition")
            if (direction == -1) {
                // The bounds check makes a position that no longer indexes an option do nothing.
                if (foodOptions != null && foodOptions!!.size>0 &&foodOptions!!.size > position) {
                    // This removes from the group's list itself, so the deletion survives until
                    // save restores it or confirm returns it.
                    foodOptions!!.removeAt(position)
                    adapter.setList(foodOptions)
                    adapter.notifyDataSetChanged()
                }
            }
        }

    /**
     * For every row, adds one delete item to the right menu. Its width comes from R.dimen.dp_70
     * and it spans the row's height.
     */
    private val swipeMenuCreator =
        SwipeMenuCreator { leftMenu, rightMenu, position ->
            val width = resources.getDimensionPixelSize(R.dimen.dp_70)
            val deleteItem = SwipeMenuItem(this)
                    .setBackground(R.drawable.selector_red)
                    .setText(StringResources.getString(R.string.delete))
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)

                // 添加到右侧选单
                rightMenu.addMenuItem(deleteItem)

        }

    /**
     * Returns false and shows an error when the name is empty or still equals the placeholder
     * text. Confirm stops on false.
     */
    private fun isInputValid(): Boolean {
        val name: String = menuName.text.toString()
        when {
            name == StringResources.getString(R.string.modifySencondMenu) -> {
                showErrorMessage(StringResources.getString(R.string.playceModifySencondMmenu))
                return false;
            }
            name.isEmpty() -> {
                showErrorMessage(StringResources.getString(R.string.secondMenuNameNotEmpty))
                return false;
            }

        }
        return true;
    }
    fun setFood(food: MenuItem) {
    }

    override fun getLayoutId() = R.layout.activity_menusecond_detail
    override fun onAfterCreate() {
        // extras!! throws if the activity was started without extras, and each cast throws if an
        // extra has another type.
        val food: MenuItem = intent.extras!!.getSerializable("food") as MenuItem
        setFood(food)
        foodOptionGroup = intent.extras!!.get("foodOptionGroup") as OptionGroup
        position = intent.extras!!.get("position") as Int

        // position must be a valid index into this list, or the log line below and confirm throw.
        val foodOptionGroupList: ArrayList<OptionGroup>? =
            intent.getSerializableExtra("foodOptionGroupList") as ArrayList<OptionGroup>
        Logger().log("foodOptionGroupList?.size -------------------------" + foodOptionGroupList?.size)
        Logger().log("foodOptionGroupList:" + position + ",options :" + foodOptionGroupList!![position].options?.size)
        // An `as` cast does not copy, so the adapter, foodOptions and the group all share one
        // list.
        foodOptions = foodOptionGroup.options as ArrayList<ItemOption>
        adapter.setList(foodOptions)
        // Taken after foodOptions is set, so the snapshot reflects the options at open.
        originalOptions = ListUtils.copy(foodOptions) as ArrayList<ItemOption>
        menuName.text = foodOptionGroup.name
        originalName = foodOptionGroup.name
        // The checkbox listeners are attached further down, so these assignments do not run them.
        if (foodOptionGroup.isMultipleSelection()) { // 多选
            singleCheckBox.isChecked = false
            multiCheckBox.isChecked = true
            multipleSelection = true
        } else { // 单选
            singleCheckBox.isChecked = true
            multiCheckBox.isChecked = false
            multipleSelection = false
        }

        toolbar.setNavigationOnClickListener { view ->
            finish()
        }
        menuName.setOnClickListener {
            // 修改菜單
            val modifyMenuDialog = ModifyMenuDialog(this, 0, menuName.text.toString(), "",null,null)
            modifyMenuDialog.show()
            modifyMenuDialog.setCanceledOnTouchOutside(false)
        }

        optionsButton.setOnClickListener { view ->//新增附加选项
            val modifyMenuDialog = ModifyMenuDialog(this, 1, "", "",null,foodOptions)
            modifyMenuDialog.show()
            modifyMenuDialog.setCanceledOnTouchOutside(false)
        }

        // Flips the switch's selected state and copies the new state into the option. For example,
        // a selected switch becomes unselected and the option becomes unavailable.
        adapter.setOnItemChildClickListener { adapter, view, position ->  // 設定開關
            val option = adapter.getItem(position) as ItemOption
            when (view.id) {
                R.id.secondSwitch -> {
                    Logger().log("sb_second_switch 0000 else")
                    val isOpen = view.findViewById<ImageView>(R.id.secondSwitch).isSelected
                    view.findViewById<ImageView>(R.id.secondSwitch).setSelected(!isOpen)

                    option.setAvailable(!isOpen)
                }
                else -> {
                }
            }
        }
        // Each checkbox sets the other to the opposite state. When the other's listener fires, it
        // sets this box to the value it already has, so there is no further change event and the
        // chain stops. Single mode shows the hint and the adapter's checkboxes.
        singleCheckBox.setOnCheckedChangeListener { button, b ->

            if (b) {//更新 单选/多选 数据
                Logger().log("singleButton b -  $b")
                multiCheckBox.isChecked=false
                optionHint.visibility = View.VISIBLE
                adapter.checkboxVisible = true
            } else {
                multiCheckBox.isChecked=true
                optionHint.visibility = View.GONE
                adapter.checkboxVisible = false
            }
            adapter.notifyDataSetChanged()
        }
        multiCheckBox.setOnCheckedChangeListener { button, b ->
            if (b) {
                singleCheckBox.isChecked=false
                optionHint.visibility = View.GONE
                adapter.checkboxVisible = false
            } else {
                singleCheckBox.isChecked=true
                optionHint.visibility = View.VISIBLE
                adapter.checkboxVisible = true
            }
            adapter.notifyDataSetChanged()
        }
        // This restores the state at open rather than storing anything: the name, the mode and the
        // option list contents.
        saveButton.setOnClickListener { view ->
            if (originalName != menuName.text.toString()) {
                menuName.text = originalName
            }
            // Setting the checkboxes here runs their listeners, which update the hint and the
            // adapter.
            if (multipleSelection != multiCheckBox.isChecked) {
                multiCheckBox.isChecked = multipleSelection
                singleCheckBox.isChecked = !multipleSelection
            }
            // 数据新老比较，是否相同
            if (!ListUtils.isEqual(originalOptions, foodOptions)) {
                // Example: 3 originals and 5 current options. subList(3, 5).clear() removes the
                // last two in place.
                if (foodOptions!!.size > originalOptions!!.size) { // 如果大于，先删除多余数据，然后再赋值
                    foodOptions!!.subList(originalOptions!!.size, foodOptions!!.size).clear()
                } else {
                    // 需要新增几条数据
                    val needAddNum = originalOptions!!.size - foodOptions!!.size - 1
                    // Example: 3 originals and 1 current. needAddNum is 1, so the loop runs for i
                    // = 0 and 1, copying originalOptions[1] and then originalOptions[2]. Equal
                    // sizes give -1 and no loop.
                    if (needAddNum >= 0) {
                        for (i in 0..needAddNum) {
                            val source = originalOptions!![foodOptions!!.size]
                            val tmpItem = ItemOption()
                            tmpItem.name = source.name
                            tmpItem.price = source.price
                            tmpItem.count = source.count
                            tmpItem.setAvailable(source.isAvailable())
                            foodOptions!!.add(tmpItem)
                        }
                    }
                }
                // Once the sizes match, every field is overwritten from the snapshot, so edited
                // and reordered entries revert as well.
                for (i in 0..originalOptions!!.size - 1) {
                    foodOptions!![i].name = originalOptions!![i].name
                    foodOptions!![i].price = originalOptions!![i].price
                    foodOptions!![i].count = originalOptions!![i].count //count值要保留之前数据
                    foodOptions!![i].setAvailable(originalOptions!![i].isAvailable())
                }
                Logger().log("====old==size==" + originalOptions!!.size)
                for (i in 0..foodOptions!!.size - 1) {
                    Logger().log("====old====" + foodOptions!![i].name)
                }

                adapter.setList(foodOptions)
            }
        }
        closeButton.setOnClickListener {
            // This local named it shadows the lambda's implicit parameter.
            val it = Intent()
            it.putExtra("position", position)
            // Code 300 carries only the index. No group data is returned.
            setResult(300, it)
            finish()
        }
        confirmButton.setOnClickListener { view ->
            if (!isInputValid()) return@setOnClickListener
            // The name reaches the group only after validation passes. The options were already
            // changed in place.
            foodOptionGroup.name = menuName.text.toString()
            if (singleCheckBox.isChecked) {
                foodOptionGroup.setMultipleSelection(false)
            } else {
                foodOptionGroup.setMultipleSelection(true)
            }
            foodOptionGroup.options = foodOptions!!
            val it = Intent()
            // Replaces the element at position, then returns the whole list with code 304.
            foodOptionGroupList!![position] = foodOptionGroup
            Logger().log("position :$position,,foodOptionGroup :" + foodOptionGroup.options!!.size)
            it.putExtra("foodOptionGroupList", foodOptionGroupList)
            setResult(304, it)
            finish()
        }

    }

    /**
     * Item的点击事件
     */
    override fun onItemClick(view: View?, position: Int) {
        //  修改附加选项
        val modifyMenuDialog = ModifyMenuDialog(
            this,
            2,
            foodOptions!![position].name,
            foodOptions!![position].price.toString(),
            foodOptions!![position],
            null
        )
        // Mode 2 receives the tapped option's name, price and the option object itself. Taps
        // outside do not dismiss the dialog.
        modifyMenuDialog.show()
        modifyMenuDialog.setCanceledOnTouchOutside(false)
    }


    /**
     * EventBus 事件，在主线程中处理。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun menuNamePrice(foodOption: ItemOption) {
        Logger().log(" menuName - :" + foodOption!!.name + ",price:" + foodOption!!.price)
        // Only a new option gets its count from the current mode: in single mode 1 while no other
        // option holds 1, else 0; in multiple mode 0. An edited option keeps its count.
        if (1 == foodOption!!.type) {
            if (singleCheckBox.isChecked) { //count 单选：1；多选：0
                foodOption!!.count = if (foodOptions!!.any { it.count == 1 }) 0 else 1
            } else {
                foodOption!!.count = 0
            }
        }
        // Type 1 appends the received option. Type 2 adds nothing, and only the refresh below
        // runs.
        if (1 == foodOption!!.type) { //新增
            foodOptions!!.add(foodOption)
            Logger().log("add ")
        }
        if (2 == foodOption!!.type) {//修改
            Logger().log("modify ")
        }
        // Re-points the adapter at foodOptions and redraws after either type.
        adapter.setList(foodOptions)
        adapter.notifyDataSetChanged()
    }

    /**
     * menuSecondName
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun menuSecondName(menuSecondName: MenuSecondName) {
        Logger().log("name - " + menuSecondName!!.name)
        // Changes only the displayed name. Confirm copies it into the group after validation.
        menuName.text = menuSecondName!!.name

    }

    /**
     * Wires the toolbar, the swipe list and the adapter's check action.
     */
    override fun initData(savedInstanceState: Bundle?) {
        toolbar.setLeftIcon(R.drawable.back)
        toolbar.setLeftIconOnClickListener(View.OnClickListener {
            finish()
        })
        toolbar.setTitleText(getString(R.string.secondmenutype), true)

        // run is skipped when the layout has no recyclerView.
        recyclerView?.run {
            setOnItemMenuClickListener(itemMenuClickListener)
            setSwipeMenuCreator(swipeMenuCreator)
            setOnItemClickListener(this@MenuSecondDetailActivity)
            layoutManager= LinearLayoutManager(this@MenuSecondDetailActivity)
            // Inside run, adapter would resolve to the RecyclerView's own property, so the
            // activity's adapter is named explicitly.
            adapter = this@MenuSecondDetailActivity.adapter
        }
        adapter.setCheckedAction { itemData , currentPosition, lastPosition ->
            Logger().log(tag,"curentPositin："+currentPosition+",lastPosition:"+lastPosition)
           try{
               // A position of -1 or below gives -1. A null count throws on !! here and is caught
               // below, while a null last count becomes -1.
               var  currentCount=  if (currentPosition>-1)  foodOptions?.get(currentPosition)?.count!!  else   -1
               var  lastCount= if (lastPosition>-1)  foodOptions?.get(lastPosition)?.count?: -1 else -1

                Logger().log(tag,"curentCount："+currentCount+",lastCount:"+lastCount)
                // Single mode toggles both the current and the last position between 0 and 1.
                // Example: option 0 has count 1 and option 2 has count 0; tapping option 2 sets it
                // to 1 and option 0 to 0. Multiple mode toggles only the current one.
                if (adapter.checkboxVisible) {//单选
                    Logger().log(tag,"单选 ")
                    if(currentCount==0){
                        Logger().log(tag,"单选 000 ")
                        foodOptions?.get(currentPosition)?.count=1
                    }else if(currentCount==1){
                        Logger().log(tag,"单选 111 ")
                        foodOptions?.get(currentPosition)?.count=0
                    }

                    if(lastCount==0){
                        Logger().log(tag,"单选 333 ")
                        foodOptions?.get(lastPosition)?.count=1
                    }else if(lastCount==1){
                        Logger().log(tag,"单选 44 ")
                        foodOptions?.get(lastPosition)?.count=0
                    }

                } else {
                    Logger().log(tag,"多选 ")
                    if(currentCount==0){
                        foodOptions?.get(currentPosition)?.count=1
                    }else if(currentCount==1){
                        foodOptions?.get(currentPosition)?.count=0
                    }

                }
            }catch (e:Exception){
                // Any exception, such as an index past the list, is only logged. Counts already
                // changed stay changed.
                Logger().log(tag,"Exception :"+e+" ")
            }
        }
    }

    override fun onStart() {
        super.onStart();
        // A dialog shown over the activity does not stop it, so events posted while a dialog is
        // open are still delivered.
        EventBus.getDefault().register(this);// 注册eventbus
    }

    override fun onStop() {
        super.onStop();
        // The isRegistered guard keeps unregister from running when this activity is not
        // registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);// 注销eventbus
    }



}
