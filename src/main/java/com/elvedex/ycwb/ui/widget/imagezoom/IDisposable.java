package com.elvedex.ycwb.ui.widget.imagezoom;

/**
 * @category 资源销毁
 */
public interface IDisposable {
	/**
	 * 销毁资源
	 */
	void dispose();
}
