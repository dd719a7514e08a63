/*
 * Hosts ChannelSortFragment to reorder channels and returns the new order to the caller. The
 * channel list arrives in the intent under extra_data. It is kept as the original order, and the
 * same extras become the fragment's arguments. The menu button saves: the fragment's list goes
 * back with RESULT_OK, and extra_tag tells whether any position changed. Home and back go through
 * confirm, which asks whether to save or discard only when the fragment reports changes. The
 * fragment can also end the screen through onSortDismissed.
 */
package com.renbevia.info.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvedex.ycwb.utils.ToastUtil;

import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.widget.dialog.AlertDialogBuilder;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.AppContext;
import com.renbevia.info.R;
import com.renbevia.info.bean.Channel;
import com.renbevia.info.ui.fragment.ChannelSortFragment;
import com.renbevia.info.ui.fragment.ChannelSortListener;
import com.renbevia.widget.TitleView;

import java.io.Serializable;
import java.util.List;

/**
 * 频道排序
 */
public class ChannelSortActivity extends KFragmentActivity implements OnClickListener, ChannelSortListener {

	/** 频道排序 */
	private ChannelSortFragment sortFragment = null;
	/** 原始数据 */
	private List<Channel> originalChannels = null;
	/** 标题栏 */
	private TitleView titleView = null;
	/** SharePreference**/
	private SharedPreferences preferences = null;
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		preferences = AppContext.getInstance().getSettings();
		int themeId = preferences.getInt("theme_id", -1);
		if(-1 != themeId) {
			setTheme(themeId);
		}
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_sort);
		titleView = (TitleView) ViewUtils.findView(this, R.id.channel_sort_titleview);
		titleView.setOnClickListener(this);
		
		sortFragment = new ChannelSortFragment();
		// Without extras, the fragment gets no arguments and originalChannels stays null.
		if(null != getIntent() && null != getIntent().getExtras()) {
			originalChannels = (List<Channel>)getIntent().getExtras().getSerializable("extra_data");
			sortFragment.setArguments(getIntent().getExtras());
		}
		addFragment(R.id.channel_sort_content, sortFragment);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==com.renbevia.app.R.id.titleView_home) {
			confirm();
		}else if(v.getId()==com.renbevia.app.R.id.titleView_menu) {
			saveSortResult();
		}
	}

	@Override
	public void onSortDismissed() {
		// Ends with result code 606 and no data intent, which is a separate path from the
		// RESULT_OK path in saveSortResult.
		setResult(606);
		finish();
	}

	final void saveSortResult() {
		// When the fragment has no channel list, nothing happens and the screen stays open.
		if(null != sortFragment.getChannels()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			List<Channel> result = sortFragment.getChannels();
			boolean isRefresh = false;
			int idx = 0;
			// Compares names position by position against the original list and stops at the first
			// mismatch. For example, original [A,B,C] against result [A,C,B] differs at index 1,
			// so extra_tag is true.
			for(Channel channel : result) {
				if(false == channel.name.equals(originalChannels.get(idx).name)) { // 重新排列过了
					isRefresh = true;
					break;
				} else {
					idx += 1;
				}
			}
			bundle.putSerializable("extra_data", (Serializable)result);
			bundle.putBoolean("extra_tag", isRefresh);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			ToastUtil.showShortTimeMsg(R.string.sort_sucess);
			finish();
		}
	}

	/**
	 * 判断是否存在排序的变化,如果有则提示保存
	 */
	private void confirm() {
		// Without changes, the screen closes with no result set.
		if(sortFragment.hasChanges()) {
			final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			dialog.setTitle("提示");
			dialog.setMessage("保存排序?");
			dialog.setPositiveButton("保存", new SaveSortListener(this, dialog));
			dialog.setNegativeButton("放弃", new DiscardSortListener(this, dialog));
			dialog.show();
		}else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			confirm();
			// Back is consumed here, so the default back handling never finishes the activity
			// directly.
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
