/*
 * A Pros subtype for the wenzheng module that adds no fields of its own.
 */
package com.elvedex.ycwb.io.model;

/**
 * 问政模块的简要信息
 */
public class WenzhengPros extends Pros {

    private static final long serialVersionUID = 1L;

}
