/*
 * Builds the settings screen and dispatches its buttons: account, push on/off, cache clearing,
 * CacheCleaner, about, update check and theme switching. Push state lives in PushState and is
 * mirrored by the icon that updatePushIcon draws; cache clearing and the update check run as tasks
 * on TaskExecutor and report through toasts.
 */
package com.elvedex.ycwb.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elvedex.ycwb.AppConfig;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.util.CacheCleaner;
import com.elvedex.ycwb.utils.ToastUtil;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.ThemeHelper;
import com.renbevia.app.util.SystemUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.app.util.task.TaskExecutor;
import com.renbevia.info.jpush.PushState;
import com.renbevia.info.ui.AboutActivity;
import com.renbevia.info.ui.AccountSnsActivity;
import com.renbevia.widget.TitleButtonType;
import com.renbevia.widget.TitleView;

public class SettingActivity extends KFragmentActivity implements View.OnClickListener {
	private TitleView titleView = null;
	TextView cacheText = null;
	private TextView versionText = null;
	private Button pushButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		titleView = ViewUtils.findView(this, R.id.title_view_setting);
		titleView.setOnClickListener(this);
		titleView.getTitle().setText("设置");
		titleView.getTitle().setTextColor(getResources().getColor(R.color.black));
		titleView.setGravity(Gravity.CENTER);
		titleView.getButton(TitleButtonType.MENU).setVisibility(View.INVISIBLE);
		
		ViewUtils.bindClick(this, R.id.id_uc_center, this);
		// bindClick returns the bound view, which is kept where the screen later changes it.
		pushButton = ViewUtils.bindClick(this, R.id.btn_push, this);
		cacheText = ViewUtils.bindClick(this, R.id.text_cache, this);
		ViewUtils.bindClick(this, R.id.id_btn_message, this);
		ViewUtils.bindClick(this, R.id.btn_about, this);
		ViewUtils.bindClick(this, R.id.id_btn_cache, this);
		ViewUtils.bindClick(this, R.id.btn_update, this);
		versionText = ViewUtils.bindClick(this, R.id.text_version, this);
		ViewUtils.bindClick(this, R.id.id_btn_theme, this);
		versionText.setText("V " + SystemUtils.getVersionName(this));
		loadAccount();
		// Needs pushButton, so it must follow the bindClick calls above.
		updatePushIcon();
	}

	final void loadAccount() {
		TaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		// back button of the title bar
		if(view.getId() == com.renbevia.app.R.id.titleView_home){
			finish();
		}

		if(view.getId() == R.id.id_uc_center){
			AccountSnsActivity.start(this);
		}

		if(view.getId() == R.id.btn_push){
			// The JPush call follows the current state, then the flag flips and the icon is
			// redrawn: when paused, resumePush runs, paused becomes false and icon_push_on shows.
			if(PushState.isPaused()){
				JPushInterface.resumePush(this);
			}else{
				JPushInterface.stopPush(this);
			}
			PushState.setPaused(!PushState.isPaused());
			updatePushIcon();
		}

		// Both the cache row and its text clear the cache; likewise both update ids below run
		// checkUpdate.
		if(view.getId() == R.id.id_btn_cache || view.getId() == R.id.text_cache){
			clearCache();
		}

		if(view.getId() == R.id.id_btn_message){
			CacheCleaner.open(this);
		}

		if(view.getId() == R.id.btn_about){
			AboutActivity.start(this);
		}

		if(view.getId() == R.id.btn_update || view.getId() == R.id.text_version){
			checkUpdate();
		}

		if(view.getId() == R.id.id_btn_theme){
			ThemeHelper.getInstance().switchTheme(this);
		}
	}

	private void clearCache(){
		TaskExecutor.execute(new AsyncTask<Void, Void, Void>() {

			// flag is written in doInBackground and read in onPostExecute; AsyncTask makes the
			// background write visible on the UI thread.
			private boolean flag = false;

			@Override
			protected Void doInBackground(Void... params) {
				flag = ClearTools.clearAll();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(flag){
					ToastUtil.showShortTimeMsg(R.string.clear_cache_success);
				}else{
					ToastUtil.showShortTimeMsg(R.string.clear_cache_faild);
				}
			}
		});
	}

	private void checkUpdate(){
		// The progress toast appears before the task is queued, so feedback is immediate even if
		// the check is slow.
		ToastUtil.showShortTimeMsg(R.string.soft_update_progress);
		TaskExecutor.execute(new VersionTask(this, AppConfig.updateUrl, false));
	}

	private void updatePushIcon(){
		Drawable pushOn = getResources().getDrawable(PushState.isPaused() ? R.drawable.icon_push_off : R.drawable.icon_push_on);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first; the icon goes on the right.
		pushOn.setBounds(0, 0, pushOn.getMinimumWidth(), pushOn.getMinimumHeight());
		pushButton.setCompoundDrawables(null, null, pushOn, null);
	}
}
