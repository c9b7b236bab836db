/*
 * Models a menu item tag with an id, a name, an optional French name and a type. i18nName chooses
 * between the two names through LanguageHelper. getJson produces the map that MenuItem.json nests
 * under "tag" and "tags". The id must be assigned before getId or getJson is called.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.common.LanguageHelper;
import java.io.Serializable;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models tags of a menu item.
 *
 * @property id the id of the tag.
 * @property type the type of the tag.
 */
/**
 * @property name the tag's name.
 */
public final class Tag implements Identifiable, Serializable {

    /**
     * Public and null until assigned, unlike name and type, which start as empty strings.
     */
    @NotNull public String id;
    @NotNull private String name = "";
    @Nullable private String nameFR;
    @NotNull private String type = "";

    @NotNull public String getId() {
        String id = this.id;
        // Throws UninitializedPropertyAccessException when no id has been assigned.
        if (id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("id");
        }

        return id;
    }

    public void setId(@NotNull String id) {
        this.id = id;
    }

    @NotNull public final String getName() {
        return this.name;
    }

    public final void setName(@NotNull String name) {
        this.name = name;
    }

    @Nullable
    public final String getNameFR() {
        return this.nameFR;
    }

    public final void setNameFR(@Nullable String nameFR) {
        this.nameFR = nameFR;
    }

    @NotNull public final String getType() {
        return this.type;
    }

    public final void setType(@NotNull String type) {
        this.type = type;
    }

    @NotNull
    public final String i18nName() {
        return LanguageHelper.INSTANCE.pickFrenchFallback(this.name, this.nameFR);
    }

    @NotNull
    public final Map<String, Object> getJson() {
        // id and name are always written, and getId throws here if the id is unset.
        Map result = MapsKt.mutableMapOf(new Pair("id", this.getId()), new Pair("name", this.name));
        String nameFR = this.nameFR;
        // nameFR is added only when it has been set to a non-null value.
        if (nameFR != null) {
            result.put("nameFR", nameFR);
        }

        String type = this.type;
        // type starts as "", so it is written even when empty and is left out only if it was set
        // to null.
        if (type != null) {
            result.put("type", type);
        }

        return result;
    }
}
