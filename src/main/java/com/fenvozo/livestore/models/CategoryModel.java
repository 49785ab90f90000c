/*
 * A channel category: Gson reads JSON category_id and category_name into id and name. The
 * two-argument constructor builds fixed entries such as all_id.
 */
package com.fenvozo.livestore.models;

import com.google.gson.annotations.SerializedName;

public class CategoryModel {
    @SerializedName("category_id")
    private String id;
    @SerializedName("category_name")
    private String name;

    public CategoryModel() {
    }

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
