/*
 * Generic response for one content module: a flag, pictures, a message, a Programs<T> item holder
 * and a More link. Subclasses fix T; News uses Pros and Images uses ImagePros.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

/**
 * response模型<br>
 * 由子类确定Pros类型
 * 
 * @param <T>
 */
public class Module<T> implements Serializable {

    private static final long serialVersionUID = 632451416828128542L;
    public boolean flag;
    public List<Pic> pics;
    public Programs<T> programs;
    /**
     * More is an inner class of MoreModule, so the field type has to be spelled
     * MoreModule<T>.More.
     */
    public MoreModule<T>.More more;
    public String msg;

    @Override
    public String toString() {
        return "Module [flag=" + flag + ", pics=" + pics + ", programs=" + programs
                + ", more=" + more + ", msg=" + msg + "]";
    }

}
