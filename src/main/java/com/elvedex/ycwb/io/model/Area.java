/*
 * Area is a response wrapper: flag and msg travel with a list of AreaInfo entries, and each entry
 * keeps id, name and level as strings. toString prints the list through each entry's own toString.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

public class Area {

    public boolean flag;
    public String msg;
    public List<AreaInfo> area;

    /**
     * AreaInfo is Serializable but the enclosing Area is not, so Java serialization can carry
     * single entries but not a whole response.
     */
    public static class AreaInfo implements Serializable {

        private static final long serialVersionUID = -2747990506988691067L;

        public String id;
        public String name;
        public String level;

        public AreaInfo(String id, String name, String level) {
            super();
            this.id = id;
            this.name = name;
            this.level = level;
        }

        @Override
        public String toString() {
            return "AreaInfo [id=" + id + ", name=" + name + ", level=" + level + "]";
        }

    }

    @Override
    public String toString() {
        return "Area [flag=" + flag + ", msg=" + msg + ", area=" + area + "]";
    }

}
