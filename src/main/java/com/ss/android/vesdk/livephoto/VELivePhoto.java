/*
 * Plain holder pairing an image path, a video path and a cover timestamp for one live photo, with
 * getters and setters and nothing else.
 */
package com.ss.android.vesdk.livephoto;

public class VELivePhoto {
    private String image;
    private long CoverPresentTimestampUS;
    private String video;

    public long getCoverPresentTimestampUS() {
        return CoverPresentTimestampUS;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCoverPresentTimestampUS(long coverPresentTimestampUS) {
        CoverPresentTimestampUS = coverPresentTimestampUS;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    @Override
    public String toString() {
        // The three parts are concatenated with no separator between a value and the next label.
        return "image path: "+ image +
                "video path: " + video +
                "VideoPresentTimestampUS" + CoverPresentTimestampUS;
    }
}
