/*
 * Base for second-level content fragments. On every resume it marks the shared type as second
 * level and hides or shows the shared bottom menu held in
 * BaseSherlockFragment.mMainBottomMenuFragment. The menu is hidden unless setShowMenu was called.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * @Description 二级内容Fragment的基类
 * @File BaseSecondContentSherlockFragment.java
 */
public class BaseSecondContentSherlockFragment extends BaseSherlockFragment implements Serializable {
    // 日志标签
    private static final String TAG = "BaseSecondContentSherlockFragment";
    private static final long serialVersionUID = -9045119650256916114L;
    // 是否显示底部菜单，默认不显示
    private boolean iShowMenu = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container,savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This static field is shared, so this write affects what every fragment reads, including
        // the default-type check in the base onCreateView.
        typeID = BaseSherlockFragment.FRAGMENT_TYPE_ID_SECO;
        if (iShowMenu == false) {
            // 隐藏底部选项菜单
            getFragmentManager().beginTransaction().hide(BaseSherlockFragment.mMainBottomMenuFragment).commit();
        } else {
            getFragmentManager().beginTransaction().show(BaseSherlockFragment.mMainBottomMenuFragment).commit();
        }
    }

    // 设置显示底部菜单
    public void setShowMenu() {
        // Nothing in this class sets the flag back to false, so once called it stays true for this
        // instance.
        iShowMenu = true;
    }
}
