/*
 * Base for header fragments. It defines one id constant per page the header can mark as current
 * and passes the action listener straight to BaseSherlockFragment.
 */
package com.elvedex.ycwb.ui.fragment;

import com.elvedex.ycwb.utils.FragmentActionListener;

/**
 * @Description 头部Fragment基类
 * @File BaseHeadSherlockFragment.java
 */
public class BaseHeadSherlockFragment extends BaseSherlockFragment {
    /**
     * These are consecutive values, one per page, and each must stay distinct.
     */
    public static final int FRAGMENT_CURRENT_HOME = 0x01000001;
    public static final int FRAGMENT_CURRENT_CHANELCENTER = 0x01000002;
    public static final int FRAGMENT_CURRENT_FAVORITER = 0x01000003;
    public static final int FRAGMENT_CURRENT_MORE = 0x01000004;
    public static final int FRAGMENT_CURRENT_ABOUT = 0x01000005;
    public static final int FRAGMENT_CURRENT_SUGGEST = 0x01000006;

    @Override
    public void setActionListeners(FragmentActionListener listener) {
        super.setActionListeners(listener);

    }
}
