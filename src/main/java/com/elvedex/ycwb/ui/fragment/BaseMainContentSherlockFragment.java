/*
 * Base for top-level content fragments. Its onResume restores the main-level state that
 * second-level fragments change while they are shown.
 */
package com.elvedex.ycwb.ui.fragment;

/**
 * @Description 一级内容Fragment(首页、频道中心、收藏、更多)的基类
 * @File BaseMainContentSherlockFragment.java
 */
public class BaseMainContentSherlockFragment extends BaseSherlockFragment {

    /**
     * Runs on every resume. It marks the shared static typeID as main level, which
     * HomePageActivity.onBackPressed reads, and shows the shared bottom menu again: a second-level
     * fragment hides it in its own transaction, which popping the back stack does not undo.
     */
    @Override
    public void onResume() {
        super.onResume();
        typeID = BaseSherlockFragment.FRAGMENT_TYPE_ID_MAIN;
        // 显示底部选项菜单
        getFragmentManager().beginTransaction().show(BaseSherlockFragment.mMainBottomMenuFragment).commit();
    }
}
