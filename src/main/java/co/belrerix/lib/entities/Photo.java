/*
 * Plain data holder for one photo: a numeric id, the module and module id it belongs to, and three
 * text fields for the photo, its resized form and a URL, each with a bare getter and setter.
 */
package co.belrerix.lib.entities;

public class Photo {

    /**
     * Starts at 0. idModule starts null, while the other strings start as "".
     */
    private int idPhoto;

    private String module = "";
    private String idModule;

    private String photo = "";

    private String resizedPhoto = "";

    private String urlPhoto = "";

    public int getIdPhoto() {
        return idPhoto;
    }

    public void setIdPhoto(int idPhoto) {
        this.idPhoto = idPhoto;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getIdModule() {
        return idModule;
    }

    public void setIdModule(String idModule) {
        this.idModule = idModule;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getResizedPhoto() {
        return resizedPhoto;
    }

    public void setResizedPhoto(String resizedPhoto) {
        this.resizedPhoto = resizedPhoto;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }
}
