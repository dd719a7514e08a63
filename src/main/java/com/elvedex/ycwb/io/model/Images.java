/*
 * Image module response: a Module whose item type is ImagePros. It overrides only toString, to
 * change the label.
 */
package com.elvedex.ycwb.io.model;

public class Images extends Module<ImagePros> {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "Images [flag=" + flag + ", pics=" + pics + ", programs=" + programs
                + ", more=" + more + ", msg=" + msg + "]";
    }

}
