/*
 * Loads the channel list, turns it into a tree and shows it in one of two ways. A shallow tree is
 * shown as groups with children in an ExpandableListView. A deeper tree is shown in a ListView
 * that drills down one level at a time. The fetched Navigation is kept in a static field, so later
 * instances reuse it until refresh clears it. Every click on a channel goes through enterInto.
 * enterInto opens NavigationHomeActivity with the clicked channel first, followed by its siblings.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.Navigation;
import com.elvedex.ycwb.io.model.TreeNode;
import com.elvedex.ycwb.ui.NavigationHomeActivity;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;
import com.elvedex.ycwb.utils.TreeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 频道片段
 * 
 */
public class Navigation2Fragment extends SherlockFragment implements
		AdapterView.OnItemClickListener, IRefreshAbility, View.OnKeyListener {
	/**
	 * Static, so the fetched result is shared by every instance of this fragment and survives
	 * recreation. Only refresh resets it to null.
	 */
	private static Navigation navigation;
	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Only one of the two adapters is created per load, depending on the tree depth. onKey acts
	 * only when the drill-down adapter is the one in use.
	 */
	private BaseAdapter mBaseAdapter;
	private BaseExpandableListAdapter mBaseExpandableListAdapter;
	private ExpandableListView mExpandableListView;
	private TreeHelper mTreeHelper;

	public static Navigation2Fragment instance() {
		return new Navigation2Fragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation, null);
		mListView = (ListView) view.findViewById(R.id.lv_navigation);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
		mListView.setOnItemClickListener(this);

		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.elv_navigation);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here rather than in onCreateView because onPostExecute needs the views
		// found there.
		new LoadAsyncTaskEx().execute((Void) null);
	}

	/**
	 * Wraps each channel in a TreeNode carrying its id and pid, which TreeHelper uses to link
	 * children to parents.
	 */
	private List<TreeNode> navs2NodeList(List<Chanel> navs) {
		List<TreeNode> treeNodes = new ArrayList<TreeNode>();
		for (int i = 0; i < navs.size(); i++) {
			Chanel nav = navs.get(i);
			treeNodes.add(new TreeNode(nav, nav.id, nav.pid));
		}
		return treeNodes;
	}

	/**
	 * 多层次ListView需要监听返回键
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is handled only in drill-down mode. Returning false lets the default back action
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK && mBaseAdapter instanceof MultilevelNavigationAdapter) {
			TreeNode treeNode = ((MultilevelNavigationAdapter) mBaseAdapter)
					.getTreeNode();
			// A node whose parent id is 0 is treated as the top level, so back is not consumed
			// there.
			if (treeNode.getParentId() != 0) {
				((MultilevelNavigationAdapter) mBaseAdapter).setTreeNode(treeNode
						.getParentNode());
				mBaseAdapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TreeNode treeNode = (TreeNode) parent.getAdapter().getItem(position);
		enterInto(treeNode);
	}

	/**
	 * Builds the list for the next screen: the clicked node's channel first, then the other
	 * children of its parent in tree order. The clicked node is skipped by identity. For example,
	 * if the parent has children A, B and C and B is clicked, the list is B, A, C. The node must
	 * have a parent node.
	 */
	private void enterInto(TreeNode treeNode) {
		ArrayList<Chanel> navs = new ArrayList<Chanel>();
		TreeNode parentNode = treeNode.getParentNode();
		navs.add(treeNode.getNav());
		for (int i = 0; i < parentNode.getChildList().size(); i++) {
			if (parentNode.getChildList().get(i) != treeNode) {
				navs.add(parentNode.getChildList().get(i).getNav());
			}
		}
		NavigationHomeActivity.launch(getActivity(), navs);
	}

	class LoadAsyncTaskEx extends AsyncTaskEx<Void, Integer, List<Chanel>>
			implements ExpandableListView.OnChildClickListener,
			ExpandableListView.OnGroupClickListener {

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		protected List<Chanel> doInBackground(Void... arg0) {
			// Fetches only when no cached result exists. After a failed fetch the field stays
			// null, so the next load tries again.
			if (navigation == null)
				navigation = JsonFetcher
						.fetcherNavigation(
								"http://wap.news.example/portal/indexNavigation.do?tstag=t",
								PhoneInfo
										.getUserInfoParams(getActivity()));
			// A null return means the fetch failed. onPostExecute turns that into a toast.
			return navigation == null ? null : new ArrayList<Chanel>(navigation.nav);
		}

		protected void onPostExecute(List<Chanel> navs) {
			super.onPostExecute(navs);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (navs == null) {
				ToastUtil
						.showShortTimeMsg(getString(R.string.error_can_not_connect_server));
			} else {
				// Adds a synthetic root channel so TreeHelper can hang the top-level channels
				// under one root. The list is a copy, so the cached navigation.nav stays as fetched.
				navs.add(new Chanel(-1, 0, 0, "树根",
						"http://wap.news.example/portal/index.do"));
				mTreeHelper = new TreeHelper(navs2NodeList(navs));
				// A root of depth at most 2, as TreeHelper measures it, fits the
				// groups-and-children layout. Anything deeper goes to the drill-down list.
				if (mTreeHelper.getRoot().getDepth() <= 2) {
					mExpandableListView.setVisibility(View.VISIBLE);
					mBaseExpandableListAdapter = new ExpandableAdapter(
							mTreeHelper.getRoot());
					mExpandableListView
							.setAdapter(mBaseExpandableListAdapter);

					mExpandableListView.setOnChildClickListener(this);
					mExpandableListView.setOnGroupClickListener(this);
					// The built-in indicator is removed because getGroupView draws its own up or
					// down arrow.
					mExpandableListView.setGroupIndicator(null);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mBaseAdapter = new MultilevelNavigationAdapter(
							mTreeHelper.getRoot());
					mListView.setAdapter(mBaseAdapter);
				}
			}
		}

		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			TreeNode treeNode = (TreeNode) parent.getExpandableListAdapter()
					.getChild(groupPosition, childPosition);
			enterInto(treeNode);
			// Returning true consumes the click, so tapping a row opens the channel instead of
			// expanding the group.
			return true;
		}

		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			TreeNode treeNode = (TreeNode) parent.getExpandableListAdapter()
					.getGroup(groupPosition);
			enterInto(treeNode);
			// Consuming the group click stops the default expand on tap. Groups expand or collapse
			// only through the arrow handled in ExpandableAdapter.onClick.
			return true;
		}
	}

	/**
	 * Shows the children of the current node. Tapping the arrow on a row makes that child the
	 * current node, and onKey moves back to the parent.
	 */
	class MultilevelNavigationAdapter extends BaseAdapter implements
			View.OnClickListener {
		private TreeNode treeNode;

		public MultilevelNavigationAdapter(TreeNode treeNode) {
			this.treeNode = treeNode;
		}

		public void setTreeNode(TreeNode treeNode) {
			this.treeNode = treeNode;
		}

		public TreeNode getTreeNode() {
			return this.treeNode;
		}

		public int getCount() {
			return treeNode.getChildList().size();
		}

		public Object getItem(int position) {
			return treeNode.getChildList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.navigation_item_multilevel, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.tv_navigation_name);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_navigation_child);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(treeNode.getChildList().get(position)
					.getNav().name);

			// The arrow is hidden for leaf channels, so only rows that have children can be
			// drilled into.
			if (treeNode.getChildList().get(position).getChildList() == null
					|| treeNode.getChildList().get(position).getChildList()
							.isEmpty()) {
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.VISIBLE);
				// The row position is stored on the arrow so the single shared onClick knows which
				// child was tapped.
				viewHolder.imageView.setTag(position);
				viewHolder.imageView.setOnClickListener(this);
			}
			return convertView;
		}

		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Descends one level. The list then shows the tapped child's own children.
			setTreeNode(treeNode.getChildList().get(position));
			notifyDataSetChanged();
		}
	}

	class ExpandableAdapter extends BaseExpandableListAdapter implements
			View.OnClickListener {
		private TreeNode treeNode;

		public ExpandableAdapter(TreeNode treeNode) {
			this.treeNode = treeNode;
		}

		public int getGroupCount() {
			return treeNode.getChildList().size();
		}

		public int getChildrenCount(int groupPosition) {
			// Returns the number of children under the given group. It returns 0 when the root has
			// no children or the group's child list is null or empty.
			return (treeNode.getChildList() == null || treeNode.getChildList()
					.isEmpty()) ? 0 : ((treeNode.getChildList()
					.get(groupPosition).getChildList() == null || treeNode
					.getChildList().get(groupPosition).getChildList().isEmpty()) ? 0
					: treeNode.getChildList().get(groupPosition).getChildList()
							.size());
		}

		public Object getGroup(int groupPosition) {
			return treeNode.getChildList().get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			// Returns null for a group that has no children, instead of indexing into a missing
			// list.
			return getChildrenCount(groupPosition) == 0 ? null
					: treeNode.getChildList().get(groupPosition).getChildList()
							.get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across data changes.
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.navigation_level1, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_navigation_downorup);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.tv_navigation_name);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			if (treeNode.getChildList().get(groupPosition).getChildList() != null
					&& !treeNode.getChildList().get(groupPosition)
							.getChildList().isEmpty()) {
				// Picks the arrow image from the group's current expanded state, so recycled views
				// show the right direction.
				if (mExpandableListView.isGroupExpanded(groupPosition))
					viewHolder.imageView
							.setImageResource(R.drawable.ic_navigation_up);
				else
					viewHolder.imageView
							.setImageResource(R.drawable.ic_navigation_down);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.imageView.setOnClickListener(this);
				// The group position is stored on the arrow for onClick.
				viewHolder.imageView.setTag(groupPosition);
			} else
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			viewHolder.textView.setText(treeNode.getChildList()
					.get(groupPosition).getNav().name);
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.navigation_level2, null);
			}
			TextView textName = (TextView) convertView
					.findViewById(R.id.tv_navigation_name);
			textName.setText(treeNode.getChildList().get(groupPosition)
					.getChildList().get(childPosition).getNav().name);
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Toggles the group and swaps the arrow image at once. getGroupView uses the same rule
		 * when the view is rebound.
		 */
		public void onClick(View v) {
			int groupPosition = (Integer) v.getTag();
			if (mExpandableListView.isGroupExpanded(groupPosition)) {
				((ImageView) v).setImageResource(R.drawable.ic_navigation_down);
				mExpandableListView.collapseGroup(groupPosition);
			} else {
				((ImageView) v).setImageResource(R.drawable.ic_navigation_up);
				mExpandableListView.expandGroup(groupPosition);
			}
		}
	}

	public void refresh() {
		// Clearing the shared cache forces the next load to fetch from the network again.
		navigation = null;
		new LoadAsyncTaskEx().execute((Void) null);
	}

	/**
	 * Shared by both adapters. Child rows of the expandable list do not use it.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
