package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One home-screen module of the event. The keys are those of EventModuleSupport.
 */
public class EventModuleUtils {

    @SerializedName("module")
    private String moduleName;

    @SerializedName("is_active")
    private boolean active;

    private int priority;

    public String getModuleName() {
        return moduleName;
    }

    public boolean isActive() {
        return active;
    }

    public int getPriority() {
        return priority;
    }
}
