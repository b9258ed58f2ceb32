package com.ralnerix.wave52.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One gallery folder: its name and the paths of its pictures or videos, newest first.
 */
public class AlbumsModel implements Serializable {

    public String folderName;
    public ArrayList<String> folderImages = new ArrayList<>();

    public AlbumsModel(String folderName) {
        this.folderName = folderName;
    }
}
