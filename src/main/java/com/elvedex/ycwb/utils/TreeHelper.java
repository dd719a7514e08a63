/*
 * Builds the tree in place by linking each node to the first node whose id equals its parentId.
 */
package com.elvedex.ycwb.utils;

import com.elvedex.ycwb.io.model.TreeNode;

import java.util.List;

/**
 * 把频道节点按pid挂到id相同的节点下,组成一棵树.
 */
public class TreeHelper {
	private TreeNode root;

	public TreeHelper(List<TreeNode> nodes) {
		for (TreeNode node : nodes) {
			for (TreeNode parent : nodes) {
				// Every node is compared with every other node, so building is quadratic in the
				// list size.
				if (parent != node && parent.getId() == node.getParentId()) {
					node.setParentNode(parent);
					parent.getChildList().add(node);
					break;
				}
			}
			// 找不到父节点的即为树根
			if (node.getParentNode() == null && root == null) {
				// Only the first parentless node becomes root. For an empty list, getRoot returns
				// null.
				root = node;
			}
		}
	}

	public TreeNode getRoot() {
		return root;
	}
}
