// Stand-in for the Matisse image picker, written for this app: the media types the picker can be
// limited to. Only image types are provided.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /** All image types. */
    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    /** True when the given MIME type string names this type ("image/bmp" also matches BMP). */
    public boolean matches(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String type = mimeType.toLowerCase(Locale.ROOT);
        if (type.equals(mimeTypeName)) {
            return true;
        }
        return this == BMP && type.equals("image/bmp");
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("image");
    }

    public static boolean isGif(String mimeType) {
        return GIF.matches(mimeType);
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
