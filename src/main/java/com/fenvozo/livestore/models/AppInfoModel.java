/*
 * Holds a list of entries with id, name and URL. result starts as an empty list, so getResult is
 * non-null unless setResult is given null.
 */
package com.fenvozo.livestore.models;

import java.util.ArrayList;
import java.util.List;

public class AppInfoModel {
    private List<UrlModel> result = new ArrayList<>();

    public List<UrlModel> getResult() {
        return result;
    }

    public void setResult(List<UrlModel> result) {
        this.result = result;
    }

    /**
     * One entry of the list; all three fields start null until set.
     */
    public static class UrlModel {
        private String id;
        private String name;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
