/*
 * Edits one menu item passed in as a serialized MenuItem under the "food" extra: names,
 * introductions, prices, purchase limit, category, option groups, tax-rate tag and picture, or
 * deletes it. onAfterCreate fills the form and records the loaded values in the original* fields
 * and in introduction/introductionFr. The save handler compares the form against those values and
 * builds a map of only the changed fields. It sends that map with AppSession.updateFood, and only
 * then uploads a newly picked picture and links it with updateImage. Option groups round-trip
 * through MenuSecondActivity (request 103), and pictures through the Matisse picker (request 101)
 * after an EasyPermissions storage check; success finishes with result 302 after a save or 305
 * after a delete.
 */
package com.calnevan.restaurant.user.menu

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
import com.calnevan.restaurant.ViewIds
import com.calnevan.restaurant.base.BaseVmActivity
import com.calnevan.restaurant.common.LanguageHelper
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.common.ToastExtensionsKt.showErrorToast
import com.calnevan.restaurant.common.view.ImageViewExtKt.loadFoodImage
import com.calnevan.restaurant.common.GlideExtensionsKt.glideWith
import com.calnevan.restaurant.model.InvoicesViewModel
import com.calnevan.restaurant.model.ItemCategory
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.model.OptionGroup
import com.calnevan.restaurant.model.Tag
import com.calnevan.restaurant.user.menu.dialog.CategoryTypeDialog
import com.calnevan.restaurant.user.menu.dialog.DishDeleteDialog
import com.calnevan.restaurant.util.ListUtils
import com.calnevan.restaurant.util.Logger
import com.calnevan.restaurant.weight.CustomToolBar
import com.calnevan.restaurant.weight.GifSizeFilter
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue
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
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * report grants and denials back to this activity.
 */
class MenuDetailActivity : BaseVmActivity<InvoicesViewModel>(), EasyPermissions.PermissionCallbacks {


    /**
     * Set in onAfterCreate from the intent. The save handler mutates this same object through
     * updatedFood, so after a save its fields already match the map that was sent.
     */
    lateinit var food: MenuItem
    private var imageUri: Uri? = null
    /**
     * Working list of option groups shown on screen. It is changed by onActivityResult for request
     * 103, and sent whole on save when it differs from originalOptionGroups.
     */
    private val optionGroups = ArrayList<OptionGroup>()
    /**
     * Snapshot made with ListUtils.copy when the screen loads; save compares it with
     * ListUtils.isEqual to decide whether "optionGroups" goes into the update.
     */
    private val originalOptionGroups = ArrayList<OptionGroup>()
    /**
     * Starts as the "curentCategoryName" extra, and is replaced by the localized name of the
     * category whose id matches food.categoryId once getCategories returns.
     */
    var categoryName: String = ""
    /**
     * Filled with each category's i18nName in the order getCategories returns them; it is the list
     * the category dialog shows.
     */
    var categoryNames: Array<String> = arrayOf()
    private var foodTagNames: Array<String> = arrayOf()
    /**
     * Maps a localized category name to its id, so save can turn the text in categoryText back
     * into an id. A repeated name keeps the id of the last category that has it.
     */
    private val categoryIdMap = HashMap<String, String>()

    /**
     * This field and the ones below are the baseline for change detection on save: a field is only
     * written when its form text differs from the value stored here.
     */
    private var originalName: String = ""
    private var originalNameFr: String = ""
    /**
     * Holds food.price.toString(), so the comparison is by text. For example, a stored 12.0 gives
     * "12.0", so typing "12" counts as a change and sends price 12.0 again.
     */
    private var originalPrice: String = ""
    var introduction: String = ""
    var introductionFr: String = ""
    /**
     * Category name as received from the intent. The category callback changes categoryName but
     * not this field, and both the dialog's preselection and the save's change check read this
     * value.
     */
    private var originalCategoryName: String = ""
    /**
     * Restaurant type from AppSession; updateCoverRate only touches the tax buttons when this
     * equals "Restaurant".
     */
    private var restaurantType: String = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_menu_edit
    }

    /**
     * Wires the toolbar, category dialog, delete dialog and the two tax-rate buttons. These
     * handlers read fields only, not the intent.
     */
    override fun initData(savedInstanceState: Bundle?) {


        val customToolBar = findViewById<CustomToolBar>(ViewIds.toolbar)
        customToolBar.setLeftIcon(R.drawable.back)
        customToolBar.setLeftIconOnClickListener { finish() }
        customToolBar.setTitleText(getString(R.string.menudetail), true)

        // set category dialog
        findViewById<LinearLayout>(ViewIds.categoryLayout)?.setOnClickListener {
            // Only on the first open, look up the index of the current name in categoryNames; with
            // duplicate names the last match wins. Later opens keep the index from the last
            // choice.
            if (this.selectedCategoryIndex == -1) {
                this.categoryNames.indices.forEach { index: Int ->
                    val category = categoryNames[index]
                    if (category == categoryName) {
                        selectedCategoryIndex = index
                    }
                }
            }
            // Each open resets the highlighted name to the loaded category, not to one picked in
            // an earlier open, although categoryText keeps showing the last pick.
            selectedCategoryName = originalCategoryName
            categoryTypeDialog.show()
            categoryTypeDialog.showCategories(categoryNames.toList(), selectedCategoryName)
            // A choice only updates categoryText and the selection fields. Nothing is sent until
            // save, which reads categoryText back.
            categoryTypeDialog.setOnCategoryChosen { dialog, position, _, text ->
                AppLogger.instance.log("categoryTypeDialog position:$position" + ",,text:" + text)
                selectedCategoryIndex = position
                selectedCategoryName = text
                findViewById<TextView>(ViewIds.categoryText)?.text = text

            }
        }


        // This first access creates the lazy dialog.
        deleteDialog.setCanceledOnTouchOutside(false)
        // set collect action click
        deleteDialog.setCollectAction { dialog, tag, type ->
            when (tag) {
                0 -> {
                    deleteFood()
                    deleteDialog.dismiss()
                }
                1 -> {
                    deleteDialog.dismiss()
                }
            }
        }

        // The two buttons act as a pair: updateCoverRate selects one and clears the other, and has
        // no effect unless restaurantType is "Restaurant".
        findViewById<TextView>(ViewIds.tvaRateUncover).setOnClickListener {
            AppLogger.instance.log("showTvArate tvarateu UNCover")
            updateCoverRate(false)
        }

        findViewById<TextView>(ViewIds.tvaRateCover).setOnClickListener {
            AppLogger.instance.log("showTvArate tvarateCover")
            updateCoverRate(true)
        }

    }

    /**
     * Fills the form from the intent and AppSession, starts the category and tag loads, and then
     * installs the field and button listeners through initListeners.
     */
    override fun onAfterCreate() {

        // Chooses the French or the English set of tips and labels from the current app language.
        if (LanguageHelper.INSTANCE.isFrench()) {
            findViewById<TextView>(ViewIds.englishTip)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.frenchTip)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.englishLabel)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.frenchLabel)?.visibility = View.VISIBLE

            findViewById<TextView>(ViewIds.englishOnlyLabel).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.englishTip)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.frenchTip)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.englishLabel)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.frenchLabel)?.visibility = View.GONE


            findViewById<TextView>(ViewIds.englishOnlyLabel).visibility = View.VISIBLE
        }

        restaurantType = AppSession.default.restaurant?.type ?: ""
        val bundle = this.intent.extras
        // Without a serialized "food" extra the activity finishes and returns before anything
        // reads the lateinit food.
        if (bundle?.getSerializable("food") != null) {
            food = bundle.getSerializable("food") as MenuItem
        } else {
            finish()
            return
        }

        // A missing extra gives "".
        categoryName = this.intent.extras?.getString("curentCategoryName", "") ?: ""
        AppLogger.instance.log("curentCategoryName:" + this.categoryName + "，，tvRate： " + this.food.tvaRate)


        /// update image food
        val image = food.image
        // A null or empty image clears the view instead of loading anything.
        if (image != null && image.isNotEmpty()) {
            AppLogger.instance.log("initData   food.image != null----------------------" + food.image)
            loadFoodImage(findViewById<ImageView>(ViewIds.foodImage), image)
        } else {
            findViewById<ImageView>(ViewIds.foodImage)?.setImageDrawable(null)
        }


        // A limit that is null, zero or negative leaves the field empty; for example, 5 shows "5".
        food.maximumCountPerOrder?.toInt().let {
            if (it != null && it > 0) {
                findViewById<EditText>(ViewIds.purchaseLimit).setText(it.toString())
            }
        }

        // Only a strike price above zero is shown, formatted by Double.toString, so 9.5 shows
        // "9.5".
        food.originalPrice?.toDouble().let {
            if (it != null) {
                if (BigDecimal(it) > BigDecimal(0.0)) {
                    findViewById<EditText>(ViewIds.commodityLinePrice).setText(it.toString())
                }
            }
        }

        // The names and introductions are set before initListeners attaches its watchers, so
        // filling them here triggers no length or price messages.
        findViewById<EditText>(ViewIds.commodityName).setText(food.name)
        findViewById<EditText>(ViewIds.commodityNameFr).setText(food.nameFR ?: "")
        originalName = food.name
        originalNameFr = food.nameFR ?: ""
        AppLogger.instance.log("price---   " + food.price + ", food.tag.name---   " + food.tag?.name)
        findViewById<EditText>(ViewIds.commodityPrice).setText("" + food.price)
        originalPrice = food.price.toString()
        // introduction and introductionFr stay "" when the item has none, which matches an empty
        // field on save, so nothing is sent for them.
        food.introduction?.let {
            findViewById<EditText>(ViewIds.commondityProduce).setText(it)
            introduction = it
        }
        food.introductionFR?.let {
            findViewById<EditText>(ViewIds.commondityProduceFr).setText(it)
            introductionFr = it
        }

        // The baseline for category change detection is taken here, from the intent name, before
        // the categories arrive.
        originalCategoryName = categoryName
        findViewById<TextView>(ViewIds.categoryText).text = categoryName
        food.tag?.i18nName()


        // One progress dialog covers both the category load and the tag load; whichever callback
        // runs first dismisses it.
        showProgressDialog()
        AppSession.default.restaurant?.let {
            // For each category: update the shown name when its id matches the item, then append
            // the name to categoryNames and categoryIdMap. Nothing is loaded when there is no
            // current restaurant.
            AppSession.default.getCategories(it.id).subscribe({ categories ->
                categories.forEach { category: ItemCategory ->
                    if (food.categoryId == category.id) {
                        this.categoryName = category.i18nName
                        findViewById<TextView>(ViewIds.categoryText)?.text = categoryName
                    }
                    // += on an Array builds a new array each time.
                    this.categoryNames += category.i18nName
                    this.categoryIdMap[category.i18nName] = category.id
                }
                dismissProgressDialog()
            }, { error ->
                showErrorToast(this)
                dismissProgressDialog()
            })
        }

        // Tag names are collected into foodTagNames; a failure only closes the dialog.
        AppSession.default.getFoodTags().subscribe({ tags ->
            AppLogger.instance.log("result-size- " + tags.size)
            tags.forEach { tag ->
                this.foodTagNames += tag.i18nName()
            }
            dismissProgressDialog()
        }, { error ->
            dismissProgressDialog()
        })


        // Start with the uncover button selected, then scan the item's tags. The first tag whose
        // type is "Alcohol" selects the cover button and stops the scan; for example, types [Food,
        // Alcohol] end with cover selected.
        updateCoverRate(false)
        food.tags?.let { items ->
            run loop@ {
                items.forEach {
                    if (it.type == "Alcohol") {
                        updateCoverRate(true)
                        return@loop
                    } else {
                        updateCoverRate(false)
                    }
                }
            }
        }

        // The groups are copied into the working list, then snapshotted, then drawn; the snapshot
        // has to be taken before any edit can change the list.
        food.optionGroups?.let { optionGroups.addAll(it) }
        originalOptionGroups.addAll(ListUtils.copy(optionGroups))
        showOptionGroups(food, optionGroups)
        // Listeners are attached only after the fields are filled, so the initial setText calls do
        // not show validation messages.
        initListeners()
    }

    /**
     * Attaches live validation to the text fields, and sets up the save, delete and
     * add-option-group actions.
     */
    fun initListeners() {
        findViewById<CustomToolBar>(ViewIds.toolbar).setNavigationOnClickListener { finish() }

        // watchers on text fields
        findViewById<EditText>(ViewIds.commodityName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only warns past 400 characters. The text is not cut, and save does not check the
            // length.
            override fun afterTextChanged(s: Editable?) {
                val mLength = s?.length ?: 0
                if (mLength > 400) {
                    showErrorMessage(StringResources.getString(R.string.addDishNameTip))
                }
            }
        })

        findViewById<EditText>(ViewIds.commodityNameFr).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val mLength = s?.length ?: 0
                if (mLength > 400) {
                    showErrorMessage(StringResources.getString(R.string.addDishNameFrTip))
                }
            }
        })

        findViewById<EditText>(ViewIds.commodityPrice).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // For example, "12.345": pointNum is 2 and 6-2-1 = 3 decimals, which is more than
                // 2, so an error shows and delete(5,6) removes the third decimal, leaving "12.34".
                // Text that does not parse as a double, such as "." alone, is skipped.
                var tempNum = s?.toString() ?: ""

                if (!TextUtils.isEmpty(tempNum)) {
                    val pointNum = tempNum.indexOf(".")
                    val num = tempNum.toDoubleOrNull() ?: return
                    Logger().log("tempNum:${tempNum.length}" + ",,tempNum:" + num)
                    // The comparison is exact: 100000 passes and 100000.01 is flagged. Flagging
                    // only sets isSelected on the field and keeps the text.
                    if (BigDecimal(num) > BigDecimal(100000)) {
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceScpe))
                        findViewById<EditText>(ViewIds.commodityPrice).isSelected = true
                    } else {
                        findViewById<EditText>(ViewIds.commodityPrice).isSelected = false
                    }


                    // A point at index 0, as in ".123", is not checked here, because pointNum must
                    // be above 0.
                    if (pointNum > 0 && tempNum.length - pointNum - 1 > 2) {
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceTip))
                            // Editing s inside afterTextChanged calls this watcher again on the
                            // shorter text.
                            s?.delete(pointNum + 3, pointNum + 4)
                    }

                }
            }
        })

        // Same rules as the price field, applied to the strike price.
        findViewById<EditText>(ViewIds.commodityLinePrice).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                var tempNum = s?.toString() ?: ""

                if (!TextUtils.isEmpty(tempNum)) {
                    val pointNum = tempNum.indexOf(".")
                    val num = tempNum.toDoubleOrNull() ?: return
                    Logger().log("tempNum:${tempNum.length}" + ",,tempNum:" + num)
                    if (BigDecimal(num) > BigDecimal(100000)) {
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceScpe))
                        findViewById<EditText>(ViewIds.commodityLinePrice).isSelected = true
                    } else {
                        findViewById<EditText>(ViewIds.commodityLinePrice).isSelected = false
                    }


                    if (pointNum > 0 && tempNum.length - pointNum - 1 > 2) {
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceTip))
                        s?.delete(pointNum + 3, pointNum + 4)
                    }

                }
            }
        })

        // Warns for a limit above 1000; decimals are not checked here.
        findViewById<EditText>(ViewIds.purchaseLimit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val tempNum = s?.toString() ?: ""

                if (!TextUtils.isEmpty(tempNum)) {
                    val num = tempNum.toDoubleOrNull() ?: return
                    Logger().log("tempNum:${tempNum.length}" + ",,tempNum:" + num)
                    if (BigDecimal(num) > BigDecimal(1000)) {
                        showErrorMessage(StringResources.getString(R.string.purchaseLimitTip))
                        findViewById<EditText>(ViewIds.purchaseLimit)?.isSelected = true
                    } else {
                        findViewById<EditText>(ViewIds.purchaseLimit)?.isSelected = false
                    }

                }
            }
        })

        findViewById<EditText>(ViewIds.commondityProduce).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val mLength = s?.length ?: 0
                // Warns past 600 characters without cutting the text.
                if (mLength > 600) {
                    showErrorMessage(StringResources.getString(R.string.dishContextTip))
                }
            }
        })

        findViewById<EditText>(ViewIds.commondityProduceFr).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val mLength = s?.length ?: 0
                if (mLength > 600) {
                    showErrorMessage(StringResources.getString(R.string.dishContextFrTip))
                }
            }
        })


        // image picker click
        findViewById<ImageView>(ViewIds.foodImage).setOnClickListener {
            // Goes through the permission check; the picker only opens once storage permission is
            // held.
            choosePicture()
        }


        //Save food edited
        findViewById<TextView>(ViewIds.saveButton).setOnClickListener {
            // Only name, category text and price must be non-empty here. The range and decimal
            // checks follow, and any failure returns before the progress dialog is shown or
            // anything is sent.
            if (validateInput()) {


                // foodMap collects only the keys that change, plus created on every save.
                // updatedFood is the same object as food, not a copy.
                val foodMap = HashMap<String, Any>()
                val updatedFood: MenuItem = food

                val name = findViewById<EditText>(ViewIds.commodityName).text.toString()
                val nameFr = findViewById<EditText>(ViewIds.commodityNameFr).text.toString()
                val price = findViewById<EditText>(ViewIds.commodityPrice).text.toString()
                val category = findViewById<TextView>(ViewIds.categoryText).text.toString()
                val introduction = findViewById<EditText>(ViewIds.commondityProduce).text.toString()
                val introductionFr = findViewById<EditText>(ViewIds.commondityProduceFr).text.toString()

                // Unparsable price text shows an error toast and stops. A failed range or decimal
                // check marks the field with isSelected and returns.
                if (!TextUtils.isEmpty(price)) {
                    val pointNum = price.indexOf(".")
                    val num = price.toDoubleOrNull() ?: return@setOnClickListener showErrorToast(this)
                    Logger().log("commodityPrice:${price.length}" + ",,tempNum:" + num)
                    if (BigDecimal(num) > BigDecimal(100000)) {
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceScpe))
                        findViewById<EditText>(ViewIds.commodityPrice)?.isSelected = true
                        return@setOnClickListener
                    } else {
                        findViewById<EditText>(ViewIds.commodityPrice)?.isSelected = false
                    }

                    if (pointNum > 0 && price.length - pointNum - 1 > 2) {
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceTip))
                        findViewById<EditText>(ViewIds.commodityPrice)?.isSelected = true
                        return@setOnClickListener
                    } else {
                        findViewById<EditText>(ViewIds.commodityPrice)?.isSelected = false
                    }
                }

                // This local shadows the originalPrice field. Here it is the strike-price text,
                // while the price check further down uses this.originalPrice, the loaded sale
                // price.
                val originalPrice = findViewById<EditText>(ViewIds.commodityLinePrice).text.toString()

                if (!TextUtils.isEmpty(originalPrice)) {
                    val pointNum = originalPrice.indexOf(".")
                    val num = originalPrice.toDoubleOrNull() ?: return@setOnClickListener showErrorToast(this)
                    Logger().log("commodityPrice:${originalPrice.length}" + ",,tempNum:" + num)
                    if (BigDecimal(num) > BigDecimal(100000)) {
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceScpe))
                        findViewById<EditText>(ViewIds.commodityLinePrice)?.isSelected = true
                        return@setOnClickListener
                    } else {
                        findViewById<EditText>(ViewIds.commodityLinePrice)?.isSelected = false
                    }

                    if (pointNum > 0 && originalPrice.length - pointNum - 1 > 2) {
                        showErrorMessage(StringResources.getString(R.string.addDishPrinceTip))
                        findViewById<EditText>(ViewIds.commodityLinePrice)?.isSelected = true
                        return@setOnClickListener
                    } else {
                        findViewById<EditText>(ViewIds.commodityLinePrice)?.isSelected = false
                    }

                    // A valid strike price is always sent, whether or not it changed.
                    foodMap["originalPrice"] = num.toDouble()
                } else {
                    // An empty field sends FieldValue.delete() under this key only when the item already had a
                    // value. An item that never had one gets no entry.
                    if (food.originalPrice != null) {
                        foodMap["originalPrice"] = FieldValue.delete()
                    }
                }

                val maximumCountPerOrder = findViewById<EditText>(ViewIds.purchaseLimit).text.toString()

                // A limit above 1000 stops the save. Otherwise the text is stored as an Int on
                // both the object and the map.
                if (!TextUtils.isEmpty(maximumCountPerOrder)) {
                    val num = maximumCountPerOrder.toDouble()
                    Logger().log("tempNum:${maximumCountPerOrder.length}" + ",,tempNum:" + num)
                    if (BigDecimal(num) > BigDecimal(1000)) {
                        showErrorMessage(StringResources.getString(R.string.purchaseLimitTip))
                        findViewById<EditText>(ViewIds.purchaseLimit)?.isSelected = true
                        return@setOnClickListener
                    } else {
                        findViewById<EditText>(ViewIds.purchaseLimit)?.isSelected = false
                    }
                   AppLogger.instance.log("maximumCountPerOrder:" + maximumCountPerOrder)
                    updatedFood.maximumCountPerOrder = maximumCountPerOrder.toInt()
                    foodMap["maximumCountPerOrder"] = maximumCountPerOrder.toInt()
                } else {
                    // Same handling as originalPrice: an empty limit field writes FieldValue.delete() only when
                    // a limit was set before.
                    if (food.maximumCountPerOrder != null) {
                        foodMap["maximumCountPerOrder"] = FieldValue.delete()
                    }
                }
                // From here on, every path through the update callbacks dismisses this dialog.
                showProgressDialog()

                // Names and introductions go into the map only when the text differs from what was
                // loaded, so an empty nameFR field for an item with no nameFR sends nothing.
                if (originalName != name) {
                    foodMap["name"] = name
                    updatedFood.name = name
                }

                if (originalNameFr != nameFr) {
                    foodMap["nameFR"] = nameFr
                    updatedFood.nameFR = nameFr
                }

                if (this.introduction != introduction) {
                    foodMap["introduction"] = introduction
                    updatedFood.introduction = introduction
                }

                if (this.introductionFr != introductionFr) {
                    foodMap["introductionFR"] = introductionFr
                    updatedFood.introductionFR = introductionFr
                }

                // Price changes are detected by string comparison with the loaded price text, as
                // described on the field.
                if (this.originalPrice != price) {
                    foodMap["price"] = price.toDouble()
                    updatedFood.price = price.toDouble()
                }


                // The id is looked up by the name shown in categoryText, so this depends on
                // getCategories having already filled categoryIdMap.
                if (originalCategoryName != category) {
                    val categoryId = categoryIdMap[category].toString()
                    foodMap["categoryId"] = categoryId
                    updatedFood.categoryId = categoryId
                }



                // Sends the whole working list when it differs from the snapshot.
                if (!ListUtils.isEqual(originalOptionGroups, optionGroups)) {
                    foodMap["optionGroups"] = optionGroups
                    updatedFood.optionGroups = optionGroups
                }

                val tagList = ArrayList<Tag>()
                // Both flags stay false when restaurantType is not "Restaurant", because
                // updateCoverRate then selects nothing; in that case tags and tvaRate are left out
                // of the update.
                val tvArateCover: Boolean = findViewById<TextView>(ViewIds.tvaRateCover)?.isSelected ?: false
                val tvArateUnCover: Boolean =
                    findViewById<TextView>(ViewIds.tvaRateUncover)?.isSelected ?: false

                // With cover selected, the tags are replaced by this single fixed tag and tvaRate
                // becomes 0.20.
                if (tvArateCover) {
                    val tag: Tag = Tag()
                    tag.id = "myW78oxodz8OhHveYGEL"
                    tag.name = "酒类"
                    tag.nameFR = "Alcool"
                    tag.type = "Alcohol"
                    tagList.add(tag)
                    foodMap["tags"] = tagList
                    foodMap["tvaRate"] = 0.20
                    updatedFood.tags = tagList
                    updatedFood.tvaRate = 0.20
                }

                // With uncover selected, the tags are replaced by an empty list and tvaRate
                // becomes 0.10. updateCoverRate keeps at most one of the two flags true.
                if (tvArateUnCover) {
                    foodMap["tags"] = tagList
                    foodMap["tvaRate"] = 0.10
                    updatedFood.tags = tagList
                    updatedFood.tvaRate = 0.10
                }




                // created is reset to the current time on every save.
                foodMap["created"] = System.currentTimeMillis()
                updatedFood.created = System.currentTimeMillis()
                // A new file name is made on every save, whether or not a picture was picked; it
                // is only used when imageUri is set.
                val imageId = UUID.randomUUID().toString() + ".jpg"
                AppLogger.instance.log("foosdd:" + updatedFood.json())

                // The field update runs first, and the picture upload starts only after it
                // succeeds. A failed upload therefore leaves the field changes saved, the dialog
                // dismissed and the screen open.
                AppSession.default.updateFood(food.id, foodMap).subscribe({


                    if (imageUri != null) {
                        // The picture is stored under foods/ with that name. On upload success,
                        // updateImage links it to the item before the activity finishes with 302.
                        val imageReference = AppSession.default.getStorageReference("foods/$imageId")
                        imageUri?.let {
                            val uploadTask = imageReference.putFile(it)

                            uploadTask.addOnSuccessListener(object : OnSuccessListener<UploadTask.TaskSnapshot> {
                                override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
                                    Toast.makeText(this@MenuDetailActivity, "Uploaded", Toast.LENGTH_SHORT)
                                        .show()

                                    AppSession.default.updateImage(food, imageId).subscribe({
                                        dismissProgressDialog()
                                        setResult(302)
                                        AppLogger.instance.log("Ok Uploaded 88")
                                        finish()
                                    }, { error ->
                                        AppLogger.instance.log("message------------ " + error.message)
                                        dismissProgressDialog()
                                    })
                                }
                            })

                            uploadTask.addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(exception: Exception) {
                                    Toast.makeText(this@MenuDetailActivity, "Failed " + exception.message, Toast.LENGTH_SHORT)
                                        .show()
                                    AppLogger.instance.log("Failed Uploaded")
                                    dismissProgressDialog()
                                }
                            })
                            // Progress is only logged, as a percentage of bytes sent out of the
                            // total.
                            uploadTask.addOnProgressListener(object : OnProgressListener<UploadTask.TaskSnapshot> {
                                override fun onProgress(snapshot: UploadTask.TaskSnapshot) {
                                    val progress =
                                        100.0 * snapshot.bytesTransferred / snapshot.totalByteCount
                                    AppLogger.instance.log("progress----------------$progress")
                                }
                            })

                        }

                    } else {
                        // Without a new picture, the save finishes right away with result 302.
                        AppLogger.instance.log("Ok Uploaded 77")
                        dismissProgressDialog()
                        setResult(302)
                        AppLogger.instance.log("Ok Uploaded 00")
                        finish()
                    }
                }, { error ->
                    AppLogger.instance.log("err food ----------" + error.message)
                    // If the update fails, an error toast shows and the screen stays open so the
                    // user can try again.
                    showErrorToast(this)
                    dismissProgressDialog()

                })

            }
        }

        findViewById<TextView>(ViewIds.deleteButton)?.setOnClickListener {
            deleteDialog.show()
        }

        // Sends the current working list; the answer comes back to onActivityResult with request
        // 103.
        findViewById<TextView>(R.id.addOptionGroupButton).setOnClickListener {
            val intent = Intent(this, MenuSecondActivity::class.java)
            intent.putExtra("foodOptionGroupList", optionGroups)
            startActivityForResult(intent, 103)
        }

    }

    /**
     * Created on first use, which is the setCanceledOnTouchOutside call in initData.
     */
    val deleteDialog: DishDeleteDialog by lazy {
        DishDeleteDialog(
            this
        )
    }

    /**
     * Returns false at the first empty field, in the order name, category text, price, after
     * showing that field's message. A field holding only spaces passes.
     */
    private fun validateInput(): Boolean {
        val name = findViewById<EditText>(ViewIds.commodityName).text.toString()
        val category = findViewById<TextView>(ViewIds.categoryText).text.toString()
        val price = findViewById<EditText>(ViewIds.commodityPrice).text.toString()
        if (name.isEmpty()) {
            showErrorMessage( getString(R.string.productNameNotEmpty))
            return false
        }
        if (category.isEmpty()) {
            showErrorMessage( getString(R.string.typeNameNotEmpty))
            return false
        }
        if (price.isEmpty()) {
            showErrorMessage( getString(R.string.priceNotEmpty))
            return false
        }

        return true
    }

    /**
     * Single-image picker whose result returns through onActivityResult with request 101; the
     * selection and check listeners only log.
     */
    private fun openImagePicker() {

        val selectionCreator = Matisse.from(this).choose(MimeType.ofImage(), false)
        selectionCreator.countable(true)
        selectionCreator.maxSelectable(1)
        selectionCreator.addFilter(GifSizeFilter(32, 32, 2097152))
        selectionCreator.restrictOrientation(-1)
        selectionCreator.thumbnailScale(0.85f)
        selectionCreator.imageEngine(GlideEngine())
        selectionCreator.setOnSelectedListener { uriList, pathList ->
            AppLogger.instance.log("onSelected: pathList=$pathList")

        }
        selectionCreator.showSingleMediaType(true)
        selectionCreator.originalEnable(true)
        selectionCreator.maxOriginalSize(20)
        selectionCreator.autoHideToolbarOnSingleTap(true)
        selectionCreator.setOnCheckedListener { isChecked -> AppLogger.instance.log("onCheck: isChecked=$isChecked") }
        selectionCreator.forResult(101)

    }



    /**
     * True only when both the read and the write storage permissions are held.
     */
    private fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(
            this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * EasyPermissions calls this method again once request 100 is fully granted, and the call then
     * opens the picker.
     */
    @AfterPermissionGranted(100)
    private fun choosePicture() {
        if (hasStoragePermission()) {
            openImagePicker()
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.rationale_read), 100,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    // The picker is opened by choosePicture, which EasyPermissions calls again after the grant.
    override fun onPermissionsGranted(permsRequestCode: Int, list: List<String>) {
    }

    /**
     * Only a permanent denial leads to the settings dialog. An ordinary denial does nothing, and
     * tapping the picture asks again.
     */
    override fun onPermissionsDenied(permsRequestCode: Int, list: List<String>) {
        /*没有给权限*/
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Handles the picker result (101) and the option-group editor result (103); other request
     * codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.instance.log("requestCode-- " + requestCode)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val mSelected = Matisse.obtainResult(data)
            // maxSelectable(1) allows one URI. It replaces any earlier pick and is only stored
            // here; the upload waits for save.
            val imageUri: Uri = mSelected[0]
            this.imageUri = imageUri
            AppLogger.instance.log("onActivityResult uri------------" + imageUri.path)

            glideWith(this).load(imageUri).into(findViewById<ImageView>(ViewIds.foodImage))
        }

        // Option groups: 303 adds a new group, 304 returns the edited list, 300 deletes the group
        // at "position".
        if (103 == requestCode && data != null) {
            // Any other result code leaves the list unchanged, but the list is still redrawn.
            when (resultCode) {
                303 -> optionGroups.add(data.getSerializableExtra("foodOptionGroup") as OptionGroup)
                304 -> {
                    // Copied first: the returned list can be this same optionGroups list.
                    val groups = ArrayList(data.getSerializableExtra("foodOptionGroupList") as ArrayList<OptionGroup>)
                    optionGroups.clear()
                    optionGroups.addAll(groups)
                }
                // Without a "position" extra, the first group is removed.
                300 -> optionGroups.removeAt(data.getIntExtra("position", 0))
            }
            showOptionGroups(food, optionGroups)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Draws the picked picture from its URI each time the screen comes back to the front; Android
     * calls onActivityResult before this, so a new pick is already stored.
     */
    override fun onResume() {
        super.onResume()

        AppLogger.instance.log("onResume  uri--------" + (imageUri == null))
        imageUri?.let {
            findViewById<ImageView>(ViewIds.foodImage)?.setImageURI(it)
        }
    }

    /**
     * Deletes the item by id. Success shows a message and finishes with 305; failure shows a
     * message and keeps the screen open.
     */
    fun deleteFood() {
        AppSession.default.deleteFoodItem(food.id).subscribe({ _ ->
            AppLogger.instance.log("success foodid :" + food.id)
            showErrorMessage(StringResources.getString(R.string.menuDeleteSuccess))
            setResult(305)
            this.finish()
        }, { error ->
            showErrorMessage(StringResources.getString(R.string.menuDeleteFaile))
            AppLogger.instance.log("faile foodid :" + error.message)

        })

    }

    /**
     * Selects one tax button with white text and clears the other. Save reads this isSelected
     * state. When restaurantType is not "Restaurant" it changes nothing, so both buttons stay
     * unselected.
     */
    fun updateCoverRate(coverRate: Boolean){
        AppLogger.instance.log("showTvArate coverRate :" + coverRate)
        if(restaurantType == "Restaurant") {
            AppLogger.instance.log("showTvArate coverRate 000")
            if (coverRate) {

                AppLogger.instance.log("showTvArate coverRate 1111")

                findViewById<TextView>(ViewIds.tvaRateCover).isSelected = true
                findViewById<TextView>(ViewIds.tvaRateCover).setTextColor(resources.getColor(R.color.white))

                findViewById<TextView>(ViewIds.tvaRateUncover).isSelected = false
                findViewById<TextView>(ViewIds.tvaRateUncover).setTextColor(resources.getColor(R.color.d1F1F1F))

            }else{
                AppLogger.instance.log("showTvArate coverRate 222")
                findViewById<TextView>(ViewIds.tvaRateUncover).isSelected = true
                findViewById<TextView>(ViewIds.tvaRateUncover).setTextColor(resources.getColor(R.color.white))

                findViewById<TextView>(ViewIds.tvaRateCover).isSelected = false
                findViewById<TextView>(ViewIds.tvaRateCover).setTextColor(resources.getColor(R.color.d1F1F1F))
            }
        }
    }

    /**
     * Dialog state: the name preselected when the dialog opens, the dialog itself (created on
     * first tap), and the chosen index, where -1 means not yet looked up.
     */
    var selectedCategoryName: String = ""
    val categoryTypeDialog: CategoryTypeDialog by lazy { CategoryTypeDialog(this) }
    var selectedCategoryIndex = -1

}
