/*
 * A Pros subtype for image items. It adds nothing but its own serialVersionUID.
 */
package com.elvedex.ycwb.io.model;

public class ImagePros extends Pros {

    private static final long serialVersionUID = 771592654533921189L;

}
