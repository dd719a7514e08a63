/*
 * Holds a result flag, a message and a user profile of eight string fields; isChange compares that
 * profile with edited values.
 */
package com.elvedex.ycwb.io.model;

/**
 * 个人信息.
 *
 */
public class PersonInfo {
    public boolean flag;
    public String msg;
    public UserData userdata;

    @Override
    public String toString() {
        return "PersonInfoBean [flag=" + flag + ", msg=" + msg + ", userdata=" + userdata + "]";
    }

    public class UserData {
        public String user;
        public String name;
        public String sex;
        public String age;
        public String tel;
        public String email;
        public String address;
        public String income;

        /**
         * Returns true if any of the eight values differs by equals from the stored one; every
         * stored field must be non-null, and a null argument counts as a change.
         */
        public boolean isChange(String user,String name,String sex,String age,String tel,String email,String address,String income){
            return !this.user.equals(user)||!this.name.equals(name)||!this.sex.equals(sex)||!this.age.equals(age)
            ||!this.tel.equals(tel)||!this.email.equals(email)||!this.address.equals(address)||!this.income.equals(income);
        }
        @Override
        public String toString() {
            return "UserData [user=" + user + ", name=" + name + ", sex=" + sex + ", age=" + age + ", tel="
                    + tel + ", email=" + email + ", address=" + address + ", income=" + income + "]";
        }
    }
}
