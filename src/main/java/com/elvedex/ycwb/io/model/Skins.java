/*
 * Serializable reply for the skin list: a success flag, a message and a list of SkinInfo entries.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

/**
 * 换肤.
 *
 *
 */
public class Skins implements Serializable {

    private static final long serialVersionUID = 1L;
    public boolean flag;
    public String msg;
    public List<SkinInfo> skins;
    @Override
    public String toString() {
        return "Skins [flag=" + flag + ", skins=" + skins + ", msg=" + msg + "]";
    }
    /**
     * One skin with an integer id, file name, display name and package address; as an inner class
     * it holds a reference to its Skins.
     */
    public class SkinInfo implements Serializable{
        private static final long serialVersionUID = 1L;
        public int id;//	皮肤ID，整数
        public String filename;	//皮肤文件名
        public String skinname;//皮肤名称
        public String url;//	皮肤包地址
        @Override
        public String toString() {
            return "SkinInfo [id=" + id + ", filename=" + filename + ", skinname=" + skinname + ", url=" + url + "]";
        }
    }
}
