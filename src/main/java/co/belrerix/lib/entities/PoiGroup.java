/*
 * Plain data holder pairing a group id with a name; both start null and are read and written
 * through bare getters and setters.
 */
package co.belrerix.lib.entities;

public class PoiGroup {

    private String idPoiGroup;

    private String name;


    public String getIdPoiGroup() {
        return idPoiGroup;
    }

    public void setIdPoiGroup(String idPoiGroup) {
        this.idPoiGroup = idPoiGroup;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
