/*
 * Opens a local file in another app: it wraps the file in a FileProvider content URI, guesses its
 * MIME type from the extension and shows the system chooser.
 */
package com.calnevan.restaurant.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.calnevan.restaurant.R;

import java.io.File;

public final class FileOpener {

    public static final FileOpener INSTANCE = new FileOpener();

    private FileOpener() {
    }

    public final String getMimeType(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            // An unknown or missing extension falls back to a wildcard type, so the chooser can
            // offer any viewer.
            mimeType = "*/*";
        }
        return mimeType;
    }

    public final void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // getUriForFile throws when the file lies outside the paths set up for this authority, and
        // that call sits outside the try block below.
        Uri uri = FileProvider.getUriForFile(context, "com.calnevan.restaurant.fileprovider", file);
        intent.setDataAndType(uri, getMimeType(file.getAbsolutePath()));
        try {
            // If no activity can be started, the exception is swallowed and the user sees nothing.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.open)));
        } catch (Exception e) {
        }
    }
}
