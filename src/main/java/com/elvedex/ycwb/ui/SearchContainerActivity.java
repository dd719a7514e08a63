/*
 * Hosts the news search screen: a title bar titled 搜索新闻 in black with its menu button hidden,
 * above a SearchFragment; the title bar's home button closes the activity.
 */
package com.elvedex.ycwb.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ui.fragment.SearchFragment;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.widget.TitleButtonType;
import com.renbevia.widget.TitleView;

public class SearchContainerActivity extends KFragmentActivity implements View.OnClickListener {
	private TitleView titleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_container);
		titleView = ViewUtils.findView(this, R.id.title_view_search);
		titleView.setOnClickListener(this);
		titleView.getTitle().setText("搜索新闻");
		// Unlike the comment screen, gravity is set on the whole TitleView, not on its title text.
		titleView.setGravity(Gravity.CENTER);
		titleView.getTitle().setTextColor(getResources().getColor(R.color.black));
		// INVISIBLE keeps the button's space in the bar, so the layout does not shift.
		titleView.getButton(TitleButtonType.MENU).setVisibility(View.INVISIBLE);
		replaceFragment(R.id.frg_container_search, new SearchFragment());
	}

	@Override
	public void onClick(View view) {
		// back button of the title bar
		if(view.getId() == com.renbevia.app.R.id.titleView_home){
			finish();
		}
	}

}
