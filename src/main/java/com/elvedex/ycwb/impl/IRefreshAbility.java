/*
 * Implemented by screens that can reload their content on request.
 */
package com.elvedex.ycwb.impl;

/**
 * 可以刷新的界面
 */
public interface IRefreshAbility {

	void refresh();
}
