/*
 * Hosts one of many content screens. Callers build an intent with a title, a content-type code and
 * an optional bundle. onCreate maps the code to a fragment and places it in the content area, and
 * shows the advert fragment only for navigation, news list and browser news. The hosted fragment
 * is kept in targetFragment, so the refresh button and key presses are forwarded to it when it
 * implements IRefreshAbility or View.OnKeyListener. The home button and Back check whether the
 * bundle carries Constants.NOTIFICATION_ENTITY, and choose between HomeActivity.backHome and
 * restarting MainActivity.
 */
package com.elvedex.ycwb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.androidpn.Constants;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.ui.fragment.AdvertContentFragment;
import com.elvedex.ycwb.ui.fragment.AdvertDisplayFragment;
import com.elvedex.ycwb.ui.fragment.BaoliaoFragment;
import com.elvedex.ycwb.ui.fragment.ChannelChoiceFragment;
import com.elvedex.ycwb.ui.fragment.ChannelOrderFragment;
import com.elvedex.ycwb.ui.fragment.ChannelPushFragment;
import com.elvedex.ycwb.ui.fragment.CollectFragment;
import com.elvedex.ycwb.ui.fragment.DownloadListFragment;
import com.elvedex.ycwb.ui.fragment.FeedBackFragment;
import com.elvedex.ycwb.ui.fragment.ImagesListFragment;
import com.elvedex.ycwb.ui.fragment.Navigation2Fragment;
import com.elvedex.ycwb.ui.fragment.NewsContentFragment;
import com.elvedex.ycwb.ui.fragment.NewsListFragment;
import com.elvedex.ycwb.ui.fragment.PersonInfoSettingFragment;
import com.elvedex.ycwb.ui.fragment.SearchFragment;
import com.elvedex.ycwb.ui.fragment.SkinsListFragment;
import com.elvedex.ycwb.ui.fragment.UserSettingFragment;
import com.elvedex.ycwb.ui.fragment.VideosListFragment;
import com.elvedex.ycwb.utils.NavigationUtil;
import com.elvedex.ycwb.utils.PhoneInfo;

public class SubContentActivity extends BaseActivity implements View.OnClickListener, NavigationUtil.Navigation {

    /**
     * 消息列表
     */
    public static final int SUB_CONTENT_NEWS = 0;
    /**
     * 视频列表
     */
    public static final int SUB_CONTENT_VIDEOS = 1;
    /**
     * 图片列表
     */
    public static final int SUB_CONTENT_IMAGES = 3;
    /**
     * 我的收藏
     */
    public static final int SUB_CONTENT_COLLECT = 200;
    /**
     * 我要爆料
     */
    public static final int SUB_CONTENT_BAOLIAO = 201;
    /**
     * 导航页面
     */
    public static final int SUB_CONTENT_NAVIGATION = 202;
    /**
     * 网页消息
     */
    public static final int SUB_CONTENT_BROWSER_NEWS = 203;
    /**
     * 意见反馈
     */
    public static final int SUB_CONTENT_FEEDBACK = 204;
    /**
     * 我的下载
     */
    public static final int SUB_CONTENT_DOWNLOADS = 205;
    /**
     * 搜索页面
     */
    public static final int SUB_CONTENT_SEARCH = 206;
    /**
     * 设置
     */
    public static final int SUB_CONTENT_SETTING = 300;

    /**
     * 个人信息设置
     */
    public static final int SUB_CONTENT_PERSONINFO = 301;
    /**
     * 频道选择
     */
    public static final int SUB_CONTENT_CHANNEL_SELECTOR = 302;
    /**
     * 频道排序
     */
    public static final int SUB_CONTENT_CHANNEL_ORDER = 303;
    /**
     * 推送频道选择
     */
    public static final int SUB_CONTENT_CHANNEL_PUSH = 304;
    /**
     * 切换皮肤
     */
    public static final int SUB_CONTENT_SKIN = 305;

    /**
     * Shows AdvertContentFragment, built from the extra bundle.
     */
    public static final int SUB_CONTENT_ADVERT = 400;

    /**
     * Intent extra keys written by buildIntent and read back in onCreate, fillContentView and
     * getExtraContentBundle.
     */
    public static final String EXTRA_SUB_TITLE_NAME = "title_name";
    public static final String EXTRA_SUB_CONTENT_TYPE = "content_type";
    public static final String EXTRA_SUB_CONTENT_BUNDLE = "content_bundle";

    private static final String TAG = "SubContentActivity";

    private ImageButton ib_return_home;
    private ImageButton ib_reflesh;

    /**
     * Declared in the layout rather than added in code. Both hide and show guard against it being
     * absent.
     */
    protected AdvertDisplayFragment mAdvertDisplayFragment;
    /**
     * Set only when fillContentView finds a fragment for the content type. Otherwise it stays
     * null, and refresh and key forwarding do nothing.
     */
    protected Fragment targetFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_content);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra(EXTRA_SUB_TITLE_NAME);
        tv_title.setText(title);
        ib_return_home = (ImageButton) findViewById(R.id.ib_return_home);
        ib_reflesh = (ImageButton) findViewById(R.id.ib_reflesh);

        ib_return_home.setOnClickListener(this);
        ib_reflesh.setOnClickListener(this);

        // Must be looked up before fillContentView, which hides or shows it.
        mAdvertDisplayFragment = (AdvertDisplayFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_advert_display);

        fillContentView();
    }

    public static void launch(Activity activity, String title,
                              int subContentType) {
        // Passes a null bundle, which fragments that read the bundle receive as null.
        launch(activity, title, subContentType, null);
    }

    public static void launch(Activity activity, String title,
                              int subContentType, Bundle extra) {
        Intent intent = buildIntent(activity, title, subContentType, extra);
        activity.startActivity(intent);
    }

    public static void launchForResult(Activity activity, String title,
                                       int subContentType, Bundle extra) {
        Intent intent = buildIntent(activity, title, subContentType, extra);
        // Both launchForResult overloads use request code 0x6f.
        activity.startActivityForResult(intent, 0x6f);
    }

    public static void launchForResult(Fragment fragment, String title,
                                       int subContentType, Bundle extra) {
        // The fragment must be attached, because its activity is used as the intent's context.
        Intent intent = buildIntent(fragment.getActivity(), title, subContentType, extra);
        fragment.startActivityForResult(intent, 0x6f);
    }

    public static void launchWithFlags(Context context, int[] flags,
                                       String title, int subContentType, Bundle extra) {
        Intent intent = buildIntent(context, title, subContentType, extra);
        // Each flag is added in turn. An empty array adds none, and a null array throws
        // NullPointerException here.
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    public static Intent buildIntent(Context context, String title,
                                     int subContentType, Bundle extra) {
        Intent intent = new Intent(context, SubContentActivity.class);
        intent.putExtra(EXTRA_SUB_TITLE_NAME, title);
        intent.putExtra(EXTRA_SUB_CONTENT_TYPE, subContentType);
        // A null extra comes back as null from getExtraContentBundle.
        intent.putExtra(EXTRA_SUB_CONTENT_BUNDLE, extra);
        return intent;
    }

    private void fillContentView() {
        // The advert is hidden by default, and only the navigation, news and browser-news cases
        // show it again.
        hideAdvertFragment();
        Fragment frag = null;

        // A missing type reads as -1, which matches no case, so it is logged as a null fragment.
        int contentType = getIntent().getIntExtra(EXTRA_SUB_CONTENT_TYPE, -1);
        switch (contentType) {
            case SUB_CONTENT_BAOLIAO:

                frag = BaoliaoFragment.instance();
                break;

            case SUB_CONTENT_COLLECT:
                frag = CollectFragment.instance();
                break;

            case SUB_CONTENT_NAVIGATION:
                showAdvertFragment();
                frag = Navigation2Fragment.instance();
                break;
            case SUB_CONTENT_SETTING:
                frag = UserSettingFragment.instance();
                break;
            case SUB_CONTENT_SEARCH:
                frag = SearchFragment.instance();
                break;
            case SUB_CONTENT_IMAGES:
                frag = ImagesListFragment.instance(getExtraContentBundle());
                break;
            case SUB_CONTENT_VIDEOS:

                frag = VideosListFragment.instance(getExtraContentBundle());
                break;
            case SUB_CONTENT_NEWS:
                showAdvertFragment();
                frag = NewsListFragment.instance(getExtraContentBundle());
                break;
            case SUB_CONTENT_BROWSER_NEWS:
                showAdvertFragment();
                frag = NewsContentFragment.instance(getExtraContentBundle());
                break;

            case SUB_CONTENT_PERSONINFO:
                frag = PersonInfoSettingFragment.instance();
                break;
            case SUB_CONTENT_FEEDBACK:
                frag = FeedBackFragment.instance();
                break;
            case SUB_CONTENT_DOWNLOADS:
                frag = DownloadListFragment.instance();
                break;
            case SUB_CONTENT_CHANNEL_SELECTOR:
                frag = ChannelChoiceFragment.instance();
                break;
            case SUB_CONTENT_CHANNEL_ORDER:
                frag = ChannelOrderFragment.instance();
                break;
            case SUB_CONTENT_CHANNEL_PUSH:
                frag = ChannelPushFragment.instance();
                break;

            case SUB_CONTENT_ADVERT:
                frag = AdvertContentFragment.instance(getExtraContentBundle());
                break;
            case SUB_CONTENT_SKIN:
                frag = SkinsListFragment.instance();
                break;
            default:
        }
        // When no fragment matches, nothing is placed and targetFragment keeps its previous value,
        // null on first creation.
        if (frag != null) {
            addSubContentFragment(frag);
            targetFragment = frag;
        } else {
            L.e(TAG,
                    "sub content fragment is null ! content type is "
                            + contentType);
        }
    }

    private void addSubContentFragment(Fragment frag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace swaps out any fragment already in sub_layout_content. commit applies it
        // asynchronously, after onCreate returns.
        transaction.replace(R.id.sub_layout_content, frag);
        transaction.commit();
    }

    private Bundle getExtraContentBundle() {
        return getIntent().getBundleExtra(EXTRA_SUB_CONTENT_BUNDLE);
    }

    @Override
    public void onClick(View v) {
        if (v == ib_return_home) {
            // Unless it was opened from a push (its bundle carries the NotificationIQ), home goes
            // through HomeActivity.backHome. Otherwise this screen closes and MainActivity starts.
            if (getIntent() != null && !(getExtraContentBundle() != null && getExtraContentBundle().containsKey(Constants.NOTIFICATION_ENTITY))) {
                HomeActivity.backHome(this);
            } else {
                finish();
                MainActivity.launch(this);
            }
        } else if (v == ib_reflesh) {
            // Refresh goes only to fragments implementing IRefreshAbility. Any other case just
            // writes a debug log.
            if (targetFragment != null && targetFragment instanceof IRefreshAbility) {
                ((IRefreshAbility) targetFragment).refresh();
            } else {
                L.d(TAG, "the targetFragment is null or "
                        + (targetFragment == null ? "null" : targetFragment.getClass().getSimpleName())
                        + " do not implement IRefeshAbilty !");
            }
        }
    }

    public void hideAdvertFragment() {
        if (mAdvertDisplayFragment != null) {
            mAdvertDisplayFragment.hideAdvert();
        }
    }

    public void showAdvertFragment() {
        if (mAdvertDisplayFragment != null) {
            // Shows the advert area, then calls changeAdvert so the shown advert is changed.
            mAdvertDisplayFragment.showAdvert();
            mAdvertDisplayFragment.changeAdvert();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes to the default handling. Results for launchForResult started from a fragment
        // return to that fragment's own callback.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (targetFragment instanceof View.OnKeyListener) {
            // The hosted fragment sees each key first, along with its root view. If it returns
            // true, the activity does nothing more.
            handled = ((View.OnKeyListener) targetFragment).onKey(targetFragment.getView(), keyCode, event);
        }
        if (handled) {
            return handled;
        } else {
            // Back with no intent, or opened from a push, returns to a running HomeActivity, or
            // restarts MainActivity if HomeActivity is not running.
            if (keyCode == KeyEvent.KEYCODE_BACK && (getIntent() == null || (getExtraContentBundle() != null && getExtraContentBundle().containsKey(Constants.NOTIFICATION_ENTITY)))) {
                // Checks whether HomeActivity is running by its class name. If it is not, this
                // screen closes and MainActivity starts fresh.
                if (PhoneInfo.isRunning(this, HomeActivity.class.getName())) {
                    HomeActivity.backHome(this);
                } else {
                    finish();
                    MainActivity.launch(this);
                }
                return true;
            } else {
                // Keys the fragment did not handle, including Back on a normally opened screen,
                // get the default Activity handling.
                return super.onKeyDown(keyCode, event);
            }
        }
    }

}
