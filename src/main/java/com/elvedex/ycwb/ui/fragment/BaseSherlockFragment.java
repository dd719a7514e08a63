/*
 * Common base for the app's fragments. It holds the shared constants: module and share types,
 * fragment level ids, intent flags, extra keys and action ids. It also holds two statics shared by
 * every instance, the bottom menu reference and typeID. Subclasses set typeID, onCreateView warns
 * while it is still the default, setActionListeners keeps the listener for subclasses, and
 * doAction is an empty hook for them to override.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.FragmentActionListener;

/**
 * @Description 所有Fragment的基类
 * @File BaseSherlockFragment.java
 */
public abstract class BaseSherlockFragment extends SherlockFragment {

    /**
     * The offset of 256 puts the share types at 257 and 258, clear of the module type ids 0, 1 and
     * 3.
     */
    public static final int MODULE_TYPE_ID_ADD = 256;// 10进制

    public static final int MODULE_TYPE_ID_NEWS = 0;
    public static final int MODULE_TYPE_ID_VIDEO = 1;
    public static final int MODULE_TYPE_ID_IMAGE = 3;
    /**
     * ***********************************
     * 分享QQ 微薄 需要传 （分享类型）intent 到另外一个页面
     * **********************************
     */
    public static final int TYPE_SHARE_SINA = MODULE_TYPE_ID_ADD + 1;
    public static final int TYPE_SHARE_TENCENT = MODULE_TYPE_ID_ADD + 2;
    // 日志标签
    private static final String TAG = "BaseSherlockFragment";
    /**
     * Kept private as the "unset" value. The chain below gives MAIN 1, SECO 2, THIR 3 and FOUR 4.
     */
    private static final int FRAGMENT_TYPE_ID_DEFA = 0;
    /******* constant *******/
    //类型
    public static final int FRAGMENT_TYPE_ID_MAIN  = FRAGMENT_TYPE_ID_DEFA + 1;
    public static final int FRAGMENT_TYPE_ID_SECO  = FRAGMENT_TYPE_ID_MAIN + 1;
    public static final int FRAGMENT_TYPE_ID_THIR = FRAGMENT_TYPE_ID_SECO + 1;
    public static final int FRAGMENT_TYPE_ID_FOUR = FRAGMENT_TYPE_ID_THIR + 1;
    /**
     * Flag values passed along with intents. The comments on the next two lines tell them apart by
     * whether a news object travels with them.
     */
    public static final int FLAG_EXTRA_LAUNCH = 0x00000101;// Intent Extra
    public static final int FLAG_EXTRA_LAUNCH_WITH_NEWS = 0x00000102;// 带新闻对象的Intent Extra
    public static final int FLAG_EXTRA_NEWS = 0x00000103;// 内部传递新闻对象的Intent Extra
    public static final int FLAG_BACK = 0x00000104;
    /**
     * Fragment生命周期动作ID
     */
    public static final int ACTION_FRAGMENT_HOMEPAGE_REFRESH = 0x10000001;
    public static final int ACTION_FRAGMENT_HOMEPAGE_BACK = 0x10000002;
    /**
     * Bottom-menu actions. These ids and the content ones below are told apart only by value, so a
     * new one needs a value not already used here.
     */
    public static final int ACTION_FRAGMENT_BOTTOM_HOMEPAGE = 0x10000011;
    public static final int ACTION_FRAGMENT_BOTTOM_CHANELCENTER = 0x10000012;
    public static final int ACTION_FRAGMENT_BOTTOM_FAVORITER = 0x10000013;
    public static final int ACTION_FRAGMENT_BOTTOM_MORE = 0x10000014;
    public static final int ACTION_FRAGMENT_CONTENT_CHANELITEM = 0x10000015;
    public static final int ACTION_FRAGMENT_CONTENT_NEWSCONTENT = 0x10000016;
    public static final int ACTION_FRAGMENT_CONTENT_MORE_ABOUT = 0x10000017;
    public static final int ACTION_FRAGMENT_CONTENT_MORE_SUGGEST = 0x10000018;
    public static final int ACTION_FRAGMENT_CONTENT_MORE_UPDATE = 0x10000019;
    public static final int ACTION_PUSH_SWITCH_ON = 0x10000024;
    public static final int ACTION_PUSH_SWITCH_OFF = 0x10000025;
    public static final int ACTION_FRAGMENT_CONTENT_MORE_DOWNLOAD = 0x10000020;
    public static final int ACTION_FRAGMENT_CONTENT_MORE_SCOUNT = 0x10000021;
    public static final int ACTION_FRAGMENT_CONTENT_NEWSCONTENT_COMMENT = 0x10000022;
    public static final int ACTION_FRAGMENT_CONTENT_NEWSCONTENT_SHARE = 0x10000023;

    // Intent extra
    public static final String ACTIVITY_EXTRA_TITLE = "extra_title";
    public static final String ACTIVITY_EXTRA_TAG = "extra_tag";
    public static final String ACTIVITY_EXTRA_DATA = "extra_data";
    // 启动应用时指定在首页
    public static final String EXTRA_INDEX_PAGE = "index_page";
    /**
     * A single static slot shared by every fragment. BaseSecondContentSherlockFragment hides or
     * shows it on each resume, and it is null until something assigns it.
     */
    public static BaseSherlockFragment mMainBottomMenuFragment = null;//记录按键位置底部按键
    /**
     * Static, so whichever fragment last wrote it decides the value seen by every instance.
     */
    public static int typeID = FRAGMENT_TYPE_ID_DEFA;//默认类型
    // Event listener
    protected FragmentActionListener mFragmentActionListener;
    public static final String ACTIVITY_EXTRA_POSITION = "extra_position";
    /******* Action ********/
    /**
     * 设置Action事件监听器
     * @param listener
     */
    public void setActionListeners(FragmentActionListener listener) {
        // Stored in a protected field for subclasses to report actions through. Calling this again
        // replaces the previous listener.
        mFragmentActionListener = listener;
    }
    /**
     * Fragment的参数传递，根据不同的Flag进行处理
     * @param flag
     */
    public void doAction(int flag) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Because typeID is static, this warning depends on whether any fragment has set it, not
        // on this instance.
        if (typeID == FRAGMENT_TYPE_ID_DEFA){
            L.w(TAG, "You'd better define the Fragment's ID.");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
