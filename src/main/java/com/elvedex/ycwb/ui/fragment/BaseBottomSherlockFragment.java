/*
 * Base for bottom-menu fragments whose whole root view can be shown or hidden. showMenu records
 * the requested state and applies it at once. onActivityCreated applies the stored flag again, so
 * a call made before the view existed, which only logs a warning, still takes effect.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.FragmentActionListener;

/**
 * @Description 可显示或隐藏的底部菜单基类
 * @File BaseBottomSherlockFragment.java
 */
public class BaseBottomSherlockFragment extends BaseSherlockFragment {
    // 日志标签
    private static final String TAG = "BaseBottomSherlockFragment";

    // 是否显示菜单
    private boolean showMenu = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        changeMenu(showMenu);

        L.d(TAG, "onActivityCreated");
    }

    @Override
    public void setActionListeners(FragmentActionListener listener) {
        super.setActionListeners(listener);

        L.d(TAG, "setActionListeners");
    }

    public void showMenu(boolean show) {
        // The flag is stored so onActivityCreated can apply it once the view exists.
        showMenu = show;

        changeMenu(show);

        L.d(TAG, "showMenu");
    }

    /**
     * 根据参数显示或隐藏本Fragment的视图
     * @param show
     */
    private void changeMenu(boolean show) {

        View view = this.getView();
        if (view != null) {
            if (show) {
                view.setVisibility(View.VISIBLE);
            } else {
                // GONE also frees the menu's layout space, whereas INVISIBLE would not.
                view.setVisibility(View.GONE);
            }
        } else {
            L.w(TAG, "view is null");
        }

    }
}
