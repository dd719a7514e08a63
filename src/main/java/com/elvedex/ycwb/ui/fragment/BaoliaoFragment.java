/*
 * Collects a reader's tip (nickname, title, content) plus optional pictures and posts it to the
 * server as one JSON form field. Pictures come from the camera, after a confirmation dialog, or
 * from UploadPictureActivity, which uploads them itself. Both routes end in uploadPicResult, which
 * appends the returned URLs to hasUploadPicUrl and adds a thumbnail row whose caption EditText
 * gets that URL's index as its view id. SubmitBaoliaoTask later walks those indices to pair each
 * remaining caption with its URL. The dialogs reach the fragment through its container id held in
 * their arguments, and the nickname is kept in shared preferences between visits.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.cache.ImageResizer;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.task.UploadPictureTask;
import com.elvedex.ycwb.ui.UploadPictureActivity;
import com.elvedex.ycwb.utils.MaxTFileDirectory;
import com.elvedex.ycwb.utils.StreamUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 报料功能
 * @File BaoliaoFragment.java
 */
public class BaoliaoFragment extends SherlockFragment implements IRefreshAbility
        , View.OnClickListener {

    // 日志标签
    private static final String TAG = "Baoliao";
    // 配置文件名称
    private static final String SETTING = "setting";
    /**
     * Request codes that onActivityResult switches on: the camera capture returns under 2, and
     * UploadPictureActivity returns under 1.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int UPLOAD_REQUEST_CODE = 1;
    /**
     * The dialogs' argument holding this fragment's container id. They find the fragment by it when
     * tapped, because after a rotation the host puts a new BaoliaoFragment into the container.
     */
    private static final String EXTRA_BAOLIAO = "baoliao";
    /******* Widget *******/
    // 输入框的标签
    public TextView tv_baoliao_name, tv_baoliao_title, tv_baoliao_content;
    // 用户填写的信息输入框
    public EditText et_baoliao_name, et_baoliao_title, et_baoliao_content;
    /**
     * Holds one inflated row per uploaded picture. A row removed with its delete button disappears
     * from here, and SubmitBaoliaoTask only sends URLs whose caption view it can still find in
     * this layout.
     */
    public LinearLayout layout_baoliao_thumbnail;
    // 操作按钮
    public Button btn_baoliao_ok, btn_baoliao_cancel, btn_baoliao_upload_photos;
    // 进度条
    private ProgressBar pb_loading;
    //已经上传的图片的路径存在这个里面
    private String[] hasUploadPicUrl;

    /******* Action ********/

    /**
     * 取得类实例
     * @return
     */
    public static BaoliaoFragment instance() {
        // Builds a fresh fragment with no arguments, so any state comes from the widgets and
        // shared preferences.
        return new BaoliaoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载Layout到内存
        View view = inflater.inflate(R.layout.fragment_baoliao, null);
        // 取得各控件的引用
        tv_baoliao_name = (TextView) view.findViewById(R.id.tv_baoliao_name);
        tv_baoliao_title = (TextView) view.findViewById(R.id.tv_baoliao_title);
        tv_baoliao_content = (TextView) view.findViewById(R.id.tv_baoliao_content);

        et_baoliao_name = (EditText) view.findViewById(R.id.et_baoliao_name);
        et_baoliao_title = (EditText) view.findViewById(R.id.et_baoliao_title);
        et_baoliao_content = (EditText) view.findViewById(R.id.et_baoliao_content);

        layout_baoliao_thumbnail = (LinearLayout) view.findViewById(R.id.layout_baoliao_thumbnail);

        btn_baoliao_upload_photos = (Button) view.findViewById(R.id.btn_baoliao_upload_photos);
        btn_baoliao_ok = (Button) view.findViewById(R.id.btn_baoliao_ok);
        btn_baoliao_cancel = (Button) view.findViewById(R.id.btn_baoliao_cancel);
        // 注册按钮事件
        btn_baoliao_upload_photos.setOnClickListener(this);
        btn_baoliao_ok.setOnClickListener(this);
        btn_baoliao_cancel.setOnClickListener(this);
        // 当输入框失去焦点的时候onFocusChange会调用
        et_baoliao_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // The nickname is saved whenever the field loses focus, not on submit, so it is kept
            // even if the tip is never sent.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus为false表示失去焦点
                if (hasFocus == false) {
                    // 读取原先保存的所有数据
                    SharedPreferences sp = getActivity().getSharedPreferences(SETTING, Activity.MODE_PRIVATE);
                    // Stored under the key "name", which onActivityCreated reads back. commit
                    // writes it synchronously.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("name", ((EditText) v).getText().toString());
                    // 保存数据
                    editor.commit();
                }
            }
        });
        // 加载中。。。。。
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // Stays hidden until SubmitBaoliaoTask.onPreExecute shows it, and is hidden again in
        // onPostExecute.
        pb_loading.setVisibility(View.INVISIBLE);// 隐藏加载条
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the nickname saved by the focus listener. When nothing has been saved yet, the
        // field is filled with the empty default.
        SharedPreferences sp = getActivity().getSharedPreferences(SETTING, Activity.MODE_PRIVATE);
        String name = sp.getString("name", "");
        et_baoliao_name.setText(name);
    }

    /**
     * 上传报料到服务器
     */
    private void uploadBaoliao() {
        // Checks the three fields in order and stops at the first one that is empty after
        // trimming, toasting its label. For example, a nickname of "  " fails with the nickname
        // label, and the task never starts.
        Boolean valid = isEmptyShowToast(
                new EditText[]{et_baoliao_name, et_baoliao_title, et_baoliao_content}
                , new String[]{this.getString(R.string.baoliao_nickname)
                        , this.getString(R.string.title)
                        , this.getString(R.string.baoliao_content)
                });
        if (valid) {
            new SubmitBaoliaoTask().execute();
        }
    }

    @Override
    public void refresh() {
        // Clears the fields and the thumbnail rows but leaves hasUploadPicUrl as it is. Because
        // the submit only sends URLs whose caption view is still in the layout, the cleared
        // pictures are not sent.
        et_baoliao_name.setText("");
        et_baoliao_title.setText("");
        et_baoliao_content.setText("");
        layout_baoliao_thumbnail.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_baoliao_ok:
                uploadBaoliao();
                break;
            case R.id.btn_baoliao_cancel:
                // Cancel closes the whole host activity, not just this fragment.
                this.getActivity().finish();
                break;
            case R.id.btn_baoliao_upload_photos:
                //从相册或者相机上读取一张照片
                new ChoosePictureWayDialog(this).show(getFragmentManager(), "");
                break;
        }
    }

    private boolean isEditTextEmpty(EditText et) {
        // Trimming means a field containing only spaces counts as empty.
        return et.getText().toString().trim().equals("");
    }

    /**
     * 若判断EditText的内容是否为空,并提示错误信息
     * @param editTexts
     * @param text
     * @return
     */
    private Boolean isEmptyShowToast(EditText[] editTexts, String[] text) {
        // editTexts and text are parallel arrays, so text[i] must be the label for editTexts[i].
        for (int i = 0; i < editTexts.length; i++) {
            if (isEditTextEmpty(editTexts[i])) {
                ToastUtil.showShortTimeMsg(text[i] + this.getString(R.string.baoliao_no_null));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 输出Debug信息
        if (data == null) {
            L.e(TAG, "requestCode->" + requestCode + "  ,  "
                    + "resultCode->" + resultCode + "  ,  " + "data->null");
        } else {
            L.i(TAG, "requestCode->" + requestCode + "  ,  "
                    + "resultCode->" + resultCode + "  ,  " + "data->"
                    + data.toString() + "  ,  " + "extras->"
                    + data.getExtras().toString());
        }
        // Any result other than RESULT_OK, such as a cancelled capture, is dropped here before the
        // extras are used.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case UPLOAD_REQUEST_CODE:
                uploadPicResult(data);
                break;
            case CAMERA_REQUEST_CODE:
                // The camera result's extras become the dialog's arguments, adding this fragment's
                // id. uploadPicFromCamera later reads the captured bitmap from the "data" entry of
                // that same bundle.
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                Bundle args = data.getExtras();
                args.putInt(EXTRA_BAOLIAO, getId());
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "f");
                break;
        }
    }

    private void uploadPicResult(Intent data){
        // 之前上传的图片保留在前面,新图片接在后面
        String[] earlier = hasUploadPicUrl == null ? new String[0] : hasUploadPicUrl;
        String[] picsUrl = data.getStringArrayExtra("picsUrl") ;
        // For example, 2 earlier URLs plus 3 new ones give length 5. copyOf pads slots 2 to 4 with
        // null, and arraycopy then fills them with the new URLs.
        hasUploadPicUrl = Arrays.copyOf(earlier, earlier.length + picsUrl.length);
        System.arraycopy(picsUrl, 0, hasUploadPicUrl, earlier.length, picsUrl.length);
        String[] picsPath = data.getStringArrayExtra("picsPath") ;
        for(int i = earlier.length; i < hasUploadPicUrl.length; i++) {
            // 当该图片以处理成功,才加入到图片详细队列里面
            if (hasUploadPicUrl[i] != null) {

                // A null entry, meaning a picture with no returned URL, gets no row but still
                // takes up its index, so later ids stay aligned with the array.
                L.i(TAG, "上传图片成功后返回的url地址 : " + hasUploadPicUrl[i]);

                final View view = getActivity().getLayoutInflater().inflate(R.layout.baoliao_uploaded_item, null);
                ImageView img = (ImageView) view.findViewById(R.id.iv_baoliao_thumbnail);
                //将图片以缩略图的方式读入内存
                Bitmap bp = ImageResizer.decodeSampledBitmapFromFile(picsPath[i - earlier.length], 128, 128);
                img.setImageBitmap(bp);
                //将EditText设置ID
                View et = view.findViewById(R.id.et_baoliao_thumbnail_content);
                // The caption's id is the URL's index i. SubmitBaoliaoTask looks it up with
                // findViewById(i).
                et.setId(i);

                ImageButton delete = (ImageButton) view.findViewById(R.id.ib_baoliao_thumbnail_delete);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the row also removes its caption view, so this URL is skipped
                        // on submit even though it stays in hasUploadPicUrl.
                        layout_baoliao_thumbnail.removeView(view);
                    }
                });
                layout_baoliao_thumbnail.addView(view);
                // The container is only made visible when the first row is added.
                if (layout_baoliao_thumbnail.getVisibility() == View.GONE) {
                    layout_baoliao_thumbnail.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * 将从相机拍摄的图片上传到服务器
     * @param data
     */
    private void uploadPicFromCamera(Bundle data){
        // The camera's "data" extra holds the captured image as a Bitmap.
        Bitmap bmp =(Bitmap)data.get("data");
        try {
            // The file name comes from the current time in milliseconds, inside the app's image
            // directory, and the image is written as JPEG at quality 100.
            File f = new File(MaxTFileDirectory.getImagesDirectory() , System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is closed before the upload task reads the file from its path.
            StreamUtil.close(fos);
            // Uploads the saved file. clickOk passes the task's result intent to uploadPicResult,
            // which expects the "picsUrl" and "picsPath" string-array extras.
            new UploadPictureTask(getActivity()){

                @Override
                protected void clickOk(Intent intent) {
                    uploadPicResult(intent);
                }

                @Override
                protected String getUploadPicUrl() {
                    return "http://news.example/app/blUpload.do?tstag=t" ;
                }
            }.execute(f.getAbsolutePath());
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, nothing is uploaded and no row is added; only the
            // stack trace is printed.
            e.printStackTrace();
        }
    }

    /*
     * 启动一个意图,并等待其返回结果
     */
    private void startLaunch(Intent intent, int code){
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, code);
    }

    public static class ChoosePictureWayDialog extends SherlockDialogFragment {
        /**
         * A public no-argument constructor lets the framework recreate the dialog. The fragment id
         * is then restored from the saved arguments.
         */
        public ChoosePictureWayDialog() {
        }

        ChoosePictureWayDialog(BaoliaoFragment baoliao) {
            Bundle b = new Bundle();
            b.putInt(EXTRA_BAOLIAO, baoliao.getId());
            setArguments(b);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.choose_upload_picture_way);
            builder.setCancelable(true);

            // The item order of the choose_picture_way array must match the switch cases: 0 is
            // camera, 1 is DCIM, 2 is all pictures.
            builder.setAdapter(bulidAdapter(), buildListener());
            return builder.create();
        }

        private ArrayAdapter<String> bulidAdapter(){
            return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                    android.R.id.text1,
                    getResources().getStringArray(R.array.choose_picture_way));
        }

        /*
         * 返回对话框中选项被点击的监听器
         */
        private DialogInterface.OnClickListener buildListener(){
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The fragment is looked up at click time, so the lookup gets whichever
                    // BaoliaoFragment is currently in the container.
                    BaoliaoFragment baoliao = (BaoliaoFragment) getFragmentManager()
                            .findFragmentById(getArguments().getInt(EXTRA_BAOLIAO));
                    L.i(TAG, "which->" + which);
                    switch (which) {
                        case 0:
                            L.i(TAG, "拍照");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            baoliao.startLaunch(intent, CAMERA_REQUEST_CODE);
                            break;
                        case 1:
                            L.i(TAG, "相册");
                            String ex = Environment.getExternalStorageDirectory().getAbsolutePath();
                            // Limits the picker to media whose path begins with the external
                            // storage root followed by /DCIM/.
                            String whereSQL = "_data like '" + ex + "/DCIM/%'" ;
                            Intent dcimIntent = new Intent(getActivity(), UploadPictureActivity.class) ;
                            dcimIntent.putExtra("whereSQL", whereSQL) ;
                            dcimIntent.putExtra("uploadUrl", "http://news.example/app/blUpload.do?tstag=t");
                            baoliao.startLaunch(dcimIntent, UPLOAD_REQUEST_CODE);
                            break;
                        case 2:
                            L.i(TAG, "全部图片");
                            Intent allPicturesIntent = new Intent(getActivity(), UploadPictureActivity.class) ;
                            // An empty filter is passed instead of the DCIM condition.
                            allPicturesIntent.putExtra("whereSQL", "");
                            allPicturesIntent.putExtra("uploadUrl", "http://news.example/app/blUpload.do?tstag=t");
                            baoliao.startLaunch(allPicturesIntent, UPLOAD_REQUEST_CODE);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Its arguments are the camera result extras and EXTRA_BAOLIAO. Only the positive button
     * triggers the upload; dismissing the dialog does nothing.
     */
    public static class ConfirmDialogFragment extends SherlockDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.if_upload);
            // Only the positive button has a listener. It passes the whole argument bundle to
            // uploadPicFromCamera, which reads the bitmap from it.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((BaoliaoFragment) getFragmentManager().findFragmentById(getArguments()
                            .getInt(EXTRA_BAOLIAO))).uploadPicFromCamera(getArguments());
                }
            });
            return builder.create();
        }
    }
    /**
     * 将客户填写的报料数据提交到服务器
     */
    protected class SubmitBaoliaoTask extends AsyncTaskEx<Void, Void, String> {
        /**
         * Runs before doInBackground and shows the progress bar for the length of the request.
         */
        @Override
        protected void onPreExecute() {
            pb_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> param = new HashMap<String, String>();
            JSONArray files = new JSONArray();
            // 将上传图片的路径存到JSON数组中
            if (hasUploadPicUrl != null && hasUploadPicUrl.length != 0) {
                // Goes through every index, but only adds an entry when a caption view with that
                // id still exists. For example, with URLs a, b and c where b's row was deleted,
                // files holds only a and c with their captions.
                for (int i = 0; i < hasUploadPicUrl.length; i++) {
                    try {
                        final EditText introEt = (EditText) layout_baoliao_thumbnail.findViewById(i);
                        if (introEt != null) {
                            final JSONObject jsonO = new JSONObject();
                            jsonO.put("url", hasUploadPicUrl[i]);
                            jsonO.put("intro", introEt.getText().toString());
                            files.put(jsonO);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The payload has the shape {name, title, content, files}, where files is a list of
            // {url, intro} objects.
            JSONObject jo = new JSONObject();
            try {
                jo.put("name", et_baoliao_name.getText().toString());
                jo.put("title", et_baoliao_title.getText().toString());
                jo.put("content", et_baoliao_content.getText().toString());
                jo.put("files", files);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            L.i(TAG, "报料的JSON数据-->" + jo.toString());

            // The whole JSON string is posted as the single form field "baoliao".
            param.put("baoliao", jo.toString());

            // Stays null if the post throws, and onPostExecute treats null as a network failure.
            String respStr = null;
            try {
                L.i(TAG, "正在提交报料...");
                respStr = HttpFetcher.executePost("http://news.example/app/bl.do?tstag=t", param);
                L.i(TAG, "提交爆料后返回的数据-->" + respStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respStr;
        }

        @Override
        protected void onPostExecute(String result) {
            pb_loading.setVisibility(View.INVISIBLE);
            JSONObject jo;
            try {
                if (result == null) {
                    ToastUtil.showLongTimeMsg("对不起,由于网络原因,报料提交失败.");
                } else {
                    jo = new JSONObject(result);
                    // The activity is closed only when the server's flag is true, while the
                    // server's msg is shown in both cases.
                    if (jo.getBoolean("flag")) {
                        getActivity().finish();
                    }
                    ToastUtil.showShortTimeMsg(jo.getString("msg"));
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON, or lacks flag or msg, only prints a stack trace,
                // and the user sees no message.
                e.printStackTrace();
            }
        }
    }
}
