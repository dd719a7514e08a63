/*
 * Creates an object from a class name through reflection.
 */
package com.renbevia.info.framwork;

import com.renbevia.app.util.AppLogger;

/**
 * 按类名反射创建对象
 */
public class ReflectUtils {

	/**
	 * 用给定参数类型的构造函数创建 className 的实例;类或构造函数不存在、创建失败时返回 null
	 */
	public static Object newInstance(String className, Object[] args, Class<?>... argTypes) {
		try {
			// args must match argTypes in count and order, because getConstructor picks the
			// constructor by exactly those types.
			return Class.forName(className).getConstructor(argTypes).newInstance(args);
		} catch (Exception e) {
			AppLogger.e("newInstance " + className + ": " + e);
			return null;
		}
	}
}
