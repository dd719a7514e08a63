/*
 * Computes cubic ease-out positions that decelerate toward the end.
 */
package com.elvedex.ycwb.ui.widget.imagezoom;

/**
 * @category 三次方运动轨迹计算
 */
public class Cubic {
	/**
	 * @param t 延迟时间
	 * @param b 原始位置
	 * @param c 移动方向
	 * @param d 总时间
	 */
	public static float easeOut(float t, float b, float c, float d) {
		// At t=0 this returns b, and at t=d it returns b+c.
		return c * ((t = t / d - 1.0f) * t * t + 1.0f) + b;
	}
}
