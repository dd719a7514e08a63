package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.io.model.Collect;
import com.renbevia.info.AppContext;
import com.renbevia.info.bean.NewsItemNormal;

import org.junit.Test;
import org.robolectric.Robolectric;

/** R2: the other version's article, its comments, share and favourites. */
public class RenbeviaNewsTest extends ServerTestBase {

	static NewsItemNormal item(int id, String title) {
		NewsItemNormal item = new NewsItemNormal();
		item.url = "news/content.do?contentid=" + id;
		item.title = title;
		return item;
	}

	@Test
	public void openedItemLoadsCommentsAndCollects() throws Exception {
		Activity home = HomePageTest.openHome();
		AppContext.getInstance().openNewsItem(home, 1, item(1001, "管廊"));
		Intent i = shadowOf(home).getNextStartedActivity();
		NewsBodyNormalActivity a = Robolectric.buildActivity(NewsBodyNormalActivity.class, i).setup().get();
		TextView title = (TextView) a.findViewById(R.id.titleText);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("珠江新城地下综合管廊主体完工", title.getText().toString());
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("wap/news/content.do?contentid=1001")));

		// 收藏:收藏夹读的同一张表
		a.findViewById(R.id.id_btn_collect).performClick();
		Collect c = CollectDBHelper.instance(a).find("管廊");
		assertTrue(c.url.endsWith("news/content.do?contentid=1001"));

		// 跟帖:评论列表来自服务器,发出的评论存到服务器
		a.findViewById(R.id.id_btn_comment).performClick();
		Intent ci = shadowOf(a).getNextStartedActivity();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, ci).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.listview_comments_id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		((EditText) comments.findViewById(R.id.edit_comment_id)).setText("管廊早该修了");
		comments.findViewById(R.id.btn_comment_submit_id).performClick();
		// 服务器存下后输入框清空,列表重新加载
		waitFor(() -> ((EditText) comments.findViewById(R.id.edit_comment_id)).getText().length() == 0);
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST news/discuss/reply.do")));
	}
}
