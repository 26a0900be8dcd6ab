// Stand-in for the outside image picker library com.esafirm:imagepicker (not served by any
// registry): the picked image: its file name and path.
package com.esafirm.imagepicker.model;

public class Image {

    private final String name;
    private final String path;

    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
