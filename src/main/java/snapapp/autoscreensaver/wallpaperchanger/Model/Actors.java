/*
 * A plain holder for one catalog entry: its name, link, arrangeid and image, each set on its own.
 * arrangeid can be set here but not read back.
 */
package snapapp.autoscreensaver.wallpaperchanger.Model;

/**
 * One entry of the publisher's app catalog.
 */
public class Actors {
    private String name;
    private String link;
    private String arrangeid;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getlink() {
        return link;
    }

    public void setlink(String link) {
        this.link = link;
    }

    public void setarrangeid(String arrangeid) {
        this.arrangeid = arrangeid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
