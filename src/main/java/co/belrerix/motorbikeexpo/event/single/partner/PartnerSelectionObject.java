package co.belrerix.motorbikeexpo.event.single.partner;

/**
 * One row of the partner filter list: the label shown, the value the filter matches, the group id
 * for a group entry, and the row colour ("#RRGGBB"). Equality stays identity, because
 * PartnerSelectionList tells its two levels apart with containsAll on these same instances.
 */
public class PartnerSelectionObject {

    private String id;
    private String name;
    private String value;
    private String color;

    public PartnerSelectionObject(String id, String name, String value, String color) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }
}
