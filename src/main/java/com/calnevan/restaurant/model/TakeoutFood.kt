/*
 * Represents an item in a takeout cart, built empty, from a menu item, or from another cart item,
 * with option groups passed through a clone helper when copying. Prices build in layers: base
 * price plus selected option costs, then an applied coupon's discount and amount, then times
 * count. Equality uses only the id, while orderedFoodId also encodes option choices.
 */
package com.calnevan.restaurant.model

import com.calnevan.restaurant.common.LanguageHelper

class TakeoutFood {

    lateinit var id: String
    var categoryId: String? = null
    lateinit var name: String
    var nameFR: String? = null
    var price = 0.0
    var image: String? = null
    var optionGroups: List<OptionGroup>
    var count = 0
    var priority = 0
    var ownedCoupon: FoodCoupon? = null

    var appliedCoupon: FoodCoupon? = null

    /**
     * Id and name are lateinit, so reading them before assignment throws.
     */
    constructor() {
        optionGroups = ArrayList()
    }

    /**
     * The menu item's id and name must be non-null or !! throws; a null image becomes an empty
     * string and count starts at zero.
     */
    constructor(food: MenuItem) {

        optionGroups = ArrayList()
        id = food.id!!
        categoryId = food.categoryId
        name = food.name!!
        nameFR = food.nameFR
        price = food.price
        image = if (food.image == null) "" else food.image
        optionGroups = if (food.optionGroups == null) {
            ArrayList()
        } else CartUtilsKt.clone(food.optionGroups!!)
        count = 0
        priority = food.priority
        ownedCoupon = food.ownedCoupon

    }

    /**
     * Also copies count and the applied coupon, which the menu-item constructor leaves unset.
     */
    constructor(food: TakeoutFood) {
        optionGroups = ArrayList()
        id = food.id
        categoryId = food.categoryId
        name = food.name
        nameFR = food.nameFR
        price = food.price
        image = food.image
        optionGroups = CartUtilsKt.clone(food.optionGroups)
        count = food.count
        priority = food.priority
        ownedCoupon = food.ownedCoupon
        appliedCoupon = food.appliedCoupon
    }

    /**
     * Items with equal ids are equal whatever their options or count.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TakeoutFood

        return if (id != other.id) false else true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    private val priceWithCoupon: Double
        get() {
            // Example: options price 10.0, discount 0.2 and amount 1.0 give 10.0 * 0.8 - 1.0 = 7.0
            // per unit.
            val coupon = appliedCoupon ?: return priceWithOptions
            return priceWithOptions * (1 - coupon.discount) - coupon.amount
        }

    val totalPriceWithCoupon: Double
        get() = count * priceWithCoupon

    /**
     * Example: base 8.0 with one option at 1.5 and count 2 gives 8.0 + 3.0 = 11.0.
     */
    val priceWithOptions: Double
        get() = price + selectedOptions.fold(0.0) { total, item -> total + item.price * item.count }

    private val selectedOptions: List<ItemOption>
        get() = optionGroups?.flatMap { it.options }?.filter { it.count > 0 } ?: emptyList()

    val optionsDescriptions: String
        get() = selectedOptions.joinToString("/ ") { it.nameWithCount }

    val optionsDescriptionsForPrint: String
        get() = selectedOptions.joinToString("\n    -") { it.nameWithCount }

    val description: String
        get() {
            val coupon = appliedCoupon ?: return i18nName
            return "$i18nName ${coupon.description}"
        }

    // The food id followed by every group's name and all its option names with their counts
    val orderedFoodId: String
        get() {
            val groups = optionGroups ?: return id
            // Example: id f1 with group Size holding Small at 0 and Large at 1 yields
            // f1SizeSmall0Large1.
            return id + groups.fold("") { acc1, group ->
                val name = group.name
                val options = group.options.fold("") { acc2, opt ->
                    acc2 + opt.name + opt.count
                }
                acc1 + "$name$options"
            }
        }

    val json: Map<String, Any?>
        get() {
            val map = mutableMapOf<String, Any?>(
                "id" to id,
                "name" to name,
                "price" to price,
                "image" to (image ?: ""),
                "count" to count,
                "priceWithOptions" to priceWithOptions)

            // optionGroups is declared non-null, so its key is always written; category and coupon
            // keys appear only when set.
            optionGroups?.let { items -> map["optionGroups"] = items.map { it.json() } }

            categoryId?.let { map["categoryId"] = it }

            ownedCoupon?.let { map["ownedCoupon"] = it.json }
            appliedCoupon?.let { map["appliedCoupon"] = it.json }
            return map
        }

    val i18nName: String
        get() = LanguageHelper.INSTANCE.pickFrenchFallback(name, nameFR)
}
