/*
 * Carries a channel response as public fields: a success flag and the nav list of ChanelItem
 * entries, both printed by toString.
 */
package com.elvedex.ycwb.io.model.n;

import java.io.Serializable;
import java.util.List;

/**
 * <p>功 能：json的频道信息</p>
 */
public class Chanel implements Serializable{
	private static final long serialVersionUID = -8442626711441268688L;
	public boolean flag;
	public List<ChanelItem> nav;
	
	@Override
	public String toString() {
		return "Chanel [flag=" + flag + ", nav=" + nav + "]";
	}
	
}
