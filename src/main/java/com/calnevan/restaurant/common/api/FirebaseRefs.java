/*
 * Builds, once per process when the class is first used, the Firestore and Cloud Storage handles
 * the app reads and writes through. Every Firestore reference hangs below one root document whose
 * id is the current environment name from Env. Storage references sit under a child folder with
 * that same name. Most collection references are fixed in static fields, while foods and food
 * categories are built anew on each call. One WriteBatch lives in a mutable static field that
 * every caller shares, and setBatch swaps it.
 */
package com.calnevan.restaurant.common.api;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import kotlin.jvm.internal.Intrinsics;

final class FirebaseRefs {

    /**
     * Storage directory prefix ending in a slash, so a file name can be appended directly.
     */
    public static final String DIR_INVOICES = "order_invoices/restaurantMerchFR/";

    /**
     * Single shared instance; the private constructor keeps other code from making more.
     */
    public static final FirebaseRefs INSTANCE = new FirebaseRefs();

    private static final FirebaseFirestore db;

    private static final DocumentReference root;

    private static final CollectionReference restaurants;

    private static final CollectionReference orders;

    private static final CollectionReference orderReviews;

    private static final CollectionReference foodTags;

    private static final CollectionReference carousels;

    private static final CollectionReference logs;

    private static final CollectionReference restaurantInvoices;

    /**
     * Not final, unlike the other handles: every caller sees the same batch until setBatch
     * replaces it.
     */
    private static WriteBatch batch;

    private static final FirebaseStorage storage;

    private static final StorageReference storageRef;


    private FirebaseRefs() {

    }

    public final FirebaseFirestore getDb() {
        return db;
    }

    public final DocumentReference getRoot() {
        return root;
    }

    /**
     * Returns a new reference to root/foods on each call rather than a cached field; the path is
     * the same each time.
     */
    public final CollectionReference getFoods() {
        CollectionReference foods = root.collection("foods");
        Intrinsics.checkNotNullExpressionValue(foods, "root.collection(\"foods\")");
        return foods;
    }

    public final CollectionReference getFoodCategories() {
        CollectionReference foodCategories = root.collection("foodCategories");
        Intrinsics.checkNotNullExpressionValue(foodCategories, "root.collection(\"foodCategories\")");
        return foodCategories;
    }

    public final CollectionReference getFoodTags() {
        return foodTags;
    }

    public final CollectionReference getRestaurants() {
        return restaurants;
    }

    public final CollectionReference getOrders() {
        return orders;
    }

    public final CollectionReference getOrderReviews() {
        return orderReviews;
    }

    public final CollectionReference getCarousels() {
        return carousels;
    }

    public final CollectionReference getLogs() {
        return logs;
    }

    public final CollectionReference getRestaurantInvoices() {
        return restaurantInvoices;
    }

    public final WriteBatch getBatch() {
        return batch;
    }

    /**
     * A null argument makes the Kotlin check throw before the shared batch is touched.
     */
    public final void setBatch(WriteBatch writeBatch) {
        Intrinsics.checkNotNullParameter(writeBatch, "<set-?>");
        batch = writeBatch;
    }

    public final FirebaseStorage getStorage() {
        return storage;
    }

    public final StorageReference getStorageRef() {
        return storageRef;
    }

    // region initialize static fields
    static {
        // Uses the default Firebase app, so that app must exist when this class is first touched,
        // or class initialization fails and the class stays unusable.
        FirebaseFirestore firebaseInstance = FirebaseFirestore.getInstance();
        Intrinsics.checkNotNullExpressionValue(firebaseInstance, "getInstance()");
        db = firebaseInstance;

        // For example, an env value of "test" gives the root document fangyuanshili/test, and the
        // restaurants collection becomes fangyuanshili/test/restaurants.
        DocumentReference documentRef = db.document("fangyuanshili/" + Env.Companion.getCurrent().getFirebase().getEnv());
        Intrinsics.checkNotNullExpressionValue(documentRef, "db.document(\"fangyuanshi\u2026v.current.firebase.env}\")");
        root = documentRef;

        CollectionReference collectionRef = root.collection("restaurants");
        Intrinsics.checkNotNullExpressionValue(collectionRef, "root.collection(\"restaurants\")");
        restaurants = collectionRef;

        CollectionReference collectionRef2 = root.collection("orders");
        Intrinsics.checkNotNullExpressionValue(collectionRef2, "root.collection(\"orders\")");
        orders = collectionRef2;

        CollectionReference collectionRef3 = root.collection("orderReviews");
        Intrinsics.checkNotNullExpressionValue(collectionRef3, "root.collection(\"orderReviews\")");
        orderReviews = collectionRef3;

        CollectionReference collectionRef4 = root.collection("foodTags");
        Intrinsics.checkNotNullExpressionValue(collectionRef4, "root.collection(\"foodTags\")");
        foodTags = collectionRef4;

        // The field is named carousels, but the Firestore collection it points to is
        // restaurantCarousels.
        CollectionReference collectionRef5 = root.collection("restaurantCarousels");
        Intrinsics.checkNotNullExpressionValue(collectionRef5, "root.collection(\"restaurantCarousels\")");
        carousels = collectionRef5;

        CollectionReference collectionRef6 = root.collection("logs");
        Intrinsics.checkNotNullExpressionValue(collectionRef6, "root.collection(\"logs\")");
        logs = collectionRef6;

        CollectionReference collectionRef7 = root.collection("restaurantInvoices");
        Intrinsics.checkNotNullExpressionValue(collectionRef7, "root.collection(\"restaurantInvoices\")");
        restaurantInvoices = collectionRef7;

        // The first shared batch is created here at class load, so getBatch never returns null.
        WriteBatch writeBatch = db.batch();
        Intrinsics.checkNotNullExpressionValue(writeBatch, "db.batch()");
        batch = writeBatch;

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(firebaseStorage, "getInstance()");
        storage = firebaseStorage;

        // Storage paths start at a bucket-root child named after the environment, mirroring the
        // Firestore root document.
        StorageReference storageRefChild = firebaseStorage.getReference().child(Env.Companion.getCurrent().getFirebase().getEnv());
        Intrinsics.checkNotNullExpressionValue(storageRefChild, "storage.reference.child(Env.current.firebase.env)");
        storageRef = storageRefChild;
    }
    // endregion
}
