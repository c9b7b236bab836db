/*
 * Lets the user create one new menu item. It loads the restaurant's categories and the food tags,
 * then checks the name, category, price, original price and purchase limit as the user types and
 * again on save. The user can pick one cover image and edit option groups in a second screen. On
 * save the form is copied into food, and the two rate buttons choose the tax rate and tag. A
 * picked image is uploaded first, and the item is written only after that upload succeeds. Success
 * returns result code 10 with the caller's "pos" and the new item, then closes the screen.
 */
package com.calnevan.restaurant.user.menu

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.LanguageHelper
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.common.ToastExtensionsKt.showErrorToast
import com.calnevan.restaurant.model.ItemCategory
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.model.OptionGroup
import com.calnevan.restaurant.model.Restaurant
import com.calnevan.restaurant.model.Tag
import com.calnevan.restaurant.user.menu.dialog.CategoryTypeDialog
import com.calnevan.restaurant.util.Logger
import com.calnevan.restaurant.weight.CustomToolBar
import com.calnevan.restaurant.weight.GifSizeFilter
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import java.math.BigDecimal
import java.util.UUID

/**
 * Implements the EasyPermissions callbacks, so the storage permission result for request 100 comes
 * back here through onRequestPermissionsResult.
 */
class MenuDetailAddActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Holds category display names in load order for the category dialog. Others can read it, but
     * only this class replaces it. Each load step grows it by one through plus, which builds a new
     * array every time.
     */
    var categoryNames: Array<String> = arrayOf()
        private set
    /**
     * Created with an empty id in onAfterCreate. The save handler fills it, and the add call and
     * the returned intent both use this same object.
     */
    lateinit var food: MenuItem
    /**
     * Set from the picker result for request 101. When it is non-null, save uploads the image
     * first and gives the item an image name.
     */
    private var imageUri: Uri? = null
    /**
     * Maps a category's shown name to its id, so the name chosen in the dialog can become
     * categoryId on save. If two categories share a name, the last id wins.
     */
    private val categoryIds = HashMap<String, String>()
    /**
     * Comes from the caller's "pos" extra and is handed back unchanged in the result intent.
     */
    private var position: Int = 0
    private var restaurant: Restaurant? = null
    /**
     * Holds the localized names of loaded tags whose name is non-empty, kept in step with
     * foodTags.
     */
    private var tagNames: Array<String> = arrayOf()
    /**
     * Read from the session restaurant in onAfterCreate, and empty when there is none. showTvArate
     * only acts when this equals "Restaurant".
     */
    private var restaurantType: String = ""
    private val foodTags = ArrayList<Tag>()
    /**
     * Sent to MenuSecondActivity for request 103, updated from its result, and saved under the
     * "optionGroups" key.
     */
    val optionGroups = ArrayList<OptionGroup>()
    /**
     * Built on first use and then reused, so every open of the category picker shows the same
     * dialog instance.
     */
    private val categoryDialog by lazy { CategoryTypeDialog(this) }
    val categoryTypeDialog: CategoryTypeDialog
        get() = categoryDialog

    /**
     * If storage read is already held, the picker opens at once. Otherwise the permission is
     * requested with code 100 and the rationale string.
     */
    @AfterPermissionGranted(100)
    private fun choosePicture() {
        if (hasStoragePermission()) {
            openImagePicker()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_read),
                100,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_menu_add_detail

    /**
     * Sets up the toolbar and the two tax-rate buttons. Each button passes whether the alcohol
     * rate is the one chosen.
     */
    override fun initData(savedInstanceState: Bundle?) {
        checkToolbar()

        // 税率选择的点击监听
        findViewById<TextView>(R.id.tvaRateFood).setOnClickListener {
            showTvArate(false)
        }
        findViewById<TextView>(R.id.tvaRateAlcohol).setOnClickListener {
            showTvArate(true)
        }
    }

    /**
     * Reads the session restaurant and switches the labels by language. It then creates the empty
     * item, preselects a rate, starts both loads and wires the listeners.
     */
    override fun onAfterCreate() {
        restaurant = AppSession.default.restaurant
        restaurantType = restaurant?.type?:""
        AppLogger.instance.log("initData type:$restaurantType")
        // When LanguageHelper reports French, the French label and hint show and the default note
        // is hidden. Otherwise the default label, hint and note show.
        if (LanguageHelper.INSTANCE.isFrench()) {
            findViewById<TextView>(R.id.labelDefault)?.visibility = View.GONE
            findViewById<TextView>(R.id.labelFr)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.hintDefault)?.visibility = View.GONE
            findViewById<TextView>(R.id.hintFr)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.noteDefault).visibility = View.GONE
        }else {
            findViewById<TextView>(R.id.labelDefault)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.labelFr)?.visibility = View.GONE

            findViewById<TextView>(R.id.hintDefault)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.hintFr)?.visibility = View.GONE

            findViewById<TextView>(R.id.noteDefault).visibility = View.VISIBLE
        }

        // Reads the caller's "pos" extra as an Int. It is only echoed back in the result intent.
        position = intent.extras?.get("pos") as Int
        Logger().log("categoriesId--------pos:$position")
        food = MenuItem()
        food.id = ""
        Logger().log("categoriesId-------- restaurant?.id:${restaurant?.id}")
        // These checks run once, at creation, so they only set empty-string defaults while the
        // fields are empty. The save handler later overwrites name, nameFR and introduction from
        // the fields.
        var tempStr = findViewById<EditText>(R.id.commodityName).text.toString()
        if (tempStr!!.length == 0) {
            food.name = ""
        }
        tempStr = findViewById<EditText>(R.id.commodityNameFr).text.toString()
        if (tempStr!!.length == 0) {
            food.nameFR = ""
        }

        tempStr = findViewById<EditText>(R.id.commodityProduce).text.toString()
        if (tempStr!!.length == 0) {
            food.introduction = ""
        }
        // Runs after restaurantType is set. For a "Restaurant" the food rate starts selected; for
        // other types neither button changes.
        showTvArate(false)
        // One progress dialog covers both loads below. All four callbacks dismiss it, so it closes
        // when the first load ends.
        showProgressDialog()
        AppSession.default.getCategories(AppSession.default.restaurant!!.id)
            .subscribe(
                { categories -> onCategoriesLoaded(categories) },
                { ex -> onCategoriesError(ex) },
            )


        AppSession.default.getFoodTags().subscribe(
            { foodTags -> onFoodTagsLoaded(foodTags) },
            { ex -> onFoodTagsError(ex) },
        )
        // Runs after food has been created, so the save handler always finds it set.
        setListener()
    }

    /**
     * Appends each category's localized name and records its id. An empty list leaves the dialog
     * with no choices.
     */
    private fun onCategoriesLoaded(categories: List<ItemCategory>) {
        for (category in categories.toTypedArray()) {
            Logger().log("toTypedArray name: ${category.name}")
            categoryNames = categoryNames.plus(category.i18nName)
            categoryIds[category.i18nName] = category.id
        }
        dismissProgressDialog()
    }

    /**
     * On failure, a generic error toast shows and categoryNames stays as it was.
     */
    private fun onCategoriesError(ex: Throwable) {
        showErrorToast(this)
        dismissProgressDialog()
    }

    // 只保留有名称的标签
    private fun onFoodTagsLoaded(tags: List<Tag>) {
        // Tags with an empty localized name are skipped in both lists, so tagNames and foodTags
        // keep the same length and order.
        for (tag in tags) {
            if (!TextUtils.isEmpty(tag.i18nName())) {
                tagNames = tagNames.plus(tag.i18nName())
                foodTags.add(tag)
            }
        }
        dismissProgressDialog()
    }

    /**
     * Shows the exception message and logs it, leaving both tag lists unchanged.
     */
    private fun onFoodTagsError(ex: Throwable) {
        showErrorMessage(ex.message)
        Logger().log("ownLabel ee :${ex.message}")
        dismissProgressDialog()
    }

    // 检查输入框中的内容
    private fun checkEditTextContent(): Boolean {
        val productName = findViewById<EditText>(R.id.commodityName).text.toString()
        val productType = findViewById<TextView>(R.id.commodityType).text.toString()
        val commodityPrice = findViewById<EditText>(R.id.commodityPrice).text.toString()

        // Checks run in the order name, category, price and stop at the first empty field, so only
        // one message shows. Only emptiness is checked here; ranges and decimals are checked by
        // the save handler.
        if (productName.isEmpty()) {
            showErrorMessage(getString(R.string.productNameNotEmpty))
            return false
        }

        if (productType.isEmpty()) {
            showErrorMessage(getString(R.string.typeNameNotEmpty))
            return false
        }

        if (commodityPrice.isEmpty()) {
            showErrorMessage(getString(R.string.priceNotEmpty))
            return false
        }

        return true
    }

    // 打开图片选择器
    private fun openImagePicker() {
        // Allows images only, with one selectable and no other media types listed. The choice
        // comes back to onActivityResult.
        val selector = Matisse.from(this).choose(MimeType.ofImage(), false)
        selector.countable(true)
        selector.maxSelectable(1)
        selector.addFilter(GifSizeFilter(32, 32, 2097152))
        selector.restrictOrientation(1)
        selector.thumbnailScale(0.85f)
        selector.imageEngine(GlideEngine())
        selector.setOnSelectedListener { _, pathList ->
            Logger().log("onSelected: pathList=$pathList")
        }
        selector.showSingleMediaType(true)
        selector.originalEnable(true)
        selector.maxOriginalSize(10)
        selector.autoHideToolbarOnSingleTap(true)
        selector.setOnCheckedListener { isChecked ->
            Logger().log("onCheck: isChecked=$isChecked")
        }
        // Request code 101 is the one onActivityResult checks for the chosen image.
        selector.forResult(101)
    }

    // 字符限制统一处理
    private fun setEditTextListener() {
        // 商品名称
        findViewById<EditText>(R.id.commodityName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only warns once the name passes 400 characters. The text is not trimmed, and
                // save does not check this length.
                if ((s?.length ?: 0) > 400) {
                    showErrorMessage(StringResources.getString(R.string.addDishNameTip))
                }
            }
        })

        // 法文商品名称
        findViewById<EditText>(R.id.commodityNameFr).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Applies the same 400-character, warning-only rule to the French name.
                if ((s?.length ?: 0) > 400) {
                    showErrorMessage(StringResources.getString(R.string.addDishNameFrTip))
                }
            }
        })

        // 商品介绍
        findViewById<EditText>(R.id.commodityProduce).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Applies a 600-character limit to the introduction, again as a warning only.
                if ((s?.length ?: 0) > 600) {
                    showErrorMessage(StringResources.getString(R.string.dishContextTip))
                }
            }
        })

        // 法文商品介绍
        findViewById<EditText>(R.id.commodityProduceFr).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Applies the same 600-character warning to the French introduction.
                if ((s?.length ?: 0) > 600) {
                    showErrorMessage(StringResources.getString(R.string.dishContextFrTip))
                }
            }
        })

        // 商品价格
        findViewById<EditText>(R.id.commodityPrice).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                 // Checks each price edit against two rules: the value may be at most 100000, and
                 // it may have at most two decimals.
                 val tempStr = s?.toString() ?:""
                 if(!TextUtils.isEmpty(tempStr)) {

                     // Holds -1 when the text has no dot.
                     val tempIndex = tempStr.indexOf(".")

                     // Text that does not parse as a number, such as a lone ".", ends the check
                     // with no message.
                     val tempNum = tempStr.toDoubleOrNull() ?: return
                     // The double is wrapped as a BigDecimal and compared with 100000. compareTo
                     // returning 1 means strictly greater, so 100000 passes and 100000.01 is
                     // flagged.
                     val num2 = BigDecimal(tempNum)
                     val num3 = BigDecimal(100000)

                     Logger().log("tempNum:${tempStr.length},,tempNum:$tempNum")

                     if (num2.compareTo(num3) == 1) {
                         // 当前数值大于需要判断的数值，提示最多支持100000
                         showErrorMessage(StringResources.getString(R.string.addDishPrinceScpe))
                         // The selected state marks the field as out of range. It is cleared once
                         // the value is back within 100000.
                         findViewById<EditText>(R.id.commodityPrice).isSelected = true
                     } else {
                         findViewById<EditText>(R.id.commodityPrice).isSelected = false
                     }

                     // tempIndex > 0 means text that starts with the dot, such as ".555", is not
                     // trimmed here.
                     if (tempIndex > 0) {
                         // Example: "12.345" has its dot at 2 and length 6, giving 6-2-1=3
                         // decimals, so delete(5, 6) removes the "5" to leave "12.34". Editing s
                         // calls this watcher again, so a pasted "1.2345" loses one digit per pass
                         // until two remain.
                         if (tempStr.length - tempIndex - 1 > 2) {
                             showErrorMessage(StringResources.getString(R.string.addDishPrinceTip))
                             s?.delete(tempIndex + 3, tempIndex + 4)
                         }
                     }
                 }
            }
        })

        // 商品原价格
        findViewById<EditText>(R.id.commodityLinePrice).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // Applies the same 100000 range and two-decimal trimming rules as the price field.
                val tempStr = s?.toString() ?:""
                if(!TextUtils.isEmpty(tempStr)) {

                    val tempIndex = tempStr.indexOf(".")
                    val tempNum = tempStr.toDoubleOrNull() ?: return
                    val num2 = BigDecimal(tempNum)
                    val num3 = BigDecimal(100000)

                    Logger().log("tempNum:${tempStr.length},,tempNum:$tempNum")

                    // compareTo returning 1 means strictly greater, so exactly 100000 is accepted.
                    if (num2.compareTo(num3) == 1) {
                        // 当前数值大于需要判断的数值，提示最多支持100000
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceScpe))
                        findViewById<EditText>(R.id.commodityLinePrice).isSelected = true
                    } else {
                        findViewById<EditText>(R.id.commodityLinePrice).isSelected = false
                    }

                    if (tempIndex > 0) {
                        if (tempStr.length - tempIndex - 1 > 2) {
                            showErrorMessage(StringResources.getString(R.string.addDishPrinceTip))
                            // Removes the third decimal digit. Because the edit calls the watcher
                            // again, extra digits are removed one at a time.
                            s?.delete(tempIndex + 3, tempIndex + 4)
                        }
                    }
                }
            }
        })

        // 购买限制
        findViewById<EditText>(R.id.purchaseLimit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // Applies a limit of 1000 to the purchase limit, as a warning and selected state
                // only. Decimals are not trimmed.
                val tempStr = s?.toString() ?:""
                if(!TextUtils.isEmpty(tempStr)) {

                    val tempNum = tempStr.toDoubleOrNull() ?: return
                    val num2 = BigDecimal(tempNum)
                    val num3 = BigDecimal(1000)

                    Logger().log("tempNum:${tempStr.length},,tempNum:$tempNum")

                    // compareTo returning 1 means strictly greater, so exactly 1000 is accepted.
                    if (num2.compareTo(num3) == 1) {
                        // 当前数值大于需要判断的数值，提示最多支持1000
                        showErrorMessage(StringResources.getString(R.string.purchaseLimitTip))
                        findViewById<EditText>(R.id.purchaseLimit)?.isSelected = true
                    } else {
                        findViewById<EditText>(R.id.purchaseLimit)?.isSelected = false
                    }

                }
            }
        })
    }

    // 让所有views监听事件归档到这一个方法中
    fun setListener() {
        // Registers the text watchers first, then the toolbar, category, option-group, image and
        // save listeners.
        setEditTextListener()
        // 返回监听
        findViewById<CustomToolBar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // 商品分类点击监听
        findViewById<LinearLayout>(R.id.commodityTypeLayout).setOnClickListener {
            // The names are passed on every open, so categories that arrive after the first open
            // still show on the next. The chosen text goes into commodityType, which both the
            // empty check and the categoryIds lookup on save read.
            categoryTypeDialog.let {
                it.show()
                it.showCategories(categoryNames.toList())
                it.setOnCategoryChosen { view, index, _, text ->
                    AppLogger.instance.log("categoryTypeDialog position:$index,,text:$text")
                    findViewById<TextView>(R.id.commodityType)?.let {
                        it.text = text
                    }
                }
            }
        }

        // Sends the current groups as a serializable extra. Result codes 300, 303 and 304 for
        // request 103 are handled in onActivityResult.
        findViewById<TextView>(R.id.addOptionGroupButton).setOnClickListener {
            val intent = Intent(this, MenuSecondActivity::class.java)
            intent.putExtra("foodOptionGroupList", optionGroups)
            startActivityForResult(intent, 103)
        }

        findViewById<ImageView>(R.id.coverImage).setOnClickListener {
            // 图片选择器
            choosePicture()
        }

        // 保存点击监听
        findViewById<TextView>(R.id.submit).setOnClickListener {
            try {
                if (checkEditTextContent()) {
                    food.name = findViewById<EditText>(R.id.commodityName).text.toString()
                    food.nameFR = findViewById<EditText>(R.id.commodityNameFr).text.toString()

                    // Save repeats the watchers' checks because the watchers only warn. A price
                    // over 100000 or with more than two decimals stops the save here, with the
                    // field marked selected.
                    var tempStr = findViewById<EditText>(R.id.commodityPrice).text.toString()

                    if(!TextUtils.isEmpty(tempStr)) {

                        val tempIndex = tempStr.indexOf(".")
                        val tempNum = tempStr.toDouble()
                        val num2 = BigDecimal(tempNum)
                        val num3 = BigDecimal(100000)

                        Logger().log("commodityPrice:${tempStr.length},,tempNum:$tempNum")

                        if (num2.compareTo(num3) == 1) {
                            // 当前数值大于需要判断的数值，提示最多支持100000
                            showErrorMessage(StringResources.getString(R.string.addDishPrinceScpe))
                            findViewById<EditText>(R.id.commodityPrice)?.isSelected = true
                            return@setOnClickListener
                        } else {
                            findViewById<EditText>(R.id.commodityPrice)?.isSelected = false
                        }

                        // 最多两位小数
                        if (tempIndex >= 0 && tempStr.length - tempIndex - 1 > 2) {
                            showErrorMessage(StringResources.getString(R.string.addDishPrinceTip))
                            findViewById<EditText>(R.id.commodityPrice)?.isSelected = true
                            return@setOnClickListener
                        } else {
                            findViewById<EditText>(R.id.commodityPrice)?.isSelected = false
                        }
                        // Stores the parsed double, so "12.50" becomes 12.5.
                        food.price = tempNum
                    }


                    // The original price follows the same rules. If the field is empty,
                    // originalPrice keeps whatever MenuItem sets.
                    tempStr = findViewById<EditText>(R.id.commodityLinePrice).text.toString()
                    if(!TextUtils.isEmpty(tempStr)) {

                        val tempIndex = tempStr.indexOf(".")
                        val tempNum = tempStr.toDouble()
                        val num2 = BigDecimal(tempNum)
                        val num3 = BigDecimal(100000)

                        Logger().log("commodityPrice:${tempStr.length},,tempNum:$tempNum")

                        if (num2.compareTo(num3) == 1) {
                            // 当前数值大于需要判断的数值，提示最多支持100000
                            showErrorMessage(StringResources.getString(R.string.addDishPrinceScpe))
                            findViewById<EditText>(R.id.commodityLinePrice)?.isSelected = true
                            return@setOnClickListener
                        } else {
                            findViewById<EditText>(R.id.commodityLinePrice)?.isSelected = false
                        }

                        // 最多两位小数
                        if (tempIndex >= 0 && tempStr.length - tempIndex - 1 > 2) {
                            showErrorMessage(StringResources.getString(R.string.addDishPrinceTip))
                            findViewById<EditText>(R.id.commodityLinePrice)?.isSelected = true
                            return@setOnClickListener
                        } else {
                            findViewById<EditText>(R.id.commodityLinePrice)?.isSelected = false
                        }
                        food.originalPrice = tempNum
                    }


                    // The purchase limit is checked against 1000 like the watcher. If the check
                    // passes, the field is parsed again as an Int.
                    tempStr = findViewById<EditText>(R.id.purchaseLimit)?.text.toString()
                    if(!TextUtils.isEmpty(tempStr)) {

                        val tempNum = tempStr.toDouble()
                        val num2 = BigDecimal(tempNum)
                        val num3 = BigDecimal(1000)

                        Logger().log("tempNum:${tempStr.length},,tempNum:$tempNum")

                        if (num2.compareTo(num3) == 1) {
                            // 当前数值大于需要判断的数值，提示最多支持1000
                            showErrorMessage(StringResources.getString(R.string.purchaseLimitTip))
                            findViewById<EditText>(R.id.purchaseLimit)?.isSelected = true
                            return@setOnClickListener
                        } else {
                            findViewById<EditText>(R.id.purchaseLimit)?.isSelected = false
                        }
                        food.maximumCountPerOrder = findViewById<EditText>(R.id.purchaseLimit)?.text.toString().toInt()
                    }else {
                        // An empty limit stores null rather than 0.
                        food.maximumCountPerOrder = null
                    }
                    // Shown only after every check has passed, so the early returns above leave no
                    // dialog open.
                    showProgressDialog()

                    Logger().log("food.price:${food.price}")
                    food.introduction = findViewById<EditText>(R.id.commodityProduce).text.toString()
                    food.introductionFR = findViewById<EditText>(R.id.commodityProduceFr).text.toString()
                    val categoryName = findViewById<TextView>(R.id.commodityType).text.toString()
                    Logger().log("categoriesId---------$categoryName")
                    // The category text is looked up by name. Text that is not a key of
                    // categoryIds gives a null categoryId.
                    food.categoryId = categoryIds[categoryName]
                    food.optionGroups = optionGroups
                    // The groups are saved whole, as the edit screen saves them: json() keeps only
                    // options with a positive count, which drops every option not ticked as default.

                    // The name is set only when an image was picked. The same value is the
                    // storage path "foods/$uuid", so the record and the uploaded file share one
                    // name.
                    val uuid = UUID.randomUUID().toString() + ".jpg"
                    if (imageUri != null) food.image = uuid
                    // Stamped in milliseconds since the epoch at the moment of saving.
                    food.created = System.currentTimeMillis()


                    // Every new item is saved as available and tied to the session restaurant's
                    // id, or to an empty string if there is none.
                    food.isAvailable = true
                    food.restaurantId = restaurant?.id?:""

                    Logger().log("food. restaurant?.id :${restaurant?.id}")

                    val mFoodTagsList = ArrayList<Tag>()

                    // Reads the two rate buttons, treating a missing view as not selected.
                    val foodSelected = findViewById<TextView>(R.id.tvaRateFood)?.isSelected ?: false

                    val alcoholSelected = findViewById<TextView>(R.id.tvaRateAlcohol)?.isSelected ?: false


                    // 酒类：加上酒类标签，税率 0.2
                    if (alcoholSelected) {
                        // Built from fixed values rather than taken from the loaded foodTags list.
                        val foodTags = Tag()
                        foodTags.id = "myW78oxodz8OhHveYGEL"
                        foodTags.name = "酒类"
                        foodTags.nameFR = "Alcool"
                        foodTags.type = "Alcohol"

                        mFoodTagsList.add(foodTags)

                        food.tags = mFoodTagsList
                        food.tvaRate = 0.2
                    }

                    // showTvArate keeps at most one button selected, so normally only one branch
                    // runs. The food rate saves an empty tag list and 0.1. With neither button
                    // selected, tags and tvaRate keep what MenuItem sets.
                    if (foodSelected) {
                        food.tags = mFoodTagsList
                        food.tvaRate = 0.1
                    }


                    // With an image, the file goes to "foods/$uuid", and the item is written only
                    // from the upload's success listener. A failed upload therefore writes no
                    // item.
                    if (imageUri != null) {
                        val ref = AppSession.default.getStorageReference("foods/$uuid")
                        val uploadTask = ref.putFile(imageUri!!)
                        uploadTask.addOnSuccessListener(object : OnSuccessListener<UploadTask.TaskSnapshot> {
                            override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
                                Toast.makeText(this@MenuDetailAddActivity, "Uploaded", Toast.LENGTH_SHORT).show()

                                Logger().log("image-add-:$uuid")
                                // Sends food.json() with "optionGroups" set to the full list. A
                                // map plus a pair yields a new map in which that key is
                                // overwritten.
                                val composite = AppSession.default.addFood(
                                    food,
                                    food.json() + ("optionGroups" to optionGroups)
                                )
                                composite.subscribe(
                                    { result ->
                                        dismissProgressDialog()
                                        Logger().log("Ok Uploaded")
                                        val intent = Intent()

                                        intent.putExtra("pos", position)
                                        intent.putExtra("food", food)
                                        // Result code 10 hands back the caller's "pos" and the
                                        // saved item before the screen closes.
                                        setResult(10, intent)
                                        finish()
                                    },
                                    { ex ->
                                        Logger().log("ref----:$ref")
                                        // A failed write after a successful upload logs the
                                        // reference, closes the dialog and shows the error toast.
                                        Logger().log("addFood faile message--: ${ex.message}")
                                        dismissProgressDialog()
                                        showErrorToast(this@MenuDetailAddActivity)

                                    },
                                )
                            }
                        })

                        // On upload failure, a toast shows the exception message and the dialog
                        // closes. No item is written.
                        uploadTask.addOnFailureListener(object : OnFailureListener {
                            override fun onFailure(e: Exception) {
                                Toast.makeText(
                                    this@MenuDetailAddActivity,
                                    "Failed ${e.message}",
                                    Toast.LENGTH_SHORT
                                ).show()
                                Logger().log("Failed Uploaded")
                                dismissProgressDialog()
                            }
                        })
                        uploadTask.addOnProgressListener(object : OnProgressListener<UploadTask.TaskSnapshot> {
                            override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
                                // Computes the percentage sent. For example, 512 of 2048 bytes
                                // gives 25.0; it is only logged.
                                val s = taskSnapshot.bytesTransferred.toDouble() * 100.0 / taskSnapshot.totalByteCount.toDouble()
                                Logger().log("progress--:$s")
                            }
                        })
                    } else {
                        // Without an image, the item is written at once and food.image stays
                        // unset.
                        val composite = AppSession.default.addFood(food, food.json() + ("optionGroups" to optionGroups))
                        composite.subscribe(
                            { result ->
                                Logger().log("uri == null success-")
                                dismissProgressDialog()
                                val intent = Intent()
                                Logger().log("success food :${food.id}")
                                intent.putExtra("pos", position)
                                intent.putExtra("food", food)
                                setResult(10, intent)
                                finish()
                            },
                            { ex ->
                                Logger().log("uri == null faile----:${ex.message}")
                                ex.printStackTrace()
                                Logger().log("printStackTrace food :$Unit")

                                showErrorToast(this@MenuDetailAddActivity)

                                dismissProgressDialog()
                            },
                        )
                    }
                }
            } catch (e: Exception) {
                // Closes a dialog that may have been opened before the exception, then shows the
                // generic error toast.
                Logger().log("Exception ref----:${e.message}")
                e.printStackTrace()
                dismissProgressDialog()
                showErrorToast(this@MenuDetailAddActivity)
            }
        }
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE, the same permission requested in choosePicture.
     */
    private fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger().log("requestCode-- $requestCode")
        // Only the first picked URI is kept, matching maxSelectable(1). A cancelled picker leaves
        // the previous image in place.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val result = Matisse.obtainResult(data)
            val uri = result[0]
            imageUri = uri
            Logger().log("onActivityResult uri------------${uri.path}")
            findViewById<ImageView>(R.id.coverImage).setImageURI(result[0])
            Logger().log("OnActivityResult ", Matisse.obtainPathResult(data).toString())

        }

        // Request 103 with result 300 removes the option group at the returned "position",
        // defaulting to 0, 303 adds the new group and 304 replaces the list with the edited one.
        // A null intent changes nothing. Other result codes leave the list alone.
        if (103 == requestCode) {
            if (300 == resultCode) {
                // getIntExtra gives 0 when "position" is missing, so a missing extra removes the
                // first group. The value is null only when data itself is null.
                val position = data?.getIntExtra("position", 0)
                Logger().log("position-- $position")
                if (position != null) {
                    optionGroups.removeAt(position)
                }
            } else if (303 == resultCode && data != null) {
                optionGroups.add(data.getSerializableExtra("foodOptionGroup") as OptionGroup)
            } else if (304 == resultCode && data != null) {
                // Copied first: the returned list can be this same optionGroups list.
                val groups = ArrayList(data.getSerializableExtra("foodOptionGroupList") as ArrayList<OptionGroup>)
                optionGroups.clear()
                optionGroups.addAll(groups)
            } else if (304 != resultCode) {
                Logger().log("back ")
            }
            // Redraws the groups after every request-103 result, including results that changed
            // nothing.
            showOptionGroups(food, optionGroups)
        }
    }


    /**
     * Hands the result to EasyPermissions, which calls the method marked with the matching request
     * code and the callbacks below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Shows the picked image again each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        Logger().log("onResume  uri--------" + (imageUri == null))
        if (imageUri != null) {
            findViewById<ImageView>(R.id.coverImage)?.setImageURI(imageUri)
        }
    }

    /**
     * Both the left icon and the navigation click set in setListener close the screen.
     */
    private fun checkToolbar() {
        findViewById<CustomToolBar>(R.id.toolbar).setLeftIcon(R.drawable.back)
        findViewById<CustomToolBar>(R.id.toolbar).setLeftIconOnClickListener(View.OnClickListener {
            finish()
        })
        findViewById<CustomToolBar>(R.id.toolbar).setTitleText(StringResources.getString(R.string.addDishTitle), true)
    }

    /**
     * The picker is opened by choosePicture, which EasyPermissions calls again once 100 is granted.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /**
     * A plain denial does nothing. Only a permanent denial opens the app-settings dialog, because
     * the system prompt would no longer appear.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Selects one of the two rate buttons and resets the other, with true meaning alcohol. It does
     * nothing unless restaurantType is "Restaurant", so save reads whatever state the buttons
     * already have.
     */
    fun showTvArate(coverRate: Boolean) {
        AppLogger.instance.log("showTvArate coverRate :$coverRate")
        if (restaurantType == "Restaurant") {
            AppLogger.instance.log("showTvArate coverRate 000")
            if (coverRate) {
                AppLogger.instance.log("showTvArate coverRate 1111")
                findViewById<TextView>(R.id.tvaRateAlcohol).let {
                    it.isSelected = true
                    // The selected button gets white text and the other gets the d1F1F1F color, so
                    // the text color follows the selected state.
                    it.setTextColor(resources.getColor(R.color.white))
                }
                findViewById<TextView>(R.id.tvaRateFood).let {
                    it.isSelected = false
                    it.setTextColor(resources.getColor(R.color.d1F1F1F))
                }
            } else {
                AppLogger.instance.log("showTvArate coverRate 222")
                findViewById<TextView>(R.id.tvaRateFood).let {
                    it.isSelected = true
                    it.setTextColor(resources.getColor(R.color.white))
                }
                findViewById<TextView>(R.id.tvaRateAlcohol).let {
                    it.isSelected = false
                    it.setTextColor(resources.getColor(R.color.d1F1F1F))
                }

            }
        }
    }
}
