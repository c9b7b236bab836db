/*
 * copy gives a separate list whose rows can be edited freely, and isEqual then tells whether the
 * edited list still matches the kept one.
 */
package com.calnevan.restaurant.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * List helpers for the menu screens, which keep a snapshot of a list to restore or compare it
 * after its rows have been changed in place.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * A deep copy (an ArrayList, null for null): the rows are copied through Java serialization, so
     * they must be Serializable, and changing a copied row leaves the original untouched.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> copy(List<T> list) {
        if (list == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Wrapping in an ArrayList lets any List be written, since ArrayList is Serializable;
            // close flushes the stream before its bytes are read back.
            out.writeObject(new ArrayList<>(list));
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (List<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A row that is not Serializable makes writeObject throw NotSerializableException, an
            // IOException, which surfaces here.
            throw new IllegalStateException("cannot copy the list", e);
        }
    }

    /** True when both lists hold equal rows in the same order, or both are null. */
    public static boolean isEqual(List<?> first, List<?> second) {
        // List.equals compares the lists element by element with each row's equals.
        return Objects.equals(first, second);
    }
}
