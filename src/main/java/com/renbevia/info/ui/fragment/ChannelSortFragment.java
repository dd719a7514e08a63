/*
 * Lets the user drag channels into a new order. The list from the arguments is kept as the
 * original and copied into a working list that the adapter shows. Each drop moves one entry within
 * that copy, and the host reads getChannels and hasChanges to decide whether to save.
 */
package com.renbevia.info.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvedex.ycwb.ui.widget.TouchListView;
import com.renbevia.info.R;
import com.renbevia.info.bean.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道排序:参数 "extra_data" 为频道列表,拖动调整顺序(与主版本的频道排序同一拖动列表)
 */
public class ChannelSortFragment extends Fragment implements TouchListView.DropListener {

	/** 原始顺序 */
	private List<Channel> original = null;
	/** 当前顺序 */
	private List<Channel> channels = null;
	private ArrayAdapter<Channel> adapter = null;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_sort, container, false);
		if (getArguments() != null) {
			original = (List<Channel>) getArguments().getSerializable("extra_data");
		}
		// With no channels, the host is told through ChannelSortListener, so the host must
		// implement that interface. channels stays null here, so getChannels returns null and
		// hasChanges returns false.
		if (original == null || original.isEmpty()) {
			// 没有可排序的频道
			((ChannelSortListener) getActivity()).onSortDismissed();
			return view;
		}
		// A copy, so that original keeps the starting order for hasChanges to compare against.
		channels = new ArrayList<Channel>(original);
		adapter = new ArrayAdapter<Channel>(getActivity(), R.layout.setting_channel_order_item, R.id.tv_channel_title, channels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.tv_channel_title)).setText(getItem(position).name);
				return row;
			}
		};
		TouchListView list = (TouchListView) view.findViewById(R.id.channel_sort_list);
		list.setAdapter(adapter);
		list.setDropListener(this);
		return view;
	}

	/** 拖动松手:from 处的频道移到 to */
	@Override
	public void drop(int from, int to) {
		// Example: [A, B, C, D] with drop(0, 2). Removing A gives [B, C, D], and inserting it at 2
		// gives [B, C, A, D].
		Channel channel = channels.remove(from);
		channels.add(to, channel);
		adapter.notifyDataSetChanged();
	}

	public List<Channel> getChannels() {
		return channels;
	}

	/** 顺序与原始顺序不同 */
	public boolean hasChanges() {
		// List equality compares the elements in order, so dragging an item back to where it
		// started counts as no change.
		return channels != null && !channels.equals(original);
	}
}
