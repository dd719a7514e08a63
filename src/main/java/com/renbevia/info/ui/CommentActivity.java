/*
 * Shows the comments for a news item, which start passes under extra_data. The intent extras go
 * unchanged to CommentFragment as its arguments. The title bar's menu button asks that fragment to
 * send a comment, and the home button closes the screen. Settings are read from
 * com.renbevia.app.AppContext, not from the info package's AppContext.
 */
package com.renbevia.info.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.renbevia.app.AppContext;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.info.bean.NewsBodyNormal;
import com.renbevia.info.ui.fragment.CommentFragment;
import com.renbevia.widget.TitleView;

public class CommentActivity extends KFragmentActivity implements OnClickListener {

	public static void start(Activity context, NewsBodyNormal item){
		Intent intent = new Intent(context, CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_data", item);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** 评论列表 */
	private CommentFragment commentFragment = null;
	/** SharePreference**/
	private SharedPreferences preferences = null;
	/** 标题栏 */
	private TitleView titleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		preferences = AppContext.getInstance().getSettings();
		// The stored theme is applied after super.onCreate but still before setContentView, so the
		// inflated layout uses it.
		int themeId = preferences.getInt("theme_id", -1);
		if(-1 != themeId) {
			setTheme(themeId);
		}
		setContentView(R.layout.activity_comment_normal);

		titleView = (TitleView) ViewUtils.findView(this, R.id.comment_content_title);
		titleView.getTitle().setGravity(Gravity.CENTER);
		titleView.setOnClickListener(this);

		commentFragment = new CommentFragment();
		// getExtras returns null when the intent has no extras, and the fragment then gets null
		// arguments.
		commentFragment.setArguments(getIntent().getExtras());
		replaceFragment(R.id.comment_content, commentFragment);
	}

	@Override
	public void onClick(View v) {
		if(com.renbevia.app.R.id.titleView_home == v.getId()) {
			finish();
		}else if(com.renbevia.app.R.id.titleView_menu == v.getId()) {
			commentFragment.sendComment();
		}
	}
}
