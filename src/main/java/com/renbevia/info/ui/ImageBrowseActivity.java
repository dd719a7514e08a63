/*
 * Browses the pictures of an image news item, with a title bar, a collapsible description and a
 * share, collect and download menu. onCreate reads the NewsItemImage from extra_data and derives
 * cacheKey from its url. When that key is non-empty, it runs ImageDescriptionLoader to fill the
 * pager adapter. Paging, touches and gestures go to separate listener classes that receive this
 * activity and use its package-visible fields. The menu position picks the action: share the item,
 * store it as JSON in the collection cache, or save the picture on the current page.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.app.AppConfig;
import com.renbevia.app.AppContext;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.ImageShareListener;
import com.renbevia.app.adapter.ImagePagerAdapter;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.FileNameUtils;
import com.renbevia.app.util.ImageUtils;
import com.renbevia.app.util.ShareTextUtils;
import com.renbevia.app.util.ToastUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.info.bean.ImageDetailList;
import com.renbevia.info.bean.NewsItemHot;
import com.renbevia.info.bean.NewsItemImage;
import com.renbevia.info.module.dbcache.CollectionDBField;
import com.renbevia.info.module.dbcache.DbCacheManager;
import com.renbevia.info.utils.ShareHelper;
import com.renbevia.info.utils.UrlUtils;
import com.renbevia.widget.PopShareMenu;
import com.renbevia.widget.TitleView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowseActivity extends KFragmentActivity implements OnClickListener, OnItemClickListener, ImageShareListener {

	/**
	 * 启动
	 * @param context
	 * @param image
	 */
	public static void start(Context context, NewsItemImage image){
		Intent intent = new Intent(context, ImageBrowseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_data", image);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Derived from the item url. It gates loading the details and is the key the item is collected
	 * under.
	 */
	String cacheKey = null;
	/**
	 * 图片描述展开状态
	 */
	boolean descriptionExpanded = false;
	/** 标题栏 */
	TitleView titleView = null;
	/** 图片浏览 */
	ViewPager viewPager = null;
	/** 底部布局 */
	LinearLayout bottomLayout = null;
	/** 图片内容描述 */
	TextView contentText = null;
	String imageTitle = null;
	/** loading */
	View loadingView = null;
	private TextView loadingText = null;
	ImagePagerAdapter<ImageDetailList.ImageDetail> imageAdapter = null;
	int pageIndex = 0;
	/**
	 * 新闻源
	 */
	private NewsItemImage currentItem = null;
	GestureDetector gestureDetector = null;
	boolean flagUnused = false;
	private boolean flagHidden = false;
	NewsItemHot hotItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int themeId = AppContext.getInstance().getSettings().getInt("theme_id", -1);
		if(-1 != themeId) {
			setTheme(themeId);
		}
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowse);
		loadingView = ViewUtils.findView(this, R.id.load_ing);
		loadingText = (TextView) ViewUtils.findView(this, R.id.load_ing_text);
		loadingText.setTextColor(Color.WHITE);
		titleView = (TitleView) ViewUtils.findView(this, R.id.imagebrowse_titleview);
		titleView.setGravity(Gravity.CENTER);
		titleView.setOnClickListener(this);
		viewPager = (ViewPager) ViewUtils.findView(this, R.id.viewpager_android);
		bottomLayout = (LinearLayout) ViewUtils.findView(this, R.id.imagebrowse_bottom_layout);
		contentText = (TextView) ViewUtils.findView(this, R.id.imagebrowse_content);
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		imageAdapter = new ImagePagerAdapter<ImageDetailList.ImageDetail>(getLayoutInflater(), new ImagePagerFactory(this));
		viewPager.setAdapter(imageAdapter);
		viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));
		viewPager.setOnTouchListener(new ImageTouchListener(this));
		gestureDetector = new GestureDetector(this, new ImageGestureListener(this));
		if(null != getIntent()) {
			// getExtras is used without a null check, so the screen has to be started with extras,
			// as start does.
			currentItem = (NewsItemImage)getIntent().getExtras().getSerializable("extra_data");
			if(currentItem != null) {
				cacheKey = UrlUtils.getCacheKey(currentItem.url);
				titleView.setTitleText(currentItem.title);
				loadDetail();
			}
		}
	}

	/**
	 * 加载图片详情
	 */
	private void loadDetail() {
		// An empty key skips the detail load and leaves the pager empty.
		if(!TextUtils.isEmpty(cacheKey)) {
			execute(new ImageDescriptionLoader(this));
		}
	}

	/**
	 * 设置描述状态
	 * @param expanded
	 */
	void setDescriptionExpanded(boolean expanded) {
		// The text's maximum height switches between the min-height and max-height dimensions.
		// Text beyond that height scrolls through the LinkMovementMethod set in onCreate.
		int height = getResources().getDimensionPixelOffset(R.dimen.imagebrowse_desc_minheight);
		int drawable = R.drawable.ic_browse_colse;
		if(expanded) { // 展开
			drawable = R.drawable.ic_browse_open;
			height = getResources().getDimensionPixelOffset(R.dimen.imagebrowse_desc_maxheight);
		}
		descriptionExpanded = expanded;
		contentText.setMaxHeight(height);
	}

	@Override
	public void onClick(View v) {
		if(com.renbevia.app.R.id.titleView_home == v.getId()) { // 关闭
			finish();
		} else if(com.renbevia.app.R.id.titleView_menu == v.getId()) { // 菜单
			PopShareMenu<String> menu = new ImageShareMenu(this, this, getLayoutInflater());
			menu.setItemClickListener(this);
			menu.setSelectedIndex(-1);
			List<String> actions = new ArrayList<String>();
			actions.add("分享");
			actions.add("收藏");
			actions.add("下载");
			menu.setItems(actions);
			menu.show(v, 1, 2, 150);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order of the actions list built in onClick: 0 share, 1 collect, 2
		// download.
		switch(position) {
		case 0://分享
			// The item title serves as both title and text. The link is built from the item url,
			// and the image is the path ImageUtils returns for its pic.
			new ShareHelper(this, 
					currentItem.title,
					currentItem.title, 
					UrlUtils.toShareUrl(currentItem.url, false),
					ImageUtils.getImagePath(this, currentItem.pic),
					null).share();
			break;
		case 1://收藏
			String text = ShareTextUtils.toJson(currentItem);
			try {
				// A SQLException only prints its stack trace, so the user sees no message when
				// collecting fails.
				DbCacheManager.save(cacheKey, text, CollectionDBField.IMAGE);
				ToastUtils.show("收藏成功");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		case 2://下载
			AppLogger.e("mCurrentImageItem.pic = " + currentItem.pic);
			if (imageAdapter.getCount() > 0) { // 图集详情未载入时没有可存的图片
				// The pager's current index picks the detail, so the picture saved is the one on
				// screen.
				saveImage(imageAdapter.getItems().get(viewPager.getCurrentItem()));
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void saveImage(ImageDetailList.ImageDetail detail) {
		File dir = AppConfig.getImageDir();
		StringBuilder path = new StringBuilder(dir.getAbsolutePath());
		path.append("/");
		// The file name comes from the picture url plus .jpg, so one url always maps to the same
		// file and a repeat download is caught by the exists check.
		path.append(FileNameUtils.fromUrl(detail.pic));
		path.append(".jpg"); 
		File image = new File(path.toString());
		if(image.exists()){//图片已存在，不保存
			ToastUtils.show("图片已存在");
		} else{
			// The write runs as an ImageSaveTask through execute, with the full target path.
			execute(new ImageSaveTask(this, detail, path.toString()));
		}
	}
}
