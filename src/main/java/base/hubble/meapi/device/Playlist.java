/*
 * Holds one playlist entry set once in the constructor; getSnapshotURL() returns the image
 * argument and getFilePath() returns the file argument.
 */
package base.hubble.meapi.device;

public class Playlist {
    private String image;
    private String title;
    private String file;

    public Playlist(String image, String title, String file) {
        this.image = image;
        this.title = title;
        this.file = file;
    }

    public String getSnapshotURL() {
        return image;
    }

    public String getFilePath() {
        return file;
    }

    public String getTitle() {
        return title;
    }
}
