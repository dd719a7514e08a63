/*
 * Holds a URL together with an object kept as text. The two-argument constructor serializes the
 * object with Java serialization and turns the bytes into a String. getOfflineObject reverses that
 * on each call. The id, createDate and updateDate fields are only carried, since nothing here sets
 * them. The last decoded object is cached in a private field, which toString also prints.
 */
package com.elvedex.ycwb.io.model;

import android.text.TextUtils;

import com.elvedex.ycwb.utils.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 离线保存的实体类.
 *
 */
public class Offline {
    public int id;
    public String url;
    public String data;
    /** 离线保存日期*/
    public long createDate;
    /** 最后一次更新缓存时更新的日期*/
    public long updateDate;

    /**
     * Set only by transformString2Object, so it stays null until getOfflineObject has run with
     * non-empty data.
     */
    private java.lang.Object object;

    public Offline() {
        super();
    }

    public Offline(String url,Object object){
        super();
        this.url=url;
        // Leaves createDate and updateDate at 0; data ends up null when object is null or
        // serialization fails.
        data=transformObject2String(object);
    }

    public Object getOfflineObject(){
        return transformString2Object(data);
    }

    @Override
    public String toString() {
        return "Offline [id=" + id + ", url=" + url + ", data=" + data
                +", createDate=" + createDate + ", updateDate=" + updateDate + ", object=" + object + "]";
    }

    /**
     * 将数据库中获取到的序列化string转换成Object
     *
     * @param objectString
     * @return Object
     */
    private Object transformString2Object(String objectString ){
        if(objectString!=null&&!TextUtils.isEmpty(objectString)){
            try {
                // ISO-8859-1 maps each char below 256 back to exactly one byte, so this undoes the
                // bytes-to-String step of transformObject2String.
                BufferedInputStream buff=new BufferedInputStream(new ByteArrayInputStream(
                        objectString.getBytes("ISO-8859-1")));
                ObjectInputStream in=new ObjectInputStream(buff);
                object=in.readObject();
                StreamUtil.close(in);
                StreamUtil.close(buff);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // After a failed read this returns whatever an earlier call left in the field, or null
            // if no read ever succeeded.
            return object;
        }else{
            return null;
        }
    }

    /**
     * 将object对象转换成string
     *
     * @param object
     * @return String
     */
    private String transformObject2String(Object object){
        if(object==null){
            return null;
        }
        String objectString=null;
        try {
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            ObjectOutputStream out=new ObjectOutputStream(bos);
            out.writeObject(object);
            // ISO-8859-1 turns each byte value 0 to 255 into one char, so every byte survives
            // being held in a String.
            objectString=new String(bos.toByteArray(),"ISO-8859-1");
            StreamUtil.close(out);
            StreamUtil.close(bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objectString;
    }
}
