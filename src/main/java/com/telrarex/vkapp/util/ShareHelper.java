/*
 * Saves or shares an image by URL. Glide downloads it to a file in its own cache, then a
 * FileAction copies that file into a pictures folder or into a cache folder exposed through
 * FileProvider. Both public methods return before the download ends, and the copy, the toast and
 * the chooser run later in Glide's ready callback.
 */
package com.telrarex.vkapp.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telrarex.vkapp.AppResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves and shares a post's image, fetched through Glide's download-only request.
 */
public class ShareHelper {
    /**
     * Work done on the downloaded file once it exists; an IOException it throws is swallowed by
     * download.
     */
    private interface FileAction {
        void run(File file) throws IOException;
    }

    private static void download(Activity activity, String url, final FileAction action) {
        // Glide.with binds the load to the activity's lifecycle, so the load can be cleared if the
        // activity is destroyed first.
        Glide.with(activity).downloadOnly().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(File file, Transition<? super File> transition) {
                try {
                    // If the copy fails, the user gets neither the toast nor the chooser.
                    action.run(file);
                } catch (IOException e) {
                    // nothing is saved or shared
                }
            }

            // CustomTarget requires this method; the target keeps no reference to the file, so
            // there is nothing to release here.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private static void copy(File source, File target) throws IOException {
        // The target is created or overwritten, and try-with-resources closes both streams even
        // when a read or write throws.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Example: ".../img/photo.png?s=2" has the last segment "photo.png", which gives ".png" with
     * the dot kept. A segment without a dot, or no segment at all, gives ".jpg".
     */
    private static String extension(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? ".jpg" : path.substring(dot);
    }

    /**
     * Stores the image as name plus its extension in the folder under the app's pictures.
     */
    public static void saveImage(final Activity activity, String url, final String folder, final String name) {
        // The name is fixed before the download starts, so two saves with the same name and
        // extension overwrite each other.
        final String fileName = name + extension(url);
        download(activity, url, new FileAction() {
            @Override
            public void run(File file) throws IOException {
                File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
                // The result of mkdirs is ignored; a folder that already exists is fine.
                dir.mkdirs();
                copy(file, new File(dir, fileName));
                Toast.makeText(activity, AppResources.StringIds.msg_image_saved, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the image with the text through the system chooser; the image goes out through the
     * app's file provider, whose authority is the package plus ".fileprovider".
     */
    public static void shareImage(final Activity activity, String url, final String text, final String applicationPackage) {
        // The name is always "shared" plus the extension, so each share replaces the previous file
        // in the cache folder.
        final String fileName = "shared" + extension(url);
        download(activity, url, new FileAction() {
            @Override
            public void run(File file) throws IOException {
                File dir = new File(activity.getCacheDir(), "shared");
                dir.mkdirs();
                File shared = new File(dir, fileName);
                copy(file, shared);
                // The authority must match the provider declared for the app, and the cache
                // "shared" folder must be among that provider's paths. Otherwise getUriForFile
                // throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(activity, applicationPackage + ".fileprovider", shared);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // Lets the app picked in the chooser read the content URI without holding any
                // storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, null));
            }
        });
    }
}
