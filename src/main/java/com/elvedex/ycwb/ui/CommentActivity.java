/*
 * Shows the comments for one news body: start() packs the body into the intent under extra_data,
 * onCreate builds a centred title bar and places a CommentFragment that receives those extras, and
 * the title bar's buttons either close the screen or ask the fragment to refresh.
 */
package com.elvedex.ycwb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ui.fragment.CommentFragment;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.bean.NewsBodyNormal;
import com.renbevia.widget.TitleView;

public class CommentActivity extends KFragmentActivity implements View.OnClickListener {
	private CommentFragment commentFragment = null;
	private TitleView titleView = null;

	/**
	 * content is stored unchecked; the article screen passes its body, which is null until that
	 * screen's data has loaded.
	 */
	public static void start(Activity activity, NewsBodyNormal content){
		Intent intent = new Intent(activity, CommentActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable("extra_data", content);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		titleView = ViewUtils.findView(this, R.id.title_view);
		titleView.getTitle().setGravity(Gravity.CENTER);
		titleView.setOnClickListener(this);
		titleView.getTitle().setText(R.string.title_comment);

		commentFragment = new CommentFragment();
		// The fragment gets the whole extras bundle as its arguments, so it sees the same
		// extra_data key.
		commentFragment.setArguments(getIntent().getExtras());
		replaceFragment(R.id.frg_container, commentFragment);
	}

	@Override
	public void onClick(View view) {
		// back and refresh buttons of the title bar
		if(com.renbevia.app.R.id.titleView_home == view.getId()){
			finish();
		}else if(com.renbevia.app.R.id.titleView_menu == view.getId()){
			commentFragment.refresh();
		}
	}
}
