/*
 * Connects the restaurant app to Firestore and Firebase Storage: it reads and writes menu items,
 * categories, orders, reviews, invoices and restaurant settings, and turns each Task callback into
 * an RxJava Single or Observable or a snapshot-listener callback. One-shot reads go through
 * getDocument and getDocuments, which map snapshots to Identifiable models and copy each Firestore
 * document id into the model. The signed-in restaurant lives in restaurantCache; fetchRestaurant
 * and setRestaurant fill it, and isOwner, logError and queryOrderByOrderNum read it. Several
 * writers only stage updates in the shared Config.batch, and nothing reaches the server until
 * commitBatch runs. Conditional status changes re-read the order first and write only if its
 * stored status still matches.
 */
package com.calnevan.restaurant.common.api

import android.app.Application
import android.content.Context
import android.os.Environment
import com.calnevan.restaurant.base.FyslApplication
import com.calnevan.restaurant.common.LogTags
import com.calnevan.restaurant.common.crash.CrashHandler
import com.calnevan.restaurant.common.crash.log.LogUtil
import com.calnevan.restaurant.common.crash.log.LogWriter
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.common.support.FreshchatHelper
import com.calnevan.restaurant.common.FcmTokenManager
import com.calnevan.restaurant.common.LanguageHelper
import com.calnevan.restaurant.common.PushTokenManager
import com.calnevan.restaurant.model.Banner
import com.calnevan.restaurant.model.Identifiable
import com.calnevan.restaurant.model.ItemCategory
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.model.Order
import com.calnevan.restaurant.model.Restaurant
import com.calnevan.restaurant.model.RestaurantFeedback
import com.calnevan.restaurant.model.RestaurantInvoices
import com.calnevan.restaurant.model.Review
import com.calnevan.restaurant.model.Tag
import com.calnevan.restaurant.model.AppVersion
import com.calnevan.restaurant.util.Logger
import app.util.date.format.DateFormatter
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.util.Date

object FirebaseRepository {
    /**
     * Looked up on every read from the default FirebaseApp; setRestaurant skips the Freshchat
     * update when this is null.
     */
    val context: Context? get() = FirebaseApp.getInstance()?.applicationContext

    /**
     * Only setRestaurant assigns this. Once it holds a restaurant with a non-empty id,
     * fetchRestaurant returns it without a query.
     */
    private var restaurantCache: Restaurant? = null

    val restaurant: Restaurant? get() = restaurantCache

    val firebaseUser: FirebaseUser? get() = FirebaseAuth.getInstance().currentUser

    /**
     * False when nobody is signed in or no restaurant is cached. Otherwise the uid is looked up in
     * restaurant.users, and a missing entry or null roles also ends up false through the == true
     * comparison.
     */
    val isOwner: Boolean get() {
        val uid = firebaseUser?.uid ?: return false
        val restaurant = restaurant ?: return false

        val userAccount = restaurant.users[uid]
        return userAccount?.roles?.contains("OWNER_ROLE") == true
    }

    /**
     * Moves the order from Pending straight to Done with no times attached, and only when the
     * freshly read order is still Pending.
     */
    fun acceptForHereIfNeeded(order: Order): Single<Unit> = updateOrderStatusIfNeeded(order, Order.OrderStatus.Pending, Order.OrderStatus.Done, null, null)

    /**
     * Pending to Preparing, through the read-then-write check in updateOrderStatusIfNeeded; any
     * other stored status completes with Unit and writes nothing.
     */
    fun acceptOrderIfNeeded(order: Order, awaitingProcessTime: Long?, expectedPreparedTime: Long?): Single<Unit> = updateOrderStatusIfNeeded(order, Order.OrderStatus.Pending, Order.OrderStatus.Preparing, awaitingProcessTime, expectedPreparedTime)

    /**
     * Same check as acceptOrderIfNeeded, but the starting status must be Created, which pre-orders
     * start in.
     */
    fun acceptPreOrderIfNeeded(order: Order, awaitingProcessTime: Long?,
                               expectedPreparedTime: Long?
    ): Single<Unit> = updateOrderStatusIfNeeded(order, Order.OrderStatus.Created, Order.OrderStatus.Preparing, awaitingProcessTime, expectedPreparedTime)

    /**
     * Created to Pending through updateOrderStatusTime, which stores awaitingProcessTime as
     * acceptedTime and copies the order's requiredPreparedTime into expectedPreparedTime.
     */
    fun acceptPreOrderSaveTime(order: Order, awaitingProcessTime: Long?): Single<Unit> = updateOrderStatusTime(order, Order.OrderStatus.Created, Order.OrderStatus.Pending, awaitingProcessTime)

    fun addFood(food: MenuItem, jsonObject: Map<String, Any>): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Config.foods.document().set(jsonObject)
                .addOnSuccessListener {
                    Logger().log("addFood success")
                    emitter.onNext(Unit)
                }
                .addOnFailureListener {
                    Logger().log("addFood :"+ it +",message:"+it.message)
                    emitter.onError(it)
                }
        }
    }

    /**
     * Stores foodCategory.json() under a new auto-id document. The name is assigned to the
     * in-memory category only after the write succeeds, so the stored document keeps whatever name
     * json() produced beforehand.
     */
    fun addFoodCategory(foodCategory: ItemCategory, name: String): Single<Unit> {
        return Single.create<Unit> { emitter ->
            val categoryRef = Config.foodCategories.document()
            categoryRef.set(foodCategory.json())
                .addOnFailureListener { emitter.onError(it) }
                .addOnSuccessListener {
                    foodCategory.name = name
                    emitter.onSuccess(Unit)
                }
        }
    }

    /**
     * Fire-and-forget: the completion listener is empty, so the caller learns nothing of success
     * or failure.
     */
    fun addLog(appLog: RestaurantFeedback) {
            Config.logs.add(appLog.json).addOnCompleteListener {  }
    }

    /**
     * Stages the same value into priority and priorityFR in the shared batch. It has no effect
     * until commitBatch, and a batched update on a missing document makes the whole commit fail.
     */
    fun updateCategoryPriority(categoryId: String, priority: Int) {
        val data = mutableMapOf<String, Any>().apply {
            this["priority"] = priority
            this["priorityFR"] = priority
        }
        val categoryRef = Config.foodCategories.document(categoryId)
        Config.batch.update(categoryRef, data)
    }

    /**
     * Returns at most five orders that match both the restaurant and the order number.
     */
    fun checkOrders(restaurantId: String, orderNum: String): Observable<List<Order>> {
        val query = Config.orders
            .whereEqualTo("restaurantId", restaurantId)
            .whereEqualTo("orderNumber", orderNum)
            .limit(5)
        return getDocuments(query, Order::class.java)
    }

    /**
     * Replaces the batch with a fresh one, which drops every staged write. A Firestore WriteBatch
     * cannot be modified after it has been committed, so a new one is needed before staging again.
     */
    fun clearBatch() {
        Config.batch = Config.db.batch()
    }

    fun commitBatch(): Single<Unit> {
        // This log runs when commitBatch is called; the commit itself starts only when the
        // returned Single is subscribed.
        Logger().log("commitBatch 000")
        return Single.create<Unit> { emitter ->
            Config.batch.commit()
                .addOnSuccessListener {
                    Logger().log("commitBatch OnSuccess")
                    emitter.onSuccess(Unit)
                }
                .addOnFailureListener {
                    Logger().log("commitBatch Failure:"+it.message)
                    emitter.onError(it)
                }
            // Runs right after the commit is started, before its success or failure arrives.
            AppSession.default.clearBatch()
        }
    }

    /**
     * Deletes only the category document; foods that carry its id as categoryId are not touched
     * here.
     */
    fun deleteFoodCategory(id: String): Single<Unit> {
        return Single.create<Unit> { emitter ->
            val categoryRef = Config.foodCategories.document(id)
            categoryRef.delete()
                .addOnFailureListener { emitter.onError(it) }
                .addOnSuccessListener { emitter.onSuccess(Unit) }
        }
    }

    fun deleteFoodItem(foodId: String): Single<Unit> {
        return Single.create<Unit> { emitter ->
            Config.foods.document(foodId).delete()
                .addOnFailureListener { emitter.onError(it) }
                .addOnSuccessListener { emitter.onSuccess(Unit) }
        }
    }

    /**
     * Does not delete the review. It overwrites restaurantReply with empty text and a fresh
     * editedTime, the same shape replyOrderReview writes.
     */
    fun deleteOrderReview(reviewId: String): Single<Unit> {
        // The timestamp is taken when the method is called, not when the Single is subscribed.
        val reply = mapOf("editedTime" to Date().time, "text" to "")
        return Single.create<Unit> { emitter ->
            Config.orderReviews.document(reviewId)
                .update(mapOf(Pair("restaurantReply", reply)))
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Takes two steps: it resolves a download URL for the invoice path in the ERP bucket, then
     * downloadFileByDownloadUrl saves that URL's content into localFile.
     */
    fun downloadFile(localFile: File, fileName: String): Single<Unit> {
        return Single.create<Unit> { emitter ->
            FirebaseStorage.getInstance(Env.current.erpBucket.bucket)
                .reference
                .child("order_invoices/restaurantMerchFR//$fileName")
                .downloadUrl.addOnSuccessListener { task ->
                    val downloadUrl = task.toString()
                    // The inner Single's success or error is passed on to the outer emitter.
                    downloadFileByDownloadUrl(localFile, downloadUrl).subscribe({
                        emitter.onSuccess(Unit)
                    }, {
                        emitter.onError(it)
                    })
                }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Reads one fixed document. If it does not exist, toObject yields null and the stream errors
     * with "not found"; otherwise it emits once without completing.
     */
    fun getAppPreferences(): Observable<AppVersion> {
            return Observable.create<AppVersion> { emitter ->
                    Config.db.document("fangyuanshili/RestaurantAppPreferences")
                        .get()
                        .addOnSuccessListener { result ->
                            val data = result.toObject(AppVersion::class.java)
                                ?: return@addOnSuccessListener emitter.onError(Exception("not found"))
                            emitter.onNext(data)
                        }
                        .addOnFailureListener { emitter.onError(it) }
            }
        }

    fun getCategories(restaurantId: String): Observable<List<ItemCategory>> {
        val query = Config.foodCategories
            .whereEqualTo("restaurantId", restaurantId)
        return getDocuments(query, ItemCategory::class.java)
    }

    fun getCategoryFoods(categoryId: String): Observable<List<MenuItem>> {
        val query = Config.foods
            .whereEqualTo("categoryId", categoryId)
        return getDocuments(query, MenuItem::class.java)
    }

    /**
     * Loads the whole menu item document; getDocument sets its id from the snapshot.
     */
    fun getFoodOptionGroup(foodId: String): Single<MenuItem> {
        val ref = Config.foods.document(foodId)
        return getDocument(ref, MenuItem::class.java)
    }

    fun getFoodTags(): Observable<List<Tag>> = getDocuments(Config.foodTags, Tag::class.java)

    fun getFoods(restaurantId: String): Observable<List<MenuItem>> {
        val query = Config.foods
            .whereEqualTo("restaurantId", restaurantId)
        return getDocuments(query, MenuItem::class.java)
    }

    /**
     * With no signed-in user, it clears the cached restaurant through setRestaurant(null), which
     * also triggers the token uploads. getIdToken(false) reuses a cached token unless it has
     * expired, and every failure is reported as "token not found", which drops the original cause.
     */
    fun getObsToken(): Observable<String> {
        return Observable.create<String> { emitter ->
            val user = firebaseUser
            if (user == null) {
                setRestaurant(null)
                emitter.onError(Exception("not found"))
                return@create
            }

            user.getIdToken(false)
                .addOnSuccessListener {
                    try {
                        it.token?.let { emitter.onNext(it) }?: kotlin.run {
                            emitter.onError(Exception("token not found"))
                        }
                    }catch (e: Exception){
                        emitter.onError(Exception("token not found"))
                    }
                }
                .addOnFailureListener { emitter.onError(Exception("token not found")) }
        }
    }

    fun getOrder(orderId: String): Single<Order> {
        return getDocument(Config.orders.document(orderId), Order::class.java)
    }

    /**
     * The 100 most recently created orders of the restaurant, newest first.
     */
    fun getOrders(restaurantId: String): Observable<List<Order>> {
        val query = Config.orders
            .whereEqualTo("restaurantId", restaurantId)
            .orderBy("createdTime", Query.Direction.DESCENDING)
            .limit(100)
        return getDocuments(query, Order::class.java)
    }

    /**
     * The status list must not be empty, because Firestore rejects an empty whereIn list.
     */
    fun getOrders(restaurantId: String, status: List<String>, createdTime: Long): Observable<List<Order>> {
        val query = Config.orders
            .whereEqualTo("restaurantId", restaurantId)
            .whereIn("status", status)
            .orderBy("createdTime", Query.Direction.DESCENDING)
            .limit(100)
        return getDocuments(query, Order::class.java)
    }

    /**
     * The window is the calendar day that contains createdTime, as DateFormatter computes it, and
     * it is matched against doneTime. For example, an order created late yesterday and finished
     * this morning is returned for today's createdTime.
     */
    fun getOrdersByTime(restaurantId: String, status: List<String>, createdTime: Long): Observable<List<Order>> {
        val date = Date(createdTime)
        val startTime = DateFormatter.startOfDay(date)
        val endTime = DateFormatter.endOfDay(date)

        val query = Config.orders
            .whereEqualTo("restaurantId", restaurantId)
            .whereIn("status", status)
            .whereGreaterThanOrEqualTo("doneTime", startTime)
            .whereLessThanOrEqualTo("doneTime", endTime)
            .orderBy("doneTime", Query.Direction.DESCENDING)
            .limit(100)
        return getDocuments(query, Order::class.java)
    }

    /**
     * Only invoices marked SENT, newest fromDate first, with no limit.
     */
    fun getRestaurantInvoices(restaurantId: String): Observable<List<RestaurantInvoices>> {
        val query = Config.restaurantInvoices
            .whereEqualTo("restaurantId", restaurantId)
            .whereEqualTo("status", "SENT")
            .orderBy("fromDate", Query.Direction.DESCENDING)
        return getDocuments(query, RestaurantInvoices::class.java)
    }

    /**
     * The path is resolved under Config.storageRef.
     */
    fun getStorageReference(path: String): StorageReference = Config.storageRef.child(path)

    /**
     * The path is resolved from the root of Config.storage, not under Config.storageRef.
     */
    fun getStorageReferenceByAbsolutePath(path: String): StorageReference = Config.storage.getReference(path)

    /**
     * Single counterpart of getObsToken with the same no-user handling. It reads the completed
     * task in one listener, so both failure and a null token end in "token not found".
     */
    fun getToken(): Single<String> {
        return Single.create<String> { emitter ->
            val user = firebaseUser
            if (user == null) {
                setRestaurant(null)
                emitter.onError(Exception("not found"))
                return@create
            }

            user.getIdToken(false).addOnCompleteListener {
                try {
                    // getResult throws when the task has failed
                    val result = it.result?.token
                    if (result == null) {
                        emitter.onError(Exception("token not found"))
                        return@addOnCompleteListener
                    }
                    emitter.onSuccess(result)
                } catch (e: Exception) {
                    emitter.onError(Exception("token not found"))
                }
            }
        }
    }

    /**
     * Each missing piece falls back to a placeholder so the entry can still be built. The entry is
     * written locally, which only happens under the monkey monitor, and also sent to the logs
     * collection.
     */
    fun logError(e: Throwable) {
        val message = e.message ?: "empty error"
        val restaurantName = restaurant?.name ?: "empty name"
        val restaurantId = restaurant?.id ?: "empty id"
        val log = RestaurantFeedback(message, restaurantName, restaurantId)
        writeLogErrorToLocal(log.json.toString())
        addLog(log)
    }

    /**
     * Always overwrites both name and nameFR, so calling it with the defaults sets both to "".
     * When maximumCountPerOrder is null, the stored limit is left as it is rather than cleared.
     */
    fun modifyFoodCategory(foodCategory: ItemCategory, name: String = "", nameFR: String = "", maximumCountPerOrder: Int? = null): Single<Unit> {
        return Single.create<Unit> { emitter ->
            val data = mutableMapOf<String, Any>(
                Pair("name", name),
                Pair("nameFR", nameFR)
            )
            if (maximumCountPerOrder != null) {
                data["maximumCountPerOrder"] = maximumCountPerOrder
            }

            Config.foodCategories.document(foodCategory.id)
                .update(data)
                .addOnFailureListener { emitter.onError(it) }
                .addOnSuccessListener { emitter.onSuccess(Unit) }
        }
    }

    /**
     * The language is picked once, when the listener is registered. A later language change needs
     * a new registration. Banners arrive sorted by p, highest first; a conversion failure gives
     * null and the listener's exception.
     */
    fun observeCarousels(didChange: (List<Banner>?, Exception?) -> Unit): ListenerRegistration {
        val language = LanguageHelper.INSTANCE.pickFrenchFallback("zh", "fr")
        val query = Config.carousels
            .whereEqualTo("language", language)
        return query.addSnapshotListener { snapshot, exception ->
            if (snapshot == null) {
                didChange(null, exception)
                return@addSnapshotListener
            }

            // No scheduler is given, so the conversion runs on the listener's thread during
            // subscribe. A document that fails to convert sends the listener down the error
            // branch.
            snapshot.toObservableObjects(Banner::class.java)
                .subscribe({
                    val result = it.sortedByDescending { it.p }
                    didChange(result, exception)
                }, {
                    didChange(null, exception)
                })
        }
    }

    /**
     * The 200 most recently edited reviews whose nested order.restaurantId matches, newest first.
     */
    fun observeOrderReviewsByRestaurantId(id: String, didChange: (List<Review>?, Exception?) -> Unit): ListenerRegistration {
        val query = Config.orderReviews
            .whereEqualTo("order.restaurantId", id)
            .orderBy("editedTime", Query.Direction.DESCENDING)
            .limit(200)
        return query.addSnapshotListener { snapshot, exception ->
            if (snapshot == null) {
                didChange(null, exception)
                return@addSnapshotListener
            }

            snapshot.toObservableObjects(Review::class.java)
                .subscribe({
                    didChange(it, exception)
                }, {
                    // On a conversion failure this passes the listener's own exception, which may
                    // be null, not the conversion error.
                    didChange(null, exception)
                })
        }
    }

    /**
     * Orders with the given status created at or after createdTime, newest first, with no limit.
     */
    fun observeOrdersCreated(restaurantId: String, status: String, createdTime: Long, didChange: (List<Order>?, Exception?) -> Unit): ListenerRegistration {
        val query = Config.orders
            .whereEqualTo("restaurantId", restaurantId)
            .whereEqualTo("status", status)
            .whereGreaterThanOrEqualTo("createdTime", createdTime)
            .orderBy("createdTime", Query.Direction.DESCENDING)
        return query.addSnapshotListener { snapshot, exception ->
            if (snapshot == null) {
                didChange(null, exception)
                return@addSnapshotListener
            }

            snapshot.toObservableObjects(Order::class.java)
                .subscribe({
                    didChange(it, exception)
                }, {
                    // Unlike the review and carousel listeners, this forwards the conversion error
                    // itself when it is an Exception.
                    didChange(null, it as? Exception)
                })
        }
    }

    /**
     * Records a postponement by the restaurant: the order's list of postponements gets one more
     * entry with the new pick-up time.
     */
    fun postponeOrder(order: Order, postponedToTime: Long): Single<Unit> {
        return Single.create<Unit> { emitter ->
            val postponements = order.updatedExpectedPreparedTime.map {
                mapOf("accountInCharge" to it.accountInCharge, "postponedToTime" to it.postponedToTime)
            } + mapOf("accountInCharge" to "restaurant", "postponedToTime" to postponedToTime)
            Config.orders.document(order.id).update(mapOf("updatedExpectedPreparedTime" to postponements))
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Sets only preparedTime; the order's status is not changed here.
     */
    fun orderPreparedFinish(orderId: String, preparedTime: Long): Single<Unit> {
        return Single.create<Unit> { emitter ->
            val data = mapOf("preparedTime" to preparedTime)
            Config.orders.document(orderId).update(data)
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Relies on a restaurant cached by fetchRestaurant or setRestaurant, and returns at most one
     * order.
     */
    fun queryOrderByOrderNum(orderNum: String): Observable<List<Order>> {
        val restaurantId = restaurant?.id ?: ""
        val query = Config.orders
            .whereEqualTo("orderNumber", orderNum)
            .whereEqualTo("restaurantId", restaurantId)
            .limit(1)
        return getDocuments(query, Order::class.java)
    }

    fun replyOrderReview(reviewId: String, replyText: String): Single<Unit> {
        // The reply time is taken when the method is called, not on subscribe.
        val reply = mapOf("editedTime" to Date().time, "text" to replyText)
        return Single.create<Unit> { emitter ->
            Config.orderReviews.document(reviewId)
                .update(mapOf(Pair("restaurantReply", reply)))
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Writes immediately, unlike updateFoodShelf, which only stages the same field in the batch.
     */
    fun setFoodAvailable(food: MenuItem, isAvailable: Boolean): Single<Unit> {
        return Single.create<Unit> { emitter ->
            Config.foods.document(food.id)
                .update(mutableMapOf(Pair("isAvailable", isAvailable)))
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Every call uploads the FCM and push tokens, including when the restaurant is cleared to
     * null.
     */
    fun setRestaurant(restaurant: Restaurant?) {
        this.restaurantCache = restaurant

        context?.let { FreshchatHelper.getInstance().updateUser(restaurant, it) }

        FcmTokenManager.uploadFcmToken()
        PushTokenManager.uploadToken()
    }

    /**
     * The in-memory isOpen changes only after the server accepts the write, so the passed object
     * never shows a state that failed to save. The settings methods below follow the same pattern.
     */
    fun setRestaurantOpen(restaurant: Restaurant, isOpen: Boolean): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Config.restaurants.document(restaurant.id)
                .update(mapOf(Pair("isOpen", isOpen)))
                .addOnSuccessListener {
                    restaurant.isOpen = isOpen
                    emitter.onNext(Unit)
                }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    fun updateFood(foodId: String, map: Map<String, Any>): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Config.foods.document(foodId).update(map)
                .addOnSuccessListener { emitter.onNext(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    fun updateFoodAddtoBatch(foodId: String, priority: Int) {
        val data = mutableMapOf<String, Any>().apply {
            this["priority"] = priority
            this["priorityFR"] = priority
        }
        val foodRef = Config.foods.document(foodId)
        Config.batch.update(foodRef, data)
    }

    fun updateFoodShelf(foodId: String, isAvailable: Boolean) {
        val data = mutableMapOf<String, Any>().apply {
            this["isAvailable"] = isAvailable
        }
        val foodRef = Config.foods.document(foodId)
        Config.batch.update(foodRef, data)
    }

    /**
     * food.image is updated only after the document update succeeds.
     */
    fun updateImage(food: MenuItem, image: String): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Config.foods.document(food.id)
                .update(mapOf(Pair("image", image)))
                .addOnSuccessListener {
                    food.image = image
                    emitter.onNext(Unit)
                }
                .addOnFailureListener { emitter.onError(it) }
        }

    }

    /**
     * The status is always written. acceptedTime is added only when awaitingProcessTime is given,
     * and expectedPreparedTime only when the order has a requiredPreparedTime, converted to Long.
     */
    fun updateOrderTimeStatus(order: Order, status: Order.OrderStatus, awaitingProcessTime: Long?): Single<Unit> {
        return Single.create<Unit>{ emitter ->
            val data = mutableMapOf<String, Any>(Pair("status", status.value))
            if (awaitingProcessTime != null) {
                data["acceptedTime"] = awaitingProcessTime
            }
            order.requiredPreparedTime?.let {
                data["expectedPreparedTime"] = it.toLong()
            }
            Config.orders.document(order.id).update(data)
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Replaces the whole fcmTokens array with the given list and mirrors it onto the restaurant
     * after success.
     */
    fun updateRestaurantFcmTokens(restaurant: Restaurant, fcmTokens: List<String>): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Config.restaurants.document(restaurant.id)
                .update(mapOf(Pair("fcmTokens", fcmTokens)))
                .addOnSuccessListener {
                    restaurant.fcmTokens = fcmTokens
                    AppLogger.instance.logSilently(LogTags.fcmTag, "上传FCM Token成功")
                    emitter.onNext(Unit)
                }
                .addOnFailureListener { exception ->
                    AppLogger.instance.logSilently(LogTags.fcmTag, "上传FCM Token失败" + exception.message)
                    emitter.onError(exception)
                }
        }
    }

    /**
     * Same as updateRestaurantFcmTokens, for the hwTokens field.
     */
    fun updateRestaurantHwTokens(restaurant: Restaurant, hwTokens: List<String>): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Config.restaurants.document(restaurant.id)
                .update(mapOf(Pair("hwTokens", hwTokens)))
                .addOnSuccessListener {
                    restaurant.hwTokens = hwTokens
                    AppLogger.instance.logSilently(LogTags.pushTag, "上传华为Token成功")
                    emitter.onNext(Unit)
                }
                .addOnFailureListener { exception ->
                    AppLogger.instance.logSilently(LogTags.pushTag,"上传华为Token失败"+exception.message)
                    emitter.onError(exception)
                }
        }
    }

    fun updateRestaurantPreorderRemindInterval(
        restaurant: Restaurant,
        preorderRemindInterval: Int
    ): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Config.restaurants.document(restaurant.id)
                .update(mapOf(Pair("preorderRemindInterval", preorderRemindInterval)))
                .addOnSuccessListener {
                    restaurant.preorderRemindInterval = preorderRemindInterval
                    emitter.onNext(Unit)
                }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Stages a set of the category object into the batch under a new auto-id. The object is
     * serialised by Firestore's mapper rather than through json(), and nothing is stored until
     * commitBatch.
     */
    fun addFoodCategory(foodCategory: ItemCategory){
            Config.batch.set(Config.foodCategories.document(),foodCategory)
    }

    /**
     * When the cache is empty, it finds the restaurant through the nested users map. For uid u1
     * the filter field is users.u1.isActivated, and the first match is cached through
     * setRestaurant.
     */
    fun fetchRestaurant(): Observable<Restaurant> {
        return Observable.create { emitter ->
            val cachedRestaurant = restaurantCache
            if (cachedRestaurant?.id.isNullOrEmpty().not()) {
                // A cache hit emits without completing and without touching the network.
                emitter.onNext(restaurantCache!!)
                return@create
            }

            val userId = firebaseUser?.uid
            if (userId.isNullOrEmpty()) {
                emitter.onError(Exception("not found"))
                return@create
            }

            val query = Config.restaurants
                .whereEqualTo("users.$userId.isActivated", true)
                .limit(1)
            getDocuments(query, Restaurant::class.java).subscribe({ restaurants ->
                AppLogger.instance.log("getRestaurant :"+restaurants.size)
                val restaurant = restaurants.firstOrNull()
                if (restaurant == null) {
                    emitter.onError(Exception("not found"))
                } else {
                    setRestaurant(restaurant)
                    // Emits the value that setRestaurant has just stored.
                    emitter.onNext(restaurantCache!!)
                }
            }, {
                emitter.onError(it)
            })
        }
    }

    /**
     * Set without merge replaces the whole document with json(), so any stored field that json()
     * omits is removed. The other overload does a partial update instead.
     */
    fun modifyFoodCategory(foodCategory: ItemCategory): Single<Unit> {
        return Single.create<Unit> { emitter ->
            Config.foodCategories.document(foodCategory.id)
                .set(foodCategory.json())
                .addOnFailureListener { emitter.onError(it) }
                .addOnSuccessListener { emitter.onSuccess(Unit) }
        }
    }

    /**
     * Both settings go in one update, so they change together or not at all.
     */
    fun updateTimeForPreparing(restaurant: Restaurant, timeForPreparing: Int,autoAccept : Boolean): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            val data = mapOf("timeForPreparing" to timeForPreparing,"autoAccept" to autoAccept)
            Config.restaurants.document(restaurant.id).update(data)
                .addOnSuccessListener {
                    restaurant.timeForPreparing = timeForPreparing
                    restaurant.autoAccept = autoAccept
                    emitter.onNext(Unit)
                }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Sets Preparing unconditionally, without the stored-status check used by
     * updateOrderStatusIfNeeded.
     */
    private fun acceptOrder(orderId: String): Single<Unit> {
        return Single.create<Unit> { emitter ->
            val data = mapOf("status" to Order.OrderStatus.Preparing.value)
            Config.orders.document(orderId).update(data)
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * The download URL is resolved back into a storage reference on the ERP bucket instance, then
     * its content is written into file.
     */
    private fun downloadFileByDownloadUrl(file: File, downloadUrl: String): Single<Unit> {
        return Single.create<Unit> { emitter ->
            FirebaseStorage.getInstance(Env.current.erpBucket.bucket).getReferenceFromUrl(downloadUrl)
                .getFile(file)
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * A missing document makes toObject return null, which errors with "not found". Otherwise the
     * model's id is set to the snapshot id before it is emitted.
     */
    private fun <D: Identifiable> getDocument(ref: DocumentReference, clazz: Class<D>): Single<D> {
        return Single.create<D> { emitter ->
            ref.get()
                .addOnSuccessListener { task ->
                    val data = task.toObject(clazz)
                        ?: return@addOnSuccessListener emitter.onError(Exception("not found"))
                    data.id = task.id
                    emitter.onSuccess(data)
                }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    /**
     * Emits the whole result list once and does not complete; an empty result emits an empty list.
     * Each document's raw data is logged during mapping.
     */
    private fun <D : Identifiable> getDocuments(query: Query, clazz: Class<D>): Observable<List<D>> {
        return Observable.create<List<D>> { emitter ->
            query.get()
                .addOnSuccessListener { documentSnapshots ->
                   try {
                       val array = documentSnapshots.documents.map {
                           Logger().log("FirebaseRepository", "getDocuments data:"+it.data);
                           // If any document fails to convert, the !! throws inside the try, so
                           // the whole read errors rather than skipping that document.
                           val t: D = it.toObject(clazz)!!
                           t.id = it.id
                           t
                       }
                       emitter.onNext(array)
                   }catch (e: Exception){
                       Logger().log("FirebaseRepository","getDocuments data:"+e.message);
                       emitter.onError(e)
                   }
                }
                .addOnFailureListener { e -> emitter.onError(e) }
        }
    }

    private fun getLogDefaultDir(application: Application): String {
        // Points at a LOG_ERROR folder inside the app's external Downloads directory, which is
        // created on first use.
        val file = File(application.baseContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "LOG_ERROR")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * Optional fields are written only when non-null. Note that prepareTime is a different field
     * from the preparedTime set by orderPreparedFinish.
     */
    fun updateOrderStatus(order: Order, status: Order.OrderStatus, expectedPreparedTime: Long?, prepareTime: Long? = null): Single<Unit> {
        return Single.create { emitter ->
            val data = mutableMapOf<String, Any>(Pair("status", status.value))
            if (expectedPreparedTime != null) {
                data["expectedPreparedTime"] = expectedPreparedTime
            }
            if (prepareTime != null) {
                data["prepareTime"] = prepareTime
            }
            Config.orders.document(order.id).update(data)
                .addOnSuccessListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }
    }

    private fun updateOrderStatusIfNeeded(order: Order, from: Order.OrderStatus, to: Order.OrderStatus, expectedPreparedTime: Long?, prepareTime: Long?): Single<Unit> {
        val ref = Config.orders.document(order.id)
        // The check and the write are two separate requests, not a transaction, and the check uses
        // the freshly read status rather than order.status. For example, with a stored status of
        // Preparing and from set to Pending, it completes with Unit and writes nothing.
        return getDocument(ref, Order::class.java).flatMap {
            when (it.status) {
                from.value -> updateOrderStatus(order, to, expectedPreparedTime, prepareTime)
                else -> Single.just(Unit)
            }
        }
    }
    private fun updateOrderStatusTime(order: Order, from: Order.OrderStatus, to: Order.OrderStatus, awaitingProcessTime: Long?): Single<Unit> {
        val ref = Config.orders.document(order.id)
        // Same read-then-write check as updateOrderStatusIfNeeded, but a match leads to
        // updateOrderTimeStatus.
        return getDocument(ref, Order::class.java).flatMap {
            when (it.status) {
                from.value -> updateOrderTimeStatus(order, to, awaitingProcessTime)
                else -> Single.just(Unit)
            }
        }
    }

    private fun writeLogErrorToLocal(content: String) {
        // Local log files are written only when the crash handler reports monkey monitoring;
        // otherwise this returns at once.
        val isMonkeyMonitor = CrashHandler.isMonkeyMonitor()
        if (!isMonkeyMonitor) {
            return
        }
        // Any exception while logging or writing the file is ignored, so logError never fails
        // because of the local copy.
        try {
            LogUtil.log("DefaultUEH", content)
            LogWriter.writeToFile(
                getLogDefaultDir(FyslApplication.Companion.instance), LogUtil.getConfig().fileName,
                content, true, System.currentTimeMillis()
            )
        } catch (ignore: Exception) {
        }
    }
}

/**
 * Resolves FirebaseRefs.INSTANCE on every access, so all methods here share its collections and
 * its single mutable batch.
 */
private val Config: FirebaseRefs
    get() = FirebaseRefs.INSTANCE

/** The snapshot's documents as objects of the class, each with its document id. */
private fun <T : Identifiable> QuerySnapshot.toObservableObjects(clazz: Class<T>): Observable<List<T>> =
    Observable.fromCallable {
        // Runs only when subscribed. A document that converts to null makes the !! throw, which
        // fromCallable delivers as onError.
        documents.map { document -> document.toObject(clazz)!!.also { it.id = document.id } }
    }
