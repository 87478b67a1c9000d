package com.obnotra.apps.wepeers.objects;

/**
 * A popular search term or tag with its rank.
 */
public class TabItem {
    private final String searchTerm;
    private final String priority;

    public TabItem(String searchTerm, String priority) {
        this.searchTerm = searchTerm;
        this.priority = priority;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public String getPriority() {
        return priority;
    }
}
