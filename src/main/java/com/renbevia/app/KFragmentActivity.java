/*
 * Sherlock fragment activity base that registers each instance with ActivityWatcher from onCreate
 * until onDestroy and reports resume and pause to StatService. It offers shortcuts for fragment
 * transactions, background tasks through TaskExecutor and delayed runnables on a Timer.
 */
package com.renbevia.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.mobstat.StatService;
import com.renbevia.app.util.task.TaskExecutor;

import java.util.Timer;

public class KFragmentActivity extends SherlockFragmentActivity {

	public AppContext app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application to be AppContext.
		app = (AppContext) getApplication();
		ActivityWatcher.getInstance().addActivity(this);
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityWatcher.getInstance().removeActivity(this);
	}

	public void addFragment(int layoutId, Fragment fragment, String tag) {
		// The added fragment goes on the back stack, so Back removes it. commitAllowingStateLoss
		// lets the commit run even after state is saved, but the change is then lost if the
		// activity is recreated.
		getSupportFragmentManager().beginTransaction().add(layoutId, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
	}

	public void addFragment(int layoutId, Fragment fragment) {
		addFragment(layoutId, fragment, null);
	}
	
	public void replaceFragment(int layoutId, Fragment fragment, String tag) {
		// Unlike addFragment, this is not added to the back stack, so Back does not bring the
		// replaced fragment back.
		getSupportFragmentManager().beginTransaction().replace(layoutId, fragment, tag).commitAllowingStateLoss();
	}
	
	public void replaceFragment(int layoutId, Fragment fragment) {
		replaceFragment(layoutId, fragment, null);
	}
	
	//-----------------封装系统服务----------------
	/** 执行异步任务
	 * @param task
	 */
	protected <T> void execute(AsyncTask<Void, ?, T> task) {
		TaskExecutor.execute(task);
	}
	
	/** 任务调度
	 * @param task
	 * @param delay
	 * @return 返回相应的Timer任务
	 */
	public Timer scheduleTask(Runnable task, long delay) {
		// Each call starts a new Timer thread. It is returned so the caller can cancel it, and the
		// runnable is wrapped with this activity in a RunnableTimerTask.
		Timer timer = new Timer();
		timer.schedule(new RunnableTimerTask(this, task), delay);
		return timer;
	}
	//---------------------封装系统服务END---------------
	
}
