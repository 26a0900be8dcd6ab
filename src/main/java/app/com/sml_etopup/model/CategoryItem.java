/*
 * Holds an id and a display name, both set once in the constructor and read-only afterwards.
 */
package app.com.sml_etopup.model;

/**
 * An id and name pair shown in a spinner (support categories, provinces).
 */
public class CategoryItem {

    private String id;
    private String name;

    public CategoryItem(String id, String name) {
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
