/*
 * Checks for an app update and reacts according to the mode. Given an Update it uses it directly;
 * given a String it first fetches an Update from that URL in a background AsyncTask. When the flag
 * is set, prompt mode runs an UpdateRequest built from a version-check strategy, a
 * notification-confirmation strategy and a download strategy, while popup mode, the default, shows
 * an UpdateDialogFragment. Otherwise a toast says the app is already current.
 */
package com.elvedex.ycwb.updater;

import android.app.Notification;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.IndexPage.Update;
import com.elvedex.ycwb.ui.fragment.dialog.UpdateDialogFragment;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;

public class VersionCheckTask{

	/**
	 * obj is either an Update or a URL String; with any other type, or null, start does nothing.
	 */
	public VersionCheckTask(FragmentActivity fragmentActivity,Object obj) {
		super();
		this.fragmentActivity = fragmentActivity;
		this.object = obj;
	}

	enum MODE{popup,prompt}
	
	public void setMode(MODE mode) {
		this.mode = mode;
	}
	
	/**
	 * Read each time start(Update, MODE) is called, including the call made after a background
	 * fetch, so setMode still applies if it runs before the fetch completes.
	 */
	MODE mode = MODE.popup;
	private FragmentActivity fragmentActivity;
	private Object object;
	
	
	public VersionCheckTask(FragmentActivity fragmentActivity) {
		// Defaults to fetching from a fixed update URL.
		this(fragmentActivity, "http://api.example/app/indexupdate.do");
	}
	
	public void start(){
		if(object != null){
			if(object instanceof Update){
				if(((Update) object).flag){
					start((Update)object, mode);
				}else{
					ToastUtil.showLongTimeMsg(R.string.toast_more_update_latest);
				}
				
			}else if(object instanceof String){
				new UpdateVersionAsy().execute((String)object);
			}
		}
		
	}
	
	private void start(Update update, MODE mode){
		if (mode == MODE.prompt) {
			new UpdateRequest.Builder(fragmentActivity)
					.setVersionCheckStrategy(buildVersionCheckStrategy(update))
					.setPreDownloadConfirmationStrategy(
							buildPreDownloadConfirmationStrategy())
					.setDownloadStrategy(buildDownloadStrategy())
					.execute();
		} else if (mode == MODE.popup) {
			UpdateDialogFragment fragment = new UpdateDialogFragment(update);
			fragment.show(fragmentActivity.getSupportFragmentManager(), "提示");
		}
	}
	
	VersionCheckStrategy buildVersionCheckStrategy(Update update) {
		return new SimpleHttpVersionCheckStrategy(update);
	}

	/**
	 * You can customize a confirmation message which user would be asked
	 * before downloading.
	 * 
	 * @return the instance of `Notification`
	 */
	@SuppressWarnings("deprecation")
	ConfirmationStrategy buildPreDownloadConfirmationStrategy() {
		// Builds the confirmation notification with the deprecated Notification API;
		// FLAG_AUTO_CANCEL dismisses it when tapped.
		Notification notification = new Notification(R.drawable.ic_launcher, fragmentActivity.getString(R.string.app_name)+"版本更新", System.currentTimeMillis());
		notification.setLatestEventInfo(fragmentActivity, fragmentActivity.getString(R.string.app_name)+"版本更新", "点击下载新版本", null);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return new NotificationConfirmationStrategy(notification);
	}

	DownloadStrategy buildDownloadStrategy() {
		return new SimpleHttpDownloadStrategy();
	}
	
	class UpdateVersionAsy extends AsyncTask<String, Void, Update> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ToastUtil.showShortTimeMsg("检查更新中...");
		}

		@Override
		protected Update doInBackground(String... params) {
			
			// Runs off the main thread; onPostExecute treats a null result as a failed check.
			return JsonFetcher.fetcherUpdate(params[0], PhoneInfo.buildIndexParams(fragmentActivity));
		}

		@Override
		protected void onPostExecute(Update result) {
			super.onPostExecute(result);
			if(result == null){
				ToastUtil.showShortTimeMsg("检查版本失败.");
				return ;
			}
			
			if(result.flag){
				start(result, mode);
			}else{
				ToastUtil.showShortTimeMsg("当前版本已经是最新版本.");
			}
		}
		
	}
}
