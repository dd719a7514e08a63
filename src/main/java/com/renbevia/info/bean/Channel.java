/*
 * A channel type that passes all five constructor values unchanged to the Chanel base class.
 */
package com.renbevia.info.bean;

import com.elvedex.ycwb.io.model.Chanel;

/**
 * 频道,与主版本的频道同一结构(id, name, url …)
 */
public class Channel extends Chanel {
	private static final long serialVersionUID = 1L;

	public Channel(int id, int pid, int module, String name, String url) {
		super(id, pid, module, name, url);
	}
}
