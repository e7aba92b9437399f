package elvilia.latestmovies.pojo;

import java.io.Serializable;

/**
 * One movie of a list: its title, poster, page url and, once the page is read, its two player urls.
 */
public class MovieItemPojo implements Serializable {
    private String name, image, url, videourl1, videourl2;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideourl1() {
        return videourl1;
    }

    public void setVideourl1(String videourl1) {
        this.videourl1 = videourl1;
    }

    public String getVideourl2() {
        return videourl2;
    }

    public void setVideourl2(String videourl2) {
        this.videourl2 = videourl2;
    }
}
