package com.elvedex.ycwb.ui.menu;

/**
 * 命令类接口
 */
public interface Command {
	/**
	 * 执行
	 */
	public void execute();
}
