/*
 * Builds one of three dialogs, chosen by the menu type that instance() stores in the arguments
 * next to any extras the caller supplied. The share list passes a Sina or QQ weibo login to the
 * NewsContentFragment in sub_layout_content, or calls the registered listener for the third item.
 * The collect form lets the user edit a Collect's title and then inserts it through
 * CollectDBHelper. The comment form sends typed text, or a picked mood, to that same
 * NewsContentFragment. The collect and comment dialogs sit at the bottom of the window.
 */
package com.elvedex.ycwb.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.io.model.NewsContent;
import com.elvedex.ycwb.ui.fragment.NewsContentFragment;
import com.elvedex.ycwb.utils.ToastUtil;

@SuppressWarnings("deprecation")
public class MenuDialogFragment extends SherlockDialogFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Log tag; used when the received Collect is logged.
     */
    private final String TAG = getClass().getSimpleName();

    // 菜单类型
    public static final int MENU_SHARE = 101;
    public static final int MENU_COLLECT = 102;
    public static final int MENU_COMMENT = 103;

    // 参数:
    private static String EXTRA_TYPE = "menu_type";
    /**
     * Keys for the Serializable Collect and NewsContent that callers put into the bundle given to
     * instance(); onCreateDialog reads them back from the arguments.
     */
    public static final String EXTRA_COLLECT = "collect";
    public static final String EXTRA_NEWSCONTENT = "newscontent";

    /**
     * Consulted only by the third share item; while it is null, tapping that item does nothing.
     */
    private OnSelectMessegeListener onSelectMessegeListener;

    /**
     * Writes the type into the caller's bundle, or into a new one when it is null, so the type and
     * the extras travel together as the fragment's arguments. Any type other than the three
     * constants falls through to the superclass dialog.
     */
    public static MenuDialogFragment instance(Bundle bundle, int type) {
        MenuDialogFragment menuDialogFragment = new MenuDialogFragment();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        menuDialogFragment.setArguments(bundle);
        return menuDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments without this key yield 0, which reaches the default branch.
        int type = getArguments().getInt(EXTRA_TYPE);
        Dialog dialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (type) {
            case MENU_SHARE:
                // 分享菜单
                String[] items = {"新浪微博", "腾讯微博","短信息"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index into items: 0 is Sina weibo, 1 is QQ weibo, 2
                        // is the listener.
                        switch (which) {
                            case 0:
                                // Only a NewsContentFragment in sub_layout_content has the weibo
                                // strategies.
                                Fragment sinaFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.sub_layout_content);
                                // instanceof is also false when the slot is empty, so the tap is
                                // then ignored.
                                if (sinaFragment instanceof NewsContentFragment)
                                    ((NewsContentFragment) sinaFragment).getSinaWeiboStrategy().logoin();
                                break;
                            case 1:
                                Fragment qqFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.sub_layout_content);
                                if (qqFragment instanceof NewsContentFragment)
                                    ((NewsContentFragment) qqFragment).getQQWeiboStrategy().logoin();
                                break;
                            case 2:
                                if(onSelectMessegeListener!=null){
                                    onSelectMessegeListener.onClick();
                                }
                                break;
                        }
                    }
                });
                dialog = builder.create();
                break;
            case MENU_COLLECT:
                // Must be present, because its title is read at once to prefill the field.
                final Collect collect = (Collect) getArguments().getSerializable(EXTRA_COLLECT);
                L.i(TAG, collect);

                LinearLayout collectView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.quick_action_collect, null);
                EditText et_collect_title = (EditText) collectView.findViewById(R.id.et_collect_title);
                et_collect_title.setText(collect.title);
                Button btn_collect_add = (Button) collectView.findViewById(R.id.btn_collect_add);
                btn_collect_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollectDBHelper dbHelper = CollectDBHelper.instance(getActivity());
                        // The title is taken from the field at click time, so the user's edit
                        // replaces it before the insert; the dialog closes only after the insert.
                        collect.title = et_collect_title.getText().toString();
                        dbHelper.insertCollect(collect);
                        dismiss();
                    }
                });
                builder.setView(collectView);
                dialog = builder.create();
                // Applies only to this dialog and the comment dialog; the share list keeps the
                // default position.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                break;
            case MENU_COMMENT:
                // Null when the page has no discussion (not loaded yet, or no content id in its
                // url); the mood buttons then keep their labels.
                final NewsContent newsContent = (NewsContent) getArguments().getSerializable(EXTRA_NEWSCONTENT);

                LinearLayout commentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.quick_action_comment, null);
                final EditText et_comment_content = (EditText) commentView.findViewById(R.id.et_comment_content);
                Button btn_comment_ok = (Button) commentView.findViewById(R.id.btn_comment_ok);
                RadioGroup rg_comment = (RadioGroup) commentView.findViewById(R.id.rg_comment);
                // Checking any mood button submits it at once through onCheckedChanged, without
                // the OK button.
                rg_comment.setOnCheckedChangeListener(this);

                if (newsContent != null && newsContent.discussMood != null) {
                    resetRadioBtnMood(rg_comment, newsContent.discussMood);
                }

                btn_comment_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String comment = et_comment_content.getText().toString();
                        // Only an empty string is rejected; text made only of spaces still goes
                        // through.
                        if (comment == null || "".equals(comment)) {
                            ToastUtil.showShortTimeMsg("评论内容不能为空");
                            return;
                        }
                        // The text is already held in comment, so the field can be cleared and the
                        // dialog dismissed before the fragment in sub_layout_content receives it.
                        et_comment_content.setText(null);
                        MenuDialogFragment.this.dismiss();
                        NewsContentFragment fragment = (NewsContentFragment) getActivity()
                                .getSupportFragmentManager().findFragmentById(R.id.sub_layout_content);
                        fragment.submitDisscuss(comment);
                    }
                });
                builder.setView(commentView);
                dialog = builder.create();
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                break;
            default:
                // Unknown types get the superclass's plain dialog.
                dialog = super.onCreateDialog(savedInstanceState);
                break;
        }
        return dialog;
    }

    public void setOnSelectMessegeListener(OnSelectMessegeListener onSelectMessegeListener){
        this.onSelectMessegeListener=onSelectMessegeListener;
    }
    /**
     * Callback for the third share item; set it with setOnSelectMessegeListener before the dialog
     * is shown.
     */
    public interface OnSelectMessegeListener{
        public void onClick();
    }
    /**
     * 重新设置评论心情的文字
     *
     * @param discussMood
     */
    public void resetRadioBtnMood(RadioGroup radioGroup, NewsContent.DiscussMood discussMood) {
        if (discussMood != null) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                radioButton.setText("(" + discussMood.getMoods()[i] + ")");
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The dialog closes first. The mood then goes to the NewsContentFragment found through the
        // activity.
        this.dismiss();
        NewsContentFragment fragment = (NewsContentFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.sub_layout_content);
        // The mood sent is 1-based: checking the third button gives index 2 and submitMood(3).
        int index = group.indexOfChild(group.findViewById(checkedId));
        fragment.submitMood(index + 1);
    }

}
