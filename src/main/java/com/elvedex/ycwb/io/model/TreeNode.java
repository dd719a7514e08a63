/*
 * A node of a channel tree that holds one Chanel together with its own id and its parent's id.
 * Callers wire up the parent link and the child list, and getDepth walks the children recursively.
 */
package com.elvedex.ycwb.io.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道树的节点:持有频道,按id/pid挂在父节点下.
 */
public class TreeNode {
	private Chanel nav;
	private int id;
	private int parentId;
	private TreeNode parentNode;
	/**
	 * getChildList returns this same list, so children are added through it. It starts out empty.
	 */
	private List<TreeNode> childList = new ArrayList<TreeNode>();

	public TreeNode(Chanel nav, int id, int parentId) {
		this.nav = nav;
		this.id = id;
		this.parentId = parentId;
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public TreeNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(TreeNode parentNode) {
		this.parentNode = parentNode;
	}

	public List<TreeNode> getChildList() {
		return childList;
	}

	public Chanel getNav() {
		return nav;
	}

	/**
	 * 本节点以下的层数:叶子为0,只有一层子节点为1
	 */
	public int getDepth() {
		// For example, root to child to grandchild gives 2 at the root. Each child adds one level
		// to its own depth.
		int depth = 0;
		for (TreeNode child : childList) {
			depth = Math.max(depth, child.getDepth() + 1);
		}
		return depth;
	}
}
