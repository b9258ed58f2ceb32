/*
 * Turns a MediaStore cursor into one AlbumsModel per parent folder, each holding its files' paths
 * in the order the cursor gives them.
 */
package com.ralnerix.wave52.Model;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Groups the files of a MediaStore cursor (DATA column first) by the folder they lie in.
 */
public class GalleryUtils {

    public static ArrayList<AlbumsModel> getAllDirectoriesWithImages(Cursor cursor) {
        LinkedHashMap<String, AlbumsModel> albums = new LinkedHashMap<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File folder = new File(path).getParentFile();
                // Keying by the full folder path keeps same-named folders in different places
                // apart, while the album itself shows only the folder's last name part.
                String key = folder == null ? "" : folder.getAbsolutePath();
                AlbumsModel album = albums.get(key);
                if (album == null) {
                    album = new AlbumsModel(folder == null ? "" : folder.getName());
                    albums.put(key, album);
                }
                album.folderImages.add(path);
            }
        }
        // A null or empty cursor gives an empty list.
        return new ArrayList<>(albums.values());
    }
}
