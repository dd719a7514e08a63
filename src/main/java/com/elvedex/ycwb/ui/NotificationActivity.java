/*
 * Shows pushed messages in a ViewPager, one page per message, with a "current / total" counter and
 * a row of dot images that marks the shown page. The first message comes from the launch intent,
 * and each intent later passed to onNewIntent is inserted just after the page being viewed.
 * curPosition follows page changes and chooses the message that clicks act on. Tapping the text
 * opens the message by its type: news and image through NotificationIntentFactory, and video by
 * fetching media info in a background task. The web entry opens the message URL in a browser,
 * settings opens push-channel settings, and close finishes.
 */
package com.elvedex.ycwb.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericPagerAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.SimpleVideoStrategy;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.VideoProsBase;
import com.elvedex.ycwb.io.model.n.MediaInfo;
import com.elvedex.ycwb.jpush.JpushInfo;
import com.elvedex.ycwb.jpush.NotificationIntentFactory;
import com.elvedex.ycwb.ui.fragment.dialog.VideoChoiceDialogFragment;
import com.elvedex.ycwb.utils.ToastUtil;
import com.elvedex.ycwb.utils.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "NotificationActivity";

	public static final String BUNDLE_MSG = "msg";

	public ViewPager mViewPager;

	public TextView tv_broadcast_cur_position;
	public TextView tv_broadcast_count;
	private LinearLayout ll_broadcast_page;
	public ImageView iv_broadcast_close;
	public LinearLayout layout_broadcast_wap_enter;
	public LinearLayout layout_broadcast_setting;
	public ProgressBar pb_loading;
	/**
	 * Index into jpushInfos of the page shown. It starts at 0, is updated by onPageSelected, and
	 * is read by every click handler and by updateAdapter's insertion point.
	 */
	private int curPosition;

	/**
	 * The same list object is handed to the pager adapter, so any insert here changes what the
	 * pager shows once notifyDataSetChanged is called.
	 */
	private List<JpushInfo> jpushInfos = new ArrayList<JpushInfo>();

	public static void launch(Context context, JpushInfo jpushInfo) {
		Intent intent = new Intent(context, NotificationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_MSG, jpushInfo);
		intent.putExtras(bundle);
		// Needed because the caller's context may not be an Activity, and starting an activity
		// from such a context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_broadcast_show);
		initComp();
		List<JpushInfo> infos = new ArrayList<JpushInfo>();
		// The single serializable message from the launch intent becomes the first page.
		infos.add((JpushInfo) getIntent().getSerializableExtra(
				BUNDLE_MSG));
		jpushInfos.addAll(infos);// get coming intent info
		L.i(TAG, "notificationIQs info : " + jpushInfos.toString());
		// The adapter is a field initializer, so it already exists here, and it sees the message
		// just added.
		mViewPager.setAdapter(adapter);
		// curPosition is still 0, so the first dot is selected and the counter reads 1.
		resetView(curPosition, jpushInfos.size());
	}

	/**
	 * 更新当前位置，以及位置标识符
	 */
	private void updateCurPosition(int position) {
		this.curPosition = position;
		// The counter is 1-based: position 2 shows "3".
		tv_broadcast_cur_position.setText("" + (position + 1));
		// Every dot is cleared first, so exactly one dot ends up selected. This requires a dot for
		// each message, which resetView provides.
		for (int i = 0; i < jpushInfos.size(); i++) {
			ImageView iv = (ImageView) ll_broadcast_page.getChildAt(i);
			iv.setSelected(false);
		}
		ImageView iv = (ImageView) ll_broadcast_page.getChildAt(position);
		iv.setSelected(true);
	}

	private void resetView(int curPosition, int count) {
		tv_broadcast_count.setText(String.valueOf(count));

		// Dots are rebuilt from scratch because the message count may have changed. Each dot is
		// 20x20 with 5 padding.
		ll_broadcast_page.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(5, 5, 5, 5);
			iv.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			iv.setImageResource(R.drawable.ic_broadcast_page);
			ll_broadcast_page.addView(iv);
		}
		updateCurPosition(curPosition);
	}

	public void updateAdapter(List<JpushInfo> newJpushInfos) {
		if (newJpushInfos != null) {
			// Inserts right after the current page. With [A,B,C] and curPosition 1, a new D gives
			// [A,B,D,C], so the user stays on B and D is the next swipe. A null list is ignored.
			jpushInfos.addAll(this.curPosition + 1, newJpushInfos);
			adapter.notifyDataSetChanged();

			resetView(curPosition, jpushInfos.size());
			// The current message's index does not change, so the pager is kept on it after the
			// rebuild.
			mViewPager.setCurrentItem(this.curPosition);
		}
	}

	PagerAdapter adapter = new GenericPagerAdapter<JpushInfo>(jpushInfos) {

		public Object instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater()
					.inflate(R.layout.broadcast_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_desktop_content);
			// The page text comes from the adapter's mList, which holds the messages in pager
			// order.
			tv.setText(mList.get(position).getMessage());
			// A click on the text reaches onClick through the tv_desktop_content case, which calls
			// execute.
			tv.setOnClickListener(NotificationActivity.this);
			container.addView(v);

			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			// A message inserted after the current one shifts the later pages, so every page is
			// built again at its new position.
			return POSITION_NONE;
		}

	};

	public View.OnTouchListener pressHighlight = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Grey while the finger is down and transparent on release. Returning false lets the
			// view's own click handling still run.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.rgb(127, 127, 127));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_desktop_content:
			execute();
			break;

		case R.id.layout_broadcast_wap_enter:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the URI of the message currently shown, passed through UrlManager.buildUrl, in
			// whatever app handles ACTION_VIEW.
			intent.setData(Uri.parse(UrlManager.buildUrl(jpushInfos.get(
					this.curPosition).getUri().toString())));
			startActivity(intent);
			break;
		case R.id.layout_broadcast_setting:
			SubContentActivity.launch(this, getString(R.string.setting_user_channel_push), SubContentActivity.SUB_CONTENT_CHANNEL_PUSH);
			break;

		case R.id.iv_broadcast_close:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 后台程序自定义内容与类型
	 */
	private void execute() {
		// Dispatches on the message type. A type that matches none of the three constants does
		// nothing.
		String type = jpushInfos.get(this.curPosition).getClazz();// 当接收中间的消息时，需要获得当前广播展示处对应的消息。
		if (NotificationIntentFactory.TYPE_NEWS.equals(type)) {
			// News and image messages both pass the whole message list and the current index to
			// NotificationIntentFactory, which builds the target intent.
			Intent intent = NotificationIntentFactory.createIntent(this,
					jpushInfos, this.curPosition);
			startActivity(intent);
		} else if (NotificationIntentFactory.TYPE_VIDEO.equals(type)) {
			// For video, the message URI is fetched off the main thread, and AsyLoadVideoInfo
			// decides how to play the result.
			new AsyLoadVideoInfo().execute(jpushInfos.get(curPosition).getUri().toString());
		} else if (NotificationIntentFactory.TYPE_IMAGE.equals(type)) { // 类型不确定
			Intent intent = NotificationIntentFactory.createIntent(this,
					jpushInfos, this.curPosition);
			startActivity(intent);
		}
	}

	/**
	 * Fetches media info for one URL, showing pb_loading meanwhile. A null result shows a timeout
	 * toast. When flag is set, a single-type entry with exactly one video plays directly, and
	 * anything else opens a choice dialog. A result with flag false shows nothing.
	 */
	class AsyLoadVideoInfo extends AsyncTaskEx<String, Void, MediaInfo> {

		String urlPath;
		MediaInfo videoPros;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pb_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected MediaInfo doInBackground(String... url) {
			urlPath = url[0];
			return JsonFetcher.fetcherMedia(urlPath);
		}

		@Override
		protected void onPostExecute(MediaInfo mMediaInfo) {
			super.onPostExecute(mMediaInfo);
			pb_loading.setVisibility(View.INVISIBLE);

			if (mMediaInfo == null) {
				ToastUtil.showShortTimeMsg("联网超时");
			} else if (mMediaInfo.flag) {
				VideoProsBase vpb = mMediaInfo.content.convert2VideoProsBase();
				// Only TYPE_SINGLE entries are cast to SingleVideoPros, and one with exactly one
				// video skips the choice dialog.
				if (vpb.type == VideoProsBase.TYPE_SINGLE
						&& ((VideoProsBase.SingleVideoPros) vpb).video.size() == 1) {
					VideoProsBase.SingleVideoPros sp = (VideoProsBase.SingleVideoPros) vpb;
					new SimpleVideoStrategy(NotificationActivity.this,
							sp.video.get(0).videourl, sp.title, sp.videoId)
							.play();
				} else {
					VideoChoiceDialogFragment dialog = VideoChoiceDialogFragment
							.instance(vpb);
					dialog.show(getSupportFragmentManager(), vpb.title);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		List<JpushInfo> infos = new ArrayList<JpushInfo>();
		// The new intent's message is wrapped in a list so it goes through the same
		// insert-after-current path as any batch.
		infos.add((JpushInfo) intent
				.getSerializableExtra(BUNDLE_MSG));

		updateAdapter(infos);
	}

	private void initComp() {
		mViewPager = (ViewPager) findViewById(R.id.vp_notify_show);
		tv_broadcast_cur_position = (TextView) findViewById(R.id.tv_broadcast_cur_position);
		tv_broadcast_count = (TextView) findViewById(R.id.tv_broadcast_count);
		iv_broadcast_close = (ImageView) findViewById(R.id.iv_broadcast_close);
		layout_broadcast_wap_enter = (LinearLayout) findViewById(R.id.layout_broadcast_wap_enter);
		layout_broadcast_setting = (LinearLayout) findViewById(R.id.layout_broadcast_setting);

		ll_broadcast_page = (LinearLayout) findViewById(R.id.ll_broadcast_page);

		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		// Hidden until a video fetch starts.
		pb_loading.setVisibility(View.INVISIBLE);

		// Keeps curPosition, the counter and the dots in step with swipes.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateCurPosition(position);
			}
		});

		iv_broadcast_close.setOnClickListener(this);
		// The three tappable areas share onClick and the grey press highlight.
		iv_broadcast_close.setOnTouchListener(pressHighlight);

		layout_broadcast_wap_enter.setClickable(true);
		layout_broadcast_wap_enter.setOnClickListener(this);
		layout_broadcast_wap_enter.setOnTouchListener(pressHighlight);

		layout_broadcast_setting.setClickable(true);
		layout_broadcast_setting.setOnClickListener(this);
		layout_broadcast_setting.setOnTouchListener(pressHighlight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that reach the activity itself are left unconsumed.
		return false;
	}

}
