/*
 * Lists items saved in a local database and lets the user open, edit or delete them.
 * onActivityCreated copies the database rows into mList once and shows them through an adapter
 * over that same list. A tap opens the item by its type string, and a long press offers edit or
 * delete through a dialog fragment that receives the item in its arguments. The dialog reports
 * back through onCollectListener, which writes to the database and then updates mList and redraws
 * the list.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.impl.SimpleVideoStrategy;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.ui.SubContentActivity;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectFragment extends SherlockFragment implements IRefreshAbility, AdapterView.OnItemClickListener{
	private final String TAG = this.getClass().getName();
	/**
	 * Item ids added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	private final int MENU_CHANGE = 1;
	private final int MENU_DELETE = 2;

	private ListView mListView;

	private BaseAdapter mAdapter;

	private List<Collect> mList;
	
	public static CollectFragment instance(){
		return new CollectFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mListView = (ListView) inflater.inflate(R.layout.fragment_collect, null);
		return mListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A list of its own, so deletes can remove entries without going back to the database.
		mList = new ArrayList<Collect>();
		mList.addAll(CollectDBHelper.instance(getActivity()).findAll());
		mAdapter = new CollectAdapter(mList);
		mListView.setAdapter(mAdapter);
		
		if(mAdapter.isEmpty())
			ToastUtil.showShortTimeMsg(getString(R.string.collect_is_null));
		
		mListView.setOnItemClickListener(this);
		// Long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mListView);
	}
	
	private class CollectAdapter extends GenericListAdapter<Collect>{

		public CollectAdapter(List<Collect> list) {
			super(list);
		}
		
		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LinearLayout.inflate(mContext, R.layout.collect_list_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_collect_title);
				viewHolder.date = (TextView) convertView.findViewById(R.id.tv_collect_date);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.title.setText(mList.get(position).title);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// time is taken as milliseconds since the epoch and shown to the minute.
			viewHolder.date.setText(sdf.format(new Date(mList.get(position).time)));
			
			return convertView;
		}
		
		class ViewHolder{
			TextView title;
			TextView date;
		}
	}

	@Override
	public void refresh() {
		L.i(TAG, "refresh");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Collect collect = mList.get(position);
		String type = collect.type;
		if("news".equals(type)){
			Bundle bundle = new Bundle();
			// The browser gets only the news items, so the index is recomputed inside that
			// sublist: with mList holding a video, news A and news B, tapping news B at position 2
			// gives position 1.
			List<Collect> list = getSameTypePros(type);
			int positionOfAll = list.indexOf(collect);
			// The cast is needed because putSerializable takes Serializable, and transform returns
			// an ArrayList.
			bundle.putSerializable("pros", (Serializable) transform(list));
			bundle.putInt("position", positionOfAll);
			
			SubContentActivity.launch(getActivity(), "收藏", SubContentActivity.SUB_CONTENT_BROWSER_NEWS, bundle);
		}else if("video".equals(type)){
			// Types other than news, video and ad do nothing on tap.
			new SimpleVideoStrategy(getActivity(), mList.get(position).url, mList.get(position).title, null).play();
		}else if("ad".equals(type)){
			Bundle b = new Bundle();
			b.putString("url", collect.url);
			b.putString("title", collect.title);
			SubContentActivity.launch(getActivity(), getString(R.string.advertisement), SubContentActivity.SUB_CONTENT_ADVERT, b);
		}
	}
	
	/**
	 * Keeps the order of mList, which the position lookup above relies on.
	 */
	private List<Collect> getSameTypePros(String type){
		List<Collect> list = new ArrayList<Collect>();
		for(Collect collect: mList){
			if(type.equals(collect.type))
				list.add(collect);
		}
		return list;
	}
	
	private List<Pros> transform(List<Collect> list){
		List<Pros> pros = new ArrayList<Pros>();
		for (Collect collect : list) {
			pros.add(collect.transform());
		}
		return pros;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, MENU_CHANGE, 1, "修改");
		menu.add(Menu.NONE, MENU_DELETE, 2, "删除");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes mList directly because the adapter is built over that list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		CollectDialogFragment dialogFragment;
		switch (item.getItemId()) {
		case MENU_CHANGE:
			L.i(TAG, info.position);
			dialogFragment = CollectDialogFragment.instance(CollectDialogFragment.TYPE_CHANGE, mList.get(info.position));
			dialogFragment.setOnCollectListener(onCollectListener);
			dialogFragment.show(getFragmentManager(), "修改");
			break;
		case MENU_DELETE:
			L.i(TAG, info.position);
			dialogFragment = CollectDialogFragment.instance(CollectDialogFragment.TYPE_DELETE, mList.get(info.position));
			dialogFragment.setOnCollectListener(onCollectListener);
			dialogFragment.show(getFragmentManager(), "删除");
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private CollectDialogFragment.OnCollectListener onCollectListener = new CollectDialogFragment.OnCollectListener() {
		@Override
		public void delete(Collect collect) {
			// The database delete is given only the title.
			CollectDBHelper.instance(getActivity()).delete(collect.title);
			// List.remove finds the entry by Collect's equals.
			mList.remove(collect);
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void change(Collect collect) {
			CollectDBHelper.instance(getActivity()).update(collect);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * The kind of dialog and the item travel in the arguments bundle, while the listener is a
	 * plain field set after instance, so the click handlers check it for null.
	 */
	public static class CollectDialogFragment extends SherlockDialogFragment{
		public static final int TYPE_CHANGE = 1;
		public static final int TYPE_DELETE = 2;
		public static final String EXTRA_CONTENT_TYPE = "content_type";
		public static final String EXTRA_CONTENT_COLLECT = "content_collect";
		OnCollectListener onCollectListener;

		public static CollectDialogFragment instance(int collectType, Collect collect){
			CollectDialogFragment dialogFragment = new CollectDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(EXTRA_CONTENT_TYPE, collectType);
			bundle.putSerializable(EXTRA_CONTENT_COLLECT, collect);
			dialogFragment.setArguments(bundle);
			
			return dialogFragment;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog dialog = null;
			int type = getArguments().getInt(EXTRA_CONTENT_TYPE);
			final Collect collect = (Collect) getArguments().getSerializable(EXTRA_CONTENT_COLLECT);
			switch (type) {
			case TYPE_CHANGE:
				LinearLayout layout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.collect_change_dialog, null);
				final EditText et_title = (EditText) layout.findViewById(R.id.et_collect_title);
				final EditText et_url = (EditText) layout.findViewById(R.id.et_collect_url);
				
				et_title.setText(collect.title);
				et_url.setText(collect.url);
				// The dialog title is the tag passed to show, which the menu handler sets to match
				// the chosen action.
				dialog = new AlertDialog.Builder(getActivity()).setTitle(getTag()).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The edited text is written into the item before change runs, so the
						// database update gets the new title and url.
						collect.title = et_title.getText().toString();
						collect.url = et_url.getText().toString();
						if(collect != null && onCollectListener != null)
							onCollectListener.change(collect);
					}
				}).setNegativeButton("取消", null).create();
				break;
			case TYPE_DELETE:
				dialog = new AlertDialog.Builder(getActivity()).setTitle(getTag()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(onCollectListener != null)
							onCollectListener.delete(collect);
					}
				}).setNegativeButton("取消", null).create();
				break;
			}
			
			// A type other than change or delete leaves the dialog null.
			return dialog;
		}

		public void setOnCollectListener(OnCollectListener onCollectListener) {
			this.onCollectListener = onCollectListener;
		}

		public interface OnCollectListener{
			public void change(Collect collect);
			public void delete(Collect collect);
		}
		
	}
}
