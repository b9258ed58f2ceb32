package com.ralnerix.wave52.Model;

import java.io.Serializable;

/**
 * A picked gallery file's path and the caption typed for it.
 */
public class AlbumImages implements Serializable {

    private String albumImages;
    private String albumCaptions;

    public AlbumImages(String albumImages) {
        this.albumImages = albumImages;
    }

    public String getAlbumImages() {
        return albumImages;
    }

    public String getAlbumCaptions() {
        return albumCaptions;
    }

    public void setAlbumCaptions(String albumCaptions) {
        this.albumCaptions = albumCaptions;
    }
}
