/*
 * Model for a load-more page: the next items in programs, plus a More entry carrying the next url,
 * a flag and a message. Subclasses fix the item type. Two isLoading flags exist: one on the module
 * for data reading and one on More for the load-more click. Neither is set by the code here.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

/**
 * 更多页面model
 * <p>
 * 母类需要确定Element类型
 */
public class MoreModule<T> {

    /** 请求数据结果标志 */
    private boolean flag;
    /** 更多列表 */
    public List<T> programs;
    /** 标记是否已经翻到末页 */
    public MoreModule<T>.More more;
    /**
     * 标记是否正在进行数据读取<br>
     * true:正在读取<br>
     * false:读取完成<br>
     */
    public boolean isLoading;

    @Override
    public String toString() {
        // The label is always MoreNews, whatever the subclass.
        return "MoreNews [flag=" + flag + ", programs=" + programs + ", more="
                + more + ", isLoading=" + isLoading + "]";
    }

    /** 更多（加载更多） */
    public class More implements Serializable {

        /**
         * More is a non-static inner class, so creating one requires an enclosing MoreModule
         * instance.
         */
        private static final long serialVersionUID = 1L;
        public boolean flag;
        public String url;
        public String msg;
        /**
         * 标记是否已经点击了加载更多<br>
         * true:已经点击加载<br>
         * false：未点击加载<br>
         */
        public boolean isLoading;

        @Override
        public String toString() {
            return "\n      More [flag=" + flag + ", url=" + url + ", msg=" + msg + ", isLoading=" + isLoading + "]";
        }
    }

}
