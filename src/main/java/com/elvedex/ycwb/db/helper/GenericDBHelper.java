package com.elvedex.ycwb.db.helper;

import java.util.List;

/**
 * 数据库操作
 */
public interface GenericDBHelper<T> {
    /**
     * 添加
     */
    boolean insert(T info);

    /**
     * 查找
     */
    T find(String id);

    /**
     * 查找所有
     */
    List<T> findAll();

    /**
     * 更新
     */
    boolean update(T info);

    /**
     * 删除
     */
    boolean delete(String id);
}
