/*
 * Pairs a user record with a list of modules, each block carrying its own success flag and
 * message.
 */
package com.elvedex.ycwb.io.model;

import java.util.List;

/**
 * 问政信息.
 *
 */
public class WenzhengInfo {

    public UserInfo userInfo;
    public ModuleInfo moduleInfo;

    @Override
    public String toString() {
        return "WenzhengInfo [userInfo=" + userInfo + ", moduleInfo=" + moduleInfo + "]";
    }

    public class UserInfo {
        public boolean flag;// 获取成功标志
        public String msg;
        public int userid;// 用户ID
        public String username;// 用户名
        public String tel;// 用户电话

        @Override
        public String toString() {
            return "UserInfo [flag=" + flag + ", msg=" + msg + ", userid=" + userid + ", username=" + username
                    + ", tel=" + tel + "]";
        }
    }

    public class ModuleInfo {
        public boolean flag;// 模块信息返回标志位
        public String msg;
        /**
         * Inside ModuleInfo the name Module means the nested ModuleInfo.Module, not the generic
         * Module that Videos and Wenzheng extend.
         */
        public List<Module> module;

        /**
         * Inner class of an inner class, so each instance needs a ModuleInfo, which itself needs a
         * WenzhengInfo.
         */
        public class Module {
            public int moduleid;// 模块ID
            public String modulename;// 模块名称

            @Override
            public String toString() {
                return "module [moduleid=" + moduleid + ", modulename=" + modulename + "]";
            }
        }
    }
}
