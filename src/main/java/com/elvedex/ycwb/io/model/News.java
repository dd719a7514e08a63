/*
 * News module response: a Module whose item type is Pros. toString only changes the label.
 */
package com.elvedex.ycwb.io.model;

/**
 * 新闻模块response数据集对象
 * 
 */
public class News extends Module<Pros> {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "News [flag=" + flag + ", pics=" + pics + ", programs=" + programs
                + ", more=" + more + ", msg=" + msg + "]";
    }

}
