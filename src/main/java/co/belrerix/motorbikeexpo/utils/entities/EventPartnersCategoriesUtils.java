/*
 * Maps one entry of a snapshot's partner_categories list.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One partner category (merceology); parentId is null for a top category.
 */
public class EventPartnersCategoriesUtils {

    private String id;

    /**
     * Categories link upward only: a child names its parent by id and no list of children is kept,
     * so the tree has to be rebuilt from parentId.
     */
    @SerializedName("parent_id")
    private String parentId;

    private TranslationUtils<String> name;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public TranslationUtils<String> getName() {
        return name;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
