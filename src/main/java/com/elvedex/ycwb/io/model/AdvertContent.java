/*
 * Holds an advert response: a flag, a title, a type, a data payload and a message.
 */
package com.elvedex.ycwb.io.model;

public class AdvertContent {
    public String data;
    public boolean flag;
    public String title;
    public String type;
    public String msg;

    @Override
    public String toString() {
        // toString labels the object AdContent and leaves msg out.
        return "AdContent [flag=" + flag + ", data=" + data + ", title=" + title + ", type=" + type + "]";
    }

}
