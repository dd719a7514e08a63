/*
 * Shows the saved favorites read from CollectDBHelper as a list of title and source rows, and
 * opens each one by its type when tapped. onCreateView inflates the container and finds its views,
 * then onActivityCreated loads the rows, attaches the adapter and click listener, and registers
 * the long-press menu. The adapter, the click handler, the context menu and the delete callback
 * all read the one mFavoriteList instance, so a row index means the same entry everywhere.
 * Deleting goes through a CollectDialogFragment whose listener updates the database, the shared
 * list and the adapter.
 */
package com.elvedex.ycwb.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.SimpleVideoStrategy;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.io.model.n.NewsInfo;
import com.elvedex.ycwb.ui.SubContentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* 收藏列表界面
 * 当点击该列表项时，转到相应的页面进行处理逻辑。*/
public class ContentFavoriteFragment extends BaseMainContentSherlockFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "ContentFavoriteFragment";
	
	private final int MENU_CHANGE = Menu.FIRST;
	/**
	 * MENU_DELETE is the only id both added in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	private final int MENU_DELETE = Menu.FIRST + 1;
	
	private FrameLayout mLayout = null; //Container
	private TextView		 mTitleText = null; //title
	private ProgressBar	 mLoadingView = null; //loading view
	private ListView			 mListView = null; //listview
	private LayoutInflater mLayoutInflater = null; //mLayoutInflater
	private FavoriteListViewAdapter mAdapter = null; //adapter
	/**
	 * Holds whatever makeList returns, which may be null when the database finds nothing; the
	 * adapter then reports zero rows.
	 */
	private List<Collect> mFavoriteList= null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mLayoutInflater = inflater;
		// The inflated layout has no parent, and it is returned as the fragment's root view.
		mLayout = (FrameLayout) mLayoutInflater.inflate(R.layout.layout_listview_container, null);
		buildViews(); //view
		return mLayout;
	}





	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run before setListener, because setListener hands mAdapter to the ListView
		// and would attach null otherwise.
		initData();
		setListener();
		// Without this registration a long press never reaches onCreateContextMenu, so rows could
		// not be deleted.
		registerForContextMenu(mListView);
	}

	// 初始化数据
	private void initData() {
		// makeList runs synchronously here, so the progress bar is hidden again before this method
		// returns.
		mLoadingView.setVisibility(View.VISIBLE); //加载中			
		mFavoriteList = new ArrayList<Collect>();
		mFavoriteList = makeList();
		mAdapter = new FavoriteListViewAdapter(mFavoriteList); //adapter
		mLoadingView.setVisibility(View.INVISIBLE); //加载完毕后隐藏加载中视图
	}
	
	private void buildViews() {
		mTitleText = (TextView) mLayout.findViewById(R.id.text_title_id);
		mTitleText.setText(R.string.title_activity_favoiter);
		mLoadingView = (ProgressBar) mLayout.findViewById(R.id.pb_loading);
		mListView = (ListView) mLayout.findViewById(R.id.listview_id);
	}
	
	private void setListener() {
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	//从数据库中获取数据，形成收藏列表
	private List<Collect> makeList() {	
		// A null result is passed on as null; otherwise each entry is only logged and the list is
		// returned unchanged.
		List<Collect> mCollectList = CollectDBHelper.instance(getActivity()).findAll();
		if (mCollectList == null) {
			L.d(TAG, "no collect found.");
			mCollectList = null;
		} else {
			Iterator<Collect> mIterator = mCollectList.iterator();
			L.i(TAG, "Get the favorite.The favorite is=>>\n");
			while(mIterator.hasNext()) {
				Collect mCollect = mIterator.next();
				L.i(TAG, mCollect);
			}
		}
		return mCollectList;
	}


	@Override
	public void onResume() {
		super.onResume();
	    L.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	// 形成元素，将每个元素设定值，并返回
	private class FavoriteListViewAdapter extends BaseAdapter {
		private static final String TAG = "FavoriteListViewAdapter";
		private class ViewHolder {
			TextView mTitle;
			TextView mFrom;
		}
		
		private List<Collect> mList = null;
		public FavoriteListViewAdapter(List<Collect> mList) {
			this.mList = mList;
			if (mList == null) {
				L.w(TAG, "List is null");
			}
		}
		@Override
		public int getCount() {
			
			// A null list gives zero rows, so getView is never asked for a position in that case.
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 
		 * @param position - 取第几个元素
		 * @param convertView - 可复用的旧控件，为null时新生成一个控件
		 * @param parent - 父控件，这里是ListView
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position indexes straight into the shared list, so row order matches
			// mFavoriteList order.
			Collect mCollect = mList.get(position);
			if (mCollect == null) {
				L.w(TAG, "mCollect is null");
				return null;
			}
			
			ViewHolder mViewHolder;
			// The ViewHolder stored as the tag keeps both TextViews, so a recycled row skips the
			// findViewById lookups.
			if (convertView == null) { //has not cache
				mViewHolder = new ViewHolder();
				convertView = (LinearLayout) mLayoutInflater.inflate(R.layout.layout_favoriter_item, null);
				mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.text_favoriter_title_id);
				mViewHolder.mFrom = (TextView) convertView.findViewById(R.id.text_favoriter_origin_id);
				convertView.setTag(mViewHolder);
			} else { //has cache
				mViewHolder = (ViewHolder) convertView.getTag(); //Hold Tag
			}
			mViewHolder.mTitle.setText(mCollect.title);
			mViewHolder.mFrom.setText(mCollect.source);
			return convertView;
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the delete entry is offered; the change id is never added.
		menu.add(0, MENU_DELETE, 2, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row index, which is also the index into mFavoriteList.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_DELETE:
			L.i(TAG, info.position);
			// The dialog gets the selected Collect, and the confirmed result comes back through
			// onCollectListener.
			CollectFragment.CollectDialogFragment dialogFragment = CollectFragment.CollectDialogFragment.instance(CollectFragment.CollectDialogFragment.TYPE_DELETE, mFavoriteList.get(info.position));
			dialogFragment.setOnCollectListener(onCollectListener);
			dialogFragment.show(getFragmentManager(), "删除?");
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private CollectFragment.CollectDialogFragment.OnCollectListener onCollectListener = new CollectFragment.CollectDialogFragment.OnCollectListener() {
		
		@Override
		public void delete(Collect mCollect) {
			// The database row is addressed by title, while the in-memory entry is removed by the
			// object itself, and notifyDataSetChanged redraws the shared list.
			CollectDBHelper.instance(getActivity()).delete(mCollect.title);
			mFavoriteList.remove(mCollect);
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void change(Collect mCollect) {
			// Only the database and the redraw are handled here; mFavoriteList itself is not
			// touched.
			CollectDBHelper.instance(getActivity()).update(mCollect);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	
	/*跳转到新闻、视频或广告界面*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Collect mCollect = mFavoriteList.get(position);
		if (mCollect == null) {
			L.w(TAG, "Collect is null. Return");
			return;
		}
		
		String type = mCollect.type;
		// For news, all news favorites are gathered in list order and the tapped entry's index
		// among them is sent on. For example, with favorites [news A, video B, news C], tapping C
		// at row 2 gives the news list [A, C] and an index of 1.
		if ("news".equals(type)) {
			
			Bundle bundle = new Bundle();
			List<Collect> list = getSameTypePros(type);
			int positionOfAll = list.indexOf(mCollect);
			List<NewsInfo> newsInfoList = transform(list);
			bundle.putSerializable("pros", (Serializable)newsInfoList);
			bundle.putInt("position", positionOfAll);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("extra_data", (Serializable)newsInfoList);
			mBundle.putInt("extra_position", positionOfAll);
			// Only mBundle, with the extra_data and extra_position keys, is handed to the activity
			// through the listener.
			mFragmentActionListener.clickAction(ACTION_FRAGMENT_CONTENT_NEWSCONTENT, mBundle);
		} else if ("video".equals(type)) {
			// Videos play directly from the stored url and title, with no list context.
			new SimpleVideoStrategy(getActivity(), mCollect.url, mCollect.title, null).play();
		} else if ("ad".equals(type)) {
			Bundle b = new Bundle();
			b.putString("url", mCollect.url);
			b.putString("title", mCollect.title);
			// Ads open SubContentActivity in advert mode, with the url and title in the bundle;
			// any other type does nothing.
			SubContentActivity.launch(getActivity(), getString(R.string.advertisement), SubContentActivity.SUB_CONTENT_ADVERT, b);
		}
	}
	
	/*获取相同类型的list，比如新闻类型的list*/
	private List<Collect> getSameTypePros(String type) {
		// Keeps the original order, so the result lines up with how the rows appear on screen.
		List<Collect> list = new ArrayList<Collect>();
		for(Collect collect: mFavoriteList) {
			if (type.equals(collect.type)) {
				list.add(collect);
			}
		}
		return list;
	}
	
	private List<NewsInfo> transform(List<Collect> list) {
		List<NewsInfo> mNewsInfoList = new ArrayList<NewsInfo>();
		for (Collect collect : list) {
			// There is one NewsInfo per Collect, in the same order, so the index computed in
			// onItemClick stays valid for this list.
			mNewsInfoList.add(collect.convert2NewsInfo());
		}
		return mNewsInfoList;
	}
}
