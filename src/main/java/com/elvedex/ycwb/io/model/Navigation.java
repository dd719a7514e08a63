/*
 * Response wrapper that pairs a flag with the flat channel list. Chanel's parent and child queries
 * scan that list.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

public class Navigation implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean flag;
	public List<Chanel> nav;

	@Override
	public String toString() {
		return "Navigation [flag=" + flag + ", nav=" + nav + "]";
	}
}
