/*
 * Lists the ShareSDK platforms, except the two Wechat ones, showing whether each is bound, and
 * binds or unbinds a platform when its row is tapped. onResume rebuilds the list from each
 * platform's isValid state, so the list is current whenever the screen returns, including after an
 * authorize flow or the unbind dialog. A tap on a bound row opens a confirm dialog whose positive
 * button hands the platform and item to UnbindListener. A tap on an unbound row starts authorize
 * with a BindActionListener. The title bar's home button closes the screen.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.adapter.ItemAdapter;
import com.renbevia.app.widget.dialog.AlertDialogBuilder;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.AppContext;
import com.renbevia.info.R;
import com.renbevia.info.utils.SharePlatformItem;
import com.renbevia.info.utils.ShareHelper;
import com.renbevia.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

public class AccountSnsActivity extends KFragmentActivity implements OnClickListener, OnItemClickListener {

	/** 标题栏 */
	private TitleView titleView = null;
	/** 列表 */
	private ListView listView = null;
	/** 适配器 */
	ItemAdapter<SharePlatformItem> adapter = null;
	/** 提示框 **/
	AlertDialogBuilder dialog = null;

	public static void start(Context context){
		Intent intent = new Intent(context,AccountSnsActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing theme_id or a stored -1 keeps the manifest theme. The theme is set before
		// super.onCreate so that the inflated views use it.
		int themeId = AppContext.getInstance().getSettings().getInt("theme_id", -1);
		if(-1 != themeId) {
			setTheme(themeId);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_sns);
		titleView = (TitleView) ViewUtils.findView(this, R.id.account_sns_titleview);
		listView  = (ListView) ViewUtils.findView(this, R.id.listview_android);
		titleView.getTitle().setGravity(Gravity.CENTER);
		titleView.setOnClickListener(this);
		titleView.setTitleText("账号绑定");
		// The adapter starts empty and is filled by refreshBindState from onResume, which runs
		// after onCreate.
		adapter =  new ItemAdapter<SharePlatformItem>(getLayoutInflater(), new ShareItemFactory(this, this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==com.renbevia.app.R.id.titleView_home) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshBindState();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the row view's tag, not from the adapter by position.
		SharePlatformItem item = (SharePlatformItem)view.getTag();
		// 获取平台
		Platform platform = ShareSDK.getPlatform(this, item.shareName);
		// 检查是否已经绑定
		if(platform.isValid()) {
			// 每次按当前平台重新创建提示框
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage("取消绑定?");
			dialog.setPositiveButton("解除绑定", new UnbindListener(this, platform, item));
			dialog.setNegativeButton("取消", new UnbindCancelListener(this));
			dialog.show();
		}else {
			platform.setPlatformActionListener(new BindActionListener(this, item));
			platform.authorize();
		}
	}

	/**
	 * 刷新绑定状态
	 */
	private void refreshBindState() {
		// When getPlatformList returns null, the list already shown is left unchanged.
		Platform[] all = ShareSDK.getPlatformList(this);
		if(null != all) {
			List<SharePlatformItem> list = new ArrayList<SharePlatformItem>();
			for(Platform platform : all) {
				String name = platform.getName();
				if(Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
					continue;
				}
				// Each platform's item gets its bound flag from isValid, so the rows always show
				// the current authorization state.
				SharePlatformItem item = ShareHelper.getPlatformItem(name);
				item.isBound = platform.isValid();
				list.add(item);
			}
			adapter.setItems(list);
			adapter.notifyDataSetInvalidated();
		}
	}
}
