/*
 * Holds one image's file path and whether it is selected.
 */
package allaren;

public class GalleryItem {
    public String path;
    public boolean selected;

    public GalleryItem() {
        this.path = null;
        this.selected = false;
    }
}
