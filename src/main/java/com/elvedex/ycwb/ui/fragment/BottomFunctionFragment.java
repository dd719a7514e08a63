/*
 * Provides a five-button bottom toolbar whose search, collect, baoliao and navigation buttons each
 * open SubContentActivity with a title and a page code. The "more" button shows a QuickAction
 * popup that is built once the host activity exists, with settings, download manager, update and
 * exit entries. Popup clicks are dispatched by action id to SubContentActivity, to an exit dialog
 * or to a VersionCheckTask. Separately, onClickSearch checks a search key and hands it to a single
 * registered onSearchListener.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.ui.SubContentActivity;
import com.elvedex.ycwb.ui.fragment.dialog.ExitFragmentDialog;
import com.elvedex.ycwb.ui.widget.QuickAction;
import com.elvedex.ycwb.ui.widget.QuickActionItem;
import com.elvedex.ycwb.updater.VersionCheckTask;
import com.elvedex.ycwb.utils.ToastUtil;

public class BottomFunctionFragment extends SherlockFragment implements
        View.OnClickListener {

    private static final String TAG = "BottomFunctionFragment";

    private View function_search;

    private View function_collect;

    private View function_baoliao;

    private View function_navigation;

    private View function_more;

    protected QuickAction mMoreQuickAction;

    /**
     * Ids given to each QuickActionItem; onItemClick receives them back as actionId, so they must
     * stay distinct from one another.
     */
    private static final int QUICK_ACION_FEEDBACK = 0;
    private static final int QUICK_ACION_ABOUT = 1;
    private static final int QUICK_ACION_USER_SETTINGS = 2;
    private static final int QUICK_ACION_DOWNLOAD_MANAGER = 3;
    private static final int QUICK_ACION_EXIT = 4;
    private static final int QUICK_ACION_UPDATE = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null parent the root's XML layout params are not resolved against the container;
        // the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_bottom_function, null);
        function_search = view.findViewById(R.id.function_search);
        function_collect = view.findViewById(R.id.function_collect);
        function_baoliao = view.findViewById(R.id.function_baoliao);
        function_navigation = view.findViewById(R.id.function_navigation);
        function_more = view.findViewById(R.id.function_more);

        // All five buttons share this fragment as listener, so onClick tells them apart only by
        // view id.
        function_search.setOnClickListener(this);
        function_collect.setOnClickListener(this);
        function_baoliao.setOnClickListener(this);
        function_navigation.setOnClickListener(this);
        function_more.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, where getActivity() returns the host, and before any tap can reach the
        // "more" case in onClick, which uses mMoreQuickAction without a null check.
        initQuickAction();
    }

    private void initQuickAction() {

        // Entries show in the order added: settings, download manager, update, exit.
        mMoreQuickAction = new QuickAction(getActivity());
        mMoreQuickAction.addActionItem(new QuickActionItem(
                QUICK_ACION_USER_SETTINGS, getString(R.string.setting_user),
                getResources().getDrawable(R.drawable.ic_setting)));
        mMoreQuickAction.addActionItem(new QuickActionItem(
                QUICK_ACION_DOWNLOAD_MANAGER, getString(R.string.download_manager),
                getResources().getDrawable(R.drawable.ic_download)));
        mMoreQuickAction.addActionItem(new QuickActionItem(
                QUICK_ACION_UPDATE, getString(R.string.update),
                getResources().getDrawable(R.drawable.ic_update)));
        mMoreQuickAction.addActionItem(new QuickActionItem(QUICK_ACION_EXIT,
                getString(R.string.exit), getResources().getDrawable(
                        R.drawable.ic_exit)));

        mMoreQuickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(QuickAction source, int pos,
                            int actionId) {
                        // Switches on actionId rather than pos, so behaviour does not depend on
                        // where an item sits in the menu. The codes passed to SubContentActivity
                        // select which page it shows.
                        switch (actionId) {
                            case QUICK_ACION_FEEDBACK:
                                // Open feedback page
                                SubContentActivity.launch(getActivity(),
                                        getString(R.string.feed_back),
                                        SubContentActivity.SUB_CONTENT_FEEDBACK);
                                break;
                            // Goes through launchSubContentActivity, so a log line with the title
                            // is written and null is passed as the last launch argument, unlike
                            // the feedback case, which calls the three-argument launch directly.
                            case QUICK_ACION_DOWNLOAD_MANAGER:
                                // Open download manager page
                                launchSubContentActivity(
                                        R.string.download_manager,
                                        SubContentActivity.SUB_CONTENT_DOWNLOADS);
                                break;
                            case QUICK_ACION_USER_SETTINGS:
                                // Open user settings page
                                launchSubContentActivity(R.string.setting_user,
                                        SubContentActivity.SUB_CONTENT_SETTING);
                                break;
                            case QUICK_ACION_EXIT:
                                // Start exit dialog
                                ExitFragmentDialog dialog = ExitFragmentDialog
                                        .instance();
                                // The "exit" tag is the key under which the FragmentManager
                                // records this dialog.
                                dialog.show(getFragmentManager(), "exit");
                                break;
                            case QUICK_ACION_UPDATE:
                                // A new task is created on every tap, with the host activity as
                                // its argument.
                                new VersionCheckTask(getActivity()).start();
                                break;
                            default:
                                break;
                        }
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_search:
                // Search passes a literal title and SUB_CONTENT_SEARCH directly instead of going through
                // launchSubContentActivity, so this path writes no log line.
                SubContentActivity.launch(getActivity(), "搜索",
                        SubContentActivity.SUB_CONTENT_SEARCH, null);
                break;
            case R.id.function_collect:
                onClickCollect();
                break;
            case R.id.function_baoliao:
                onClickBaoliao();
                break;
            case R.id.function_navigation:
                onClickNavigation();
                break;
            case R.id.function_more:
                // show the quick action
                mMoreQuickAction.show(v);
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty key only shows the search_null toast. A non-empty key goes to the listener,
     * or is logged as an error when none is set. For example, "" gives the toast, and "abc" with
     * no listener gives the log line.
     */
    public void onClickSearch(String key) {
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showShortTimeMsg(getString(R.string.search_null));
        } else {
            if (mOnSearchListener != null) {
                mOnSearchListener.onSearch(key);
            } else {
                L.e(TAG, "mOnSearchListener is null");
            }
        }
    }

    /**
     * Only one listener is held; each setOnSearchListener call replaces it, and passing null makes
     * later searches log instead.
     */
    private onSearchListener mOnSearchListener;

    /**
     * Set on search item click listener
     */
    public void setOnSearchListener(onSearchListener listener) {
        mOnSearchListener = listener;
    }

    public static interface onSearchListener {
        void onSearch(String key);
    }

    public void onClickCollect() {
        launchSubContentActivity(R.string.collect, SubContentActivity.SUB_CONTENT_COLLECT);
    }

    public void onClickBaoliao() {
        launchSubContentActivity(R.string.baoliao, SubContentActivity.SUB_CONTENT_BAOLIAO);
    }

    public void onClickNavigation() {
        launchSubContentActivity(R.string.navigation, SubContentActivity.SUB_CONTENT_NAVIGATION);
    }

    public void onClickMore() {
        L.i(TAG, getString(R.string.more));
    }

    /**
     * The title is resolved twice, once for the info log and once as the title passed to
     * SubContentActivity along with the page type and a null extra.
     */
    private void launchSubContentActivity(Integer titleResId, int type) {
        L.i(TAG, getString(titleResId));
        SubContentActivity.launch(getActivity(), getString(titleResId), type, null);
    }

}
