package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One stand of a pavillion: its place on the plan and the ids of the partners at it.
 */
public class EventStandsUtils {

    private String id;

    private String name;

    @SerializedName("coords_x")
    private double coordX;

    @SerializedName("coords_y")
    private double coordY;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    private List<String> partners;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getCoordX() {
        return coordX;
    }

    public double getCoordY() {
        return coordY;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public List<String> getPartners() {
        return partners;
    }
}
