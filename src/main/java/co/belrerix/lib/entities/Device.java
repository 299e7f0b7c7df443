/*
 * Plain data holder for one device: two ids, a token, a notified flag and a locale, each read and
 * written through a getter and setter with no checks.
 */
package co.belrerix.lib.entities;

public class Device {

    private String idDevice;

    private String uidDevice;

    private String tokenDevice;

    /**
     * Defaults to false, while the string fields start as null until set.
     */
    private boolean notified;

    private String locale;

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public String getUidDevice() {
        return uidDevice;
    }

    public void setUidDevice(String uidDevice) {
        this.uidDevice = uidDevice;
    }

    public String getTokenDevice() {
        return tokenDevice;
    }

    public void setTokenDevice(String tokenDevice) {
        this.tokenDevice = tokenDevice;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
