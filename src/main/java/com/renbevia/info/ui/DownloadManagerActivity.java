/*
 * Shows the download list: a centred title bar whose home button closes the screen, and a
 * DownloadFragment in the content area.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.renbevia.app.AppContext;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.info.ui.fragment.DownloadFragment;
import com.renbevia.widget.TitleView;

/**
 * 下载管理
 *
 */
public class DownloadManagerActivity extends KFragmentActivity implements OnClickListener {

	public static void start(Context context) {
		Intent intent = new Intent(context,DownloadManagerActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets start be called with a non-activity context, such as the
		// application or a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 标题栏 */
	private TitleView titleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int themeId = AppContext.getInstance().getSettings().getInt("theme_id", -1);
		if(-1 != themeId) {
			setTheme(themeId);
		}
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		// bindClick is given this activity as listener, so onClick receives the title bar's clicks
		// without a separate setOnClickListener.
		titleView = (TitleView) ViewUtils.bindClick(this, R.id.download_title_layout,this);
		// Centres the TitleView itself, where the other screens set gravity on its title text.
		titleView.setGravity(Gravity.CENTER);
		titleView.getTitle().setText(R.string.text_more_download_title);
		replaceFragment(R.id.download_content, DownloadFragment.newInstance());
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == com.renbevia.app.R.id.titleView_home) {
			finish();
		}
	}
}
