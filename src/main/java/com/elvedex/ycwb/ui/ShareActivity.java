/*
 * Lets the user edit prefilled text and post it through TAPI, using the OAuthV2 credentials
 * carried in the launch intent. Each tap on Send starts a background task. The task calls addPic
 * when mPicPath is non-empty and add otherwise, then reads the JSON reply. A reply with ret 0
 * shows a success toast and closes the screen; any other reply shows its msg field when present.
 */
package com.elvedex.ycwb.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.qqweibo.OAuthV2;
import com.elvedex.ycwb.qqweibo.TAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdit;
    private TextView mTextNum;
    private Button mSend;
    private FrameLayout mPiclayout;
    /**
     * An empty path selects the text-only add call in shareWeiboAsy.
     */
    private String mPicPath = "";
    private String mContent = "";
    private OAuthV2 oAuthV2;

    public static final int WEIBO_MAX_LENGTH = 140;

    public static void launch(Context context, OAuthV2 authV, String content) {
        Intent intent = new Intent(context, ShareActivity.class);
        // The OAuthV2 travels as a serializable extra and is read back in onCreate.
        intent.putExtra("oauth", authV); // passed the serializable oAuth.
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content_share);
        oAuthV2 = (OAuthV2) getIntent().getSerializableExtra("oauth");
        mEdit = (EditText) findViewById(R.id.text_share_id);
        // The caller's content is only the starting text. What is posted is whatever the edit box
        // holds when the task runs.
        mEdit.setText(getIntent().getStringExtra("content"));
        mSend = (Button) findViewById(R.id.btn_share_id);
        mSend.setOnClickListener(this);
    }

    class shareWeiboAsy extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String rlt = null;
            // Snapshot of the edited text, used by both branches.
            mContent = mEdit.getText().toString();
            if (!TextUtils.isEmpty(mPicPath)) {
                TAPI tAPI = new TAPI("2.a");
                try {

                    // The bundled image is copied to this directory on the first run only. Later
                    // runs find the file and reuse it.
                    File sdFile = new File("/sdcard/qweibosdk2");
                    if (!sdFile.exists()) {
                        sdFile.mkdirs();
                    }
                    File picFile = new File("/sdcard/qweibosdk2/logo_QWeibo.jpg");
                    if (!picFile.exists()) {
                        picFile.createNewFile();
                        InputStream in = ShareActivity.class.getResourceAsStream(
                                "/res/drawable-hdpi/logo_qweibo.jpg");

                        FileOutputStream fos = new FileOutputStream(picFile);
                        byte[] tmpByte = new byte[1024];
                        // Copies the stream in 1024-byte chunks until read returns -1 at end of
                        // stream.
                        while (true) {
                            int len = in.read(tmpByte);
                            if (len == -1) {
                                break;
                            }
                            fos.write(tmpByte, 0, len);
                        }
                        in.close();
                        fos.close();
                    }

                    // The upload sends the copied file at this fixed path. mPicPath only decides
                    // that this branch runs.
                    String picPath = "/sdcard/qweibosdk2/logo_QWeibo.jpg";

                    rlt = tAPI.addPic(
                            oAuthV2,
                            "json",
                            mContent,
                            "127.0.0.1",
                            picPath);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                tAPI.shutdownConnection();
            } else {
                TAPI tAPI = new TAPI("2.a");
                try {

                    rlt = tAPI.add(
                            oAuthV2,
                            "json",
                            mContent,
                            "127.0.0.1");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return rlt;
        }

        @Override
        protected void onPostExecute(String feedBackRlt) {
            super.onPostExecute(feedBackRlt);
            try {
                L.i("ShareActivity", feedBackRlt);
                // With a null reply there is no toast and no finish.
                if (feedBackRlt != null) {
                    JSONObject json = new JSONObject(feedBackRlt);
                    // A missing or null "ret" counts as failure and falls through to the msg
                    // toast.
                    if (!json.isNull("ret") && json.getInt("ret") == 0) {
                        Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        if (!json.isNull("msg")) {
                            Toast.makeText(ShareActivity.this,
                                    json.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click starts a new task, so repeated taps send repeated posts.
        new shareWeiboAsy().execute();
    }

}
