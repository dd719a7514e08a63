/*
 * Module whose items are SingleVideoPros; flag, pics, programs, more and msg come from Module.
 */
package com.elvedex.ycwb.io.model;

/**
 * 视频模块.
 *
 */
public class Videos extends Module<VideoProsBase.SingleVideoPros> {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "Video [flag=" + flag + ", pics=" + pics + ", programs=" + programs + ", more=" + more + ", msg=" + msg
                + "]";
    }

}
