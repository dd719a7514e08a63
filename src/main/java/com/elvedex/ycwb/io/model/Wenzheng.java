/*
 * Module whose items are WenzhengPros; toString prints the fields it inherits from Module.
 */
package com.elvedex.ycwb.io.model;

/**
 * 问政新闻模块.
 *
 */
public class Wenzheng extends Module<WenzhengPros> {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "Wenzheng [flag=" + flag + ", pics=" + pics + ", programs=" + programs + ", more=" + more + ", msg="
                + msg + "]";
    }

}
