/*
 * An empty class with only a no-argument constructor and no state.
 */
package com.elvedex.ycwb.ui.factory;

public class CommentFactory {

	public CommentFactory(){
		
	}
}
