/*
 * Posts a comment form in the background and reports the outcome with toasts. Callers build the
 * form map with the nested Builder, which also records the content and mood in static fields
 * shared by every instance. The task then runs with the request URL as its first argument. On a
 * response whose flag is true, the task shows the server message, tells the listener and clears
 * the static state. A listener must be set before such a response arrives, since it is called
 * without a null check.
 */
package com.elvedex.ycwb.task;

import android.text.TextUtils;
import android.webkit.WebView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.NewsContent;
import com.elvedex.ycwb.io.model.n.CommentInfo;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论提交异步对象
 * 
 */
public class CommentSubmitAsyncTask extends AsyncTaskEx<String, Void, JSONObject> {
    private static final String TAG = "CommentSubmitAsyncTaskEx";
    private WebView mWebView;
    /**
     * This field is static, so the mood last set by any Builder is seen by every task until clear
     * runs.
     */
    private static int dismood;
    private static String disContent;
    private CommentInfo mCommentInfo;
    private Map<String, String> params;
    private OnSubmitListener onSubmitListener;

    public CommentSubmitAsyncTask(WebView webView,CommentInfo commentInfo, Map<String, String> params) {
        this.mWebView = webView;
    	this.mCommentInfo = commentInfo;
        this.params = params;
    }

    @Override
    protected JSONObject doInBackground(String... requestUrl) {
        // Only the first URL is used. The posted fields come from the map given to the
        // constructor.
        String result = HttpFetcher.executePost(requestUrl[0], params);
        JSONObject jo = null;
        // An empty or null response leaves the result null, which onPostExecute reports as a
        // network failure.
        if (TextUtils.isEmpty(result)) {
            jo = null;
        } else {
            try {
                // Text that cannot be parsed is logged and also gives a null result.
                jo = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (result == null) {
            ToastUtil.showShortTimeMsg("由于网络原因,评论失败.");
        } else {
            try {
                // A false flag does nothing further: no toast, no listener call, and the static
                // state stays. A missing flag throws and is only logged.
                if (result.getBoolean("flag")) {
                    ToastUtil.showShortTimeMsg(result.getString("msg"));
                    onSubmitListener.submitSuccess(mWebView, mCommentInfo, true);
                    clear();//清空任务状态
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ToastUtil.showShortTimeMsg("请稍等...正在提交评论...");
    }

    /**
     * 清空任务状态
     */
    private void clear() {
        dismood = 0;
        disContent = null;
    }

    /**
     * 评论提交成功后回调
     */
    public interface OnSubmitListener {
        void submitSuccess(WebView webView,CommentInfo commentInfo, boolean isSuccess);
    }

    /**
     * 设置评论结果监听器
     *
     * @param onSubmitListener
     */
    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    /**
     * Increments the counter that matches mood ids 1 to 6; for example, id 3 adds one to mood3.
     * Any other id leaves the mood unchanged.
     */
    private void addMoodId(NewsContent.DiscussMood.Mood mood, int id) {
        switch (id) {
            case 1:
                mood.mood1++;
                break;
            case 2:
                mood.mood2++;
                break;
            case 3:
                mood.mood3++;
                break;
            case 4:
                mood.mood4++;
                break;
            case 5:
                mood.mood5++;
                break;
            case 6:
                mood.mood6++;
                break;
        }
    }

    /**
     * 提交参数Builder
     */
    public static class Builder {
        JSONObject json;

        public Builder() {
            json = new JSONObject();
        }

        public Builder setContent(String content) throws JSONException {
            // The raw text is kept in the shared static field before line breaks are replaced.
            disContent = content;
            // Both \n and \r become <br>, so a \r\n line end turns into two <br> tags.
            json.put("content", content.replaceAll("\n", "<br>").replaceAll("\r", "<br>"));
            return this;
        }

        public Builder setChannelid(int channelid) throws JSONException {
            json.put("channelid", channelid);
            return this;
        }

        public Builder setContentid(int contentid) throws JSONException {
            json.put("contentid", contentid);
            return this;
        }

        public Builder setDistype() throws JSONException {
            // The type is always hotpic; the method takes no argument.
            json.put("distype", "hotpic");
            return this;
        }

        public Builder setdismood(int mood) throws JSONException {
            dismood = mood;
            json.put("dismood", mood);
            return this;
        }

        /**
         * Puts the whole JSON object as one string under the single key comment, e.g.
         * {comment={"content":"hi","dismood":2}}. This map is what the constructor later posts.
         */
        public Map<String, String> execute() {
            L.i(TAG, "comment-JSON:" + json.toString());
            Map<String, String> params = new HashMap<String, String>();
            params.put("comment", json.toString());
            return params;
        }

    }
}
