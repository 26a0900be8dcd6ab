// Stand-in for the outside image picker library com.esafirm:imagepicker (not served by any
// registry): the picked image, under the name its callers use; a() is its name, b() its path.
package com.esafirm.imagepicker.c;

public class b_2 {

    private final String name;
    private final String path;

    public b_2(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String a() {
        return name;
    }

    public String b() {
        return path;
    }
}
