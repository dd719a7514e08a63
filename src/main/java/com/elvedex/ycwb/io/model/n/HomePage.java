/*
 * Holds a home page channel response: a success flag, the nav_lw_radio value and the nav list of
 * ChanelItem entries, all printed by toString.
 */
package com.elvedex.ycwb.io.model.n;

import java.io.Serializable;
import java.util.List;

/**
 * <p>功 能：json频道列表</p>
 */
public class HomePage implements Serializable{
	private static final long serialVersionUID = -9124932271667189213L;
	
	public boolean flag;
	public double nav_lw_radio;
	public List<ChanelItem> nav;
	
	@Override
	public String toString() {
		return "HomePage [flag=" + flag + ", nav_lw_radio" + nav_lw_radio + ", nav" + nav + "]";
	}
	
	
	
	
	

}
