/*
 * Lets the user edit text and share it, with an optional local image, to one of four social
 * platforms picked by the platform tag passed in. start packs the tag, title, text, link,
 * thumbnail path and image URL into extras, and onCreate reads them back, resolves the Platform
 * through ShareSDK, fills the editor and asks for the user's info. Tapping the title bar's menu
 * button checks the 100-character limit; shareText then picks a builder for that platform's
 * ShareParams by name, and doShare adds the link before calling platform.share. Results come back
 * through the listener methods, which hand them to tasks through scheduleTask with no delay.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sinaweibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renbevia.app.ImageShareListener;
import com.renbevia.app.KFragmentActivity;
import com.elvedex.ycwb.utils.ToastUtil;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.widget.TitleView;

import java.io.File;
import java.util.HashMap;

/**
 * 分享内容界面
 */
public class ShareActivity extends KFragmentActivity implements View.OnClickListener,
		PlatformActionListener, ImageShareListener {

	/**
	 * 标题栏
	 */
	TitleView titleView = null;
	/**
	 * 分享到文本
	 */
	private TextView shareToText = null;
	/**
	 * 内容编辑
	 */
	private EditText contentEdit = null;
	/**
	 * 分享时还剩的字符数
	 */
	TextView wordsLeftText = null;

	/**
	 * 平台信息
	 */
	private Platform platform = null;

	/**
	 * Title passed in as extra_data1; only the two WeChat builders put it into the share params.
	 */
	private String shareTitle = null;

	/**
	 * 分享内容
	 */
	private String shareText = null;

	/**
	 * 分享的URL地址
	 */
	private String shareUrl = null;

	/**
	 * 腾讯微博分享用的网络图片地址
	 */
	private String extraUrl = null;
	/**
	 * 分享的缩略图地址
	 */
	private String thumbPath = null;

	/**
	 * 用于判断是否有图片
	 */
	private boolean hasImage = false;

	/**
	 * 启动函数
	 * 
	 * @param context
	 * @param tag
	 *            平台名称
	 * @param text
	 *            要分享的文本
	 * @param path
	 *            要分享的链接地址
	 */
	public static void start(Context context, String tag, String title,
			String text, String path, String thumbPath, String url) {
		Intent intent = new Intent(context, ShareActivity.class);
		Bundle bundle = new Bundle();
		// Keys pair with onCreate: text goes under extra_data, title under extra_data1, path under
		// extra_data2 (read back as shareUrl), thumbPath under extra_data3 and url under
		// extra_data4 (read back as extraUrl), so renaming one side means renaming both.
		bundle.putString("extra_tag", tag);
		bundle.putString("extra_data", text);

		bundle.putString("extra_data1", title);
		bundle.putString("extra_data2", path);
		bundle.putString("extra_data3", thumbPath);
		bundle.putString("extra_data4", url);

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so its setup is in place before the activity is created.
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		/** 绑定控件 **/
		titleView = (TitleView) ViewUtils.findView(this, R.id.share_titleview);
		titleView.setTitleGravity(Gravity.CENTER);
		titleView.setOnClickListener(this);
		ViewUtils.bindClick(this, com.renbevia.app.R.id.titleView_home, this);
				shareToText = (TextView) ViewUtils.findView(this, R.id.share_to_text);
		contentEdit = (EditText) ViewUtils.findView(this, R.id.share_content_text);
		wordsLeftText = (TextView) ViewUtils.findView(this, R.id.share_wordsleft_text);
		// The watcher is added before contentEdit.setText further down, so filling in the initial
		// text also passes through it.
		contentEdit.addTextChangedListener(new ShareTextWatcher(this));

		// 提取传入参数
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			// 获取平台对象
			platform = ShareSDK.getPlatform(this, bundle.getString("extra_tag"));

			shareTitle = bundle.getString("extra_data1");

			shareText = bundle.getString("extra_data");

			shareUrl = bundle.getString("extra_data2");

			thumbPath = bundle.getString("extra_data3");

			extraUrl = bundle.getString("extra_data4");

			// An unknown tag gives no platform; the toast and finish end the screen, and the
			// return keeps the rest of onCreate from using a null platform.
			if (platform == null) {
				ToastUtil.showLongTimeMsg(R.string.share_unsupport);
				finish();
				return;
			}

			// 分享文本
			shareToText.setText(getString(R.string.share_to,
					getPlatformName(platform.getName())));

			// Starts the count at 100, the same limit onClick enforces.
			wordsLeftText.setText(getString(R.string.share_wordleft, 100));

			contentEdit.setText(shareText);

			// 设置监听
			platform.setPlatformActionListener(this);

			// 添加截图
			showThumbnail(thumbPath);

			// 获取用户信息
			platform.showUser(null);

			AppLogger.info("Share params =>>text =" + shareText + ", title =" + shareTitle + ", path =" + shareUrl
					+  ", thumbPath =" + thumbPath + ", weibo =" + platform + ", mUrl =" + extraUrl);
		}
	}

	@Override
	public void onResume() {
		// 已授权时获取用户信息
		if (platform != null) {
			// platform stays null when onCreate ended early, and user info is fetched again only
			// while the platform reports itself valid.
			if (platform.isValid()) {
				platform.showUser(null);
			}
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (com.renbevia.app.R.id.titleView_home == v.getId()) {
			// 返回
			finish();
		} else if (com.renbevia.app.R.id.titleView_menu == v.getId()) {
			// 分享

			String str = contentEdit.getText().toString();
			// isEmpty also covers null, so str is never null below.
			if (TextUtils.isEmpty(str)) {
				str = "";
			}
			// More than 100 characters is refused; exactly 100 is allowed. A 101-character text
			// only shows the toast.
			if (100 < str.length()) {
				ToastUtil.showShortTimeMsg(R.string.share_words_toomore);
			} else {
				shareText(str);
			}
		}
	}

	// 分享回调: 取消
	@Override
	public void onCancel(Platform platform, int action) {
		// Only ACTION_SHARE is handled; cancels of any other action are ignored.
		switch (action) {
		case Platform.ACTION_SHARE:
			scheduleTask(new ShareCancelTask(this), 0);
			break;
		}

	}

	// 分享回调: 成功
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		switch (action) {
		// The user-info response map is handed to UserInfoTask along with this activity.
		case Platform.ACTION_USER_INFOR:
			if (platform != null) {
				scheduleTask(new UserInfoTask(this, res), 0);
			}
			break;
		case Platform.ACTION_SHARE:
			scheduleTask(new ShareCompleteTask(this), 0);
			break;
		}

	}

	// 分享回调： 出错
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		AppLogger.warn("onError =>> action =" + action + ", err =" + t);

		switch (action) {
		case Platform.ACTION_SHARE:
			scheduleTask(new ShareErrorTask(this), 0);
			break;
		}
	}

	// 根据平台名称获取显示名称
	private String getPlatformName(String weibo) {
		// A platform outside the four known names yields an empty string, so share_to shows no
		// platform name.
		String name = "";
		if (SinaWeibo.NAME.equals(weibo)) {
			name = "新浪微博";
		} else if (TencentWeibo.NAME.equals(weibo)) {
			name = "腾讯微博";
		} else if (Wechat.NAME.equals(weibo)) {
			name = "微信";
		} else if (WechatMoments.NAME.equals(weibo)) {
			name = "微信朋友圈";
		}
		return name;
	}

	/**
	 * 加载截图
	 * 
	 * @param path
	 */
	private void showThumbnail(final String path) {
		// With an empty path or a missing file, hasImage stays false and the Weibo shares go out
		// without an image.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return;
		}
		hasImage = true;
		Drawable drawable = Drawable.createFromPath(path);
		int imgWidth = this.getResources().getDimensionPixelSize(
				R.dimen.share_image_width);
		// Keeps the aspect ratio at a fixed width, with integer division: a 400x300 image at width
		// 200 px gets height 200*300/400 = 150.
		int imgHeight = imgWidth * drawable.getMinimumHeight()
				/ drawable.getMinimumWidth();
		// setCompoundDrawables draws using the drawable's bounds, so they must be set first.
		drawable.setBounds(0, 0, imgWidth, imgHeight);
		contentEdit.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * 处理分享操作
	 * 
	 * @param text
	 */
	private void shareText(final String text) {
		String platformName = platform.getName();

		// The thumbnail path is passed on only if showThumbnail actually loaded it.
		String image = hasImage ? thumbPath : null;
		boolean shared = false;
		// The Weibo builders get the edited text, while the WeChat builders read shareTitle and
		// shareText from the fields.
		if (SinaWeibo.NAME.equals(platformName)) {
			// 新浪微博
			shared = shareToSinaWeibo(text, image);
		} else if (TencentWeibo.NAME.equals(platformName)) {
			// 腾讯微博
			shared = shareToTencentWeibo(text, image);
		} else if (Wechat.NAME.equals(platformName)) {
			// 微信好友
			shared = shareToWechat();
		} else if (WechatMoments.NAME.equals(platformName)) {
			// 微信朋友圈
			shared = shareToWechatMoments();
		}

		// 显示分享
		if (shared) {
			// Every builder shown returns true, so the toast shows for the four known platforms
			// and not for an unmatched name.
			ToastUtil.showShortTimeMsg(R.string.share_ing);
		}
	}

	/**
	 * 分享到新浪微博
	 * 
	 * @param text
	 *            要分享的文本
	 * @param path
	 *            要分享的图片路径
	 * @return 是否分享成功调起下一步
	 */
	private boolean shareToSinaWeibo(final String text, final String path) {
		if (platform == null) {
			throw new RuntimeException("mWeibo is null");
		}
		platform.SSOSetting(false);
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = text;
		sp.imagePath = path;
		doShare(sp);
		return true;
	}

	/**
	 * 分享到腾讯微博
	 * 
	 * @param text
	 *            要分享的文本
	 * @param imagePath
	 *            要分享的图片路径
	 * @return 是否分享成功调起下一步
	 */
	private boolean shareToTencentWeibo(final String text,
			final String imagePath) {
		TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
		sp.text = text;
		// A network image URL takes priority; only one of imageUrl or imagePath is set.
		if (!TextUtils.isEmpty(extraUrl)) {
			sp.imageUrl = extraUrl;
		} else {
			sp.imagePath = imagePath;
		}
		doShare(sp);
		return true;
	}

	/**
	 * 分享到 微信 好友
	 * 
	 * @return
	 */
	private boolean shareToWechat() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = shareTitle;
		sp.text = shareText;
		// The type depends on what was passed in: no link and no thumbnail gives text; a thumbnail
		// without a link gives an image; any link gives a webpage, with the thumbnail path as its
		// image even when empty.
		if (TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(thumbPath)) { // 文字
			sp.shareType = Platform.SHARE_TEXT;
		} else if (TextUtils.isEmpty(shareUrl)) { // 图片
			sp.shareType = Platform.SHARE_IMAGE;
			sp.imagePath = thumbPath;
		} else { // 链接
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.url = shareUrl;
			sp.imagePath = thumbPath;
		}
		doShare(sp);
		return true;
	}

	/**
	 * 分享到 微信 朋友圈
	 * 
	 * @return
	 */
	private boolean shareToWechatMoments() {
		// Uses the same text, image and webpage rules as shareToWechat, on the moments params
		// class.
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = shareTitle;
		sp.text = shareText;
		if (TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(thumbPath)) { // 文字
			sp.shareType = Platform.SHARE_TEXT;
		} else if (TextUtils.isEmpty(shareUrl)) { // 图片
			sp.shareType = Platform.SHARE_IMAGE;
			sp.imagePath = thumbPath;
		} else { // 链接
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.url = shareUrl;
			sp.imagePath = thumbPath;
		}
		doShare(sp);
		return true;
	}

	private void doShare(Platform.ShareParams sp) {
		// 微信通过url字段分享链接, 其他平台把链接附加到文本后
		if (!TextUtils.isEmpty(shareUrl) && !(sp instanceof Wechat.ShareParams)
				&& !(sp instanceof WechatMoments.ShareParams)) {
			// The link is joined with no separator: text "Hello" and link "L" become "HelloL".
			// This happens after the 100-character check, so the text sent can be longer.
			sp.text = sp.text + shareUrl;
			AppLogger.debug("share text =>>" + sp.text);
		}
		// The outcome arrives later through onComplete, onError or onCancel.
		platform.share(sp);
	}

}
