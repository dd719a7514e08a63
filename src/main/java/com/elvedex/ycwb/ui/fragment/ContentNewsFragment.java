/*
 * Shows the articles of one news channel as swipeable pages, each page a WebView that shows an
 * article body fetched as JSON and cached to a file, followed by the article's comments, which are
 * pushed into the page through JavaScript calls. onCreateView finds the views, and
 * onActivityCreated then reads the arguments (article list, start position, title, load-more
 * cursor) and attaches the pager adapter and listeners. Selecting a page sets mCurrentPosition,
 * which the refresh, collect, share, comment, mood and font actions all read. Reaching the last
 * page fetches more articles, appends them to the shared list and reports them back through the
 * activity result. A nested dialog fragment lists share targets or text sizes and passes the
 * chosen row to mDialogListener of the fragment that opened it.
 */
package com.elvedex.ycwb.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.baidu.mobstat.StatService;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericPagerAdapter;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.impl.QQWeiboStrategy;
import com.elvedex.ycwb.impl.SinaWeiboStrategy;
import com.elvedex.ycwb.impl.WeiboStrategy;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.io.model.NewsContent;
import com.elvedex.ycwb.io.model.PrettyImage;
import com.elvedex.ycwb.io.model.PrettyImage.Image;
import com.elvedex.ycwb.io.model.n.CommentInfo;
import com.elvedex.ycwb.io.model.n.CommentInfo.Comment;
import com.elvedex.ycwb.io.model.n.MoreNewsInfo;
import com.elvedex.ycwb.io.model.n.NewsBody;
import com.elvedex.ycwb.io.model.n.NewsInfo;
import com.elvedex.ycwb.task.CommentSubmitAsyncTask;
import com.elvedex.ycwb.task.CommentSubmitAsyncTask.OnSubmitListener;
import com.elvedex.ycwb.ui.HomePageActivity;
import com.elvedex.ycwb.ui.ImagesBrowserActivity;
import com.elvedex.ycwb.ui.menu.CopyCommand;
import com.elvedex.ycwb.ui.widget.CustomViewPager;
import com.elvedex.ycwb.utils.FileCache;
import com.elvedex.ycwb.utils.TimeUtil;
import com.elvedex.ycwb.utils.ToastUtil;
import com.elvedex.ycwb.utils.UrlManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 主界面某个频道模块的新闻内容
 *
 */
public class ContentNewsFragment extends BaseSecondContentSherlockFragment
                                implements IRefreshAbility,OnSubmitListener,OnClickListener{

    protected static final String TAG="ContentNewsFragment"; //$NON-NLS-1$   
    
    private static final long serialVersionUID = 7720953506790735283L;

    /**
     * 返回的当前新闻位置
     */
    public static final String EXTRA_POSITION="position";
    
    /**
     * 新闻模块标题
     */
    public static final String EXTRA_TITLE="extra_title";
    
    /**
     * 返回的更多新闻信息
     */
    public static final String EXTRA_MORE="more";
    
    public static final String EXTRA_PROS="pros";
    
    /**
     * 已加载的更多的新闻
     */
    public static final String EXTRA_LOADED_MORE_PROS="loaded_more_pros";
    
    /**
     * 存储字体大小的键名
     */
    private static final String SETTINGS_FONT_ZOOM="font_zoom";
    
    /**
     * FONT_SIZE_MIDDLE is the same value as FONT_SIZE_DEFAULT (NORMAL), so the middle dialog row
     * and every fallback in changeFontSize and getFontZoom end on NORMAL.
     */
    public static final WebSettings.TextSize FONT_SIZE_DEFAULT=WebSettings.TextSize.NORMAL;
    public static final WebSettings.TextSize FONT_SIZE_LARGE=WebSettings.TextSize.LARGER;
    public static final WebSettings.TextSize FONT_SIZE_MIDDLE=FONT_SIZE_DEFAULT;
    public static final WebSettings.TextSize FONT_SIZE_SMALL=WebSettings.TextSize.SMALLER;
    
    
    //绑定的新闻内容列表
    private List<NewsInfo> mNewsInfoList;
    
    
    /**
     * Load-more cursor: its flag says whether more articles exist and its url is the request
     * address. Each successful LoadMoreTask replaces it, and setResult hands it back to the
     * activity.
     */
    private MoreNewsInfo.More mListMore;
    
    
    /**
     * Holds only the articles appended by LoadMoreTask, kept apart from mNewsInfoList so the
     * activity result carries just the newly fetched items.
     */
    private List<NewsInfo> mLoadedMoreListPros=new ArrayList<NewsInfo>();
    
    /**
     * Index into mNewsInfoList of the page on screen. Set from the arguments in initData and by
     * onPageSelected; every getCur* helper and most click actions read it.
     */
    private int mCurrentPosition=0;
    
    private String mTitleStr="";
    
    /**
     * Kept from onCreateView; the nested DialogFragment also inflates its layouts and takes its
     * Context through this field of its target fragment.
     */
    private LayoutInflater mLayoutInflater=null;
    
    private CustomViewPager mViewPager=null;
    
    private LinearLayout mContainerView=null;
    
    //重用控件
    //返回键
    private ImageButton mBackImgBtn=null;
    private LinearLayout mBackView=null;
    
    private TextView mTitleTextView=null;
    
    //刷新按钮
    private ImageButton mRefreshImgBtn=null;
    private LinearLayout mRefreshView=null;
    
    /**
     * The bottom-bar buttons for comment list, collect, share, text size and copy; all of them
     * route to onClick through this fragment.
     */
    private LinearLayout mComment=null;
    
    private LinearLayout mCollect=null;
    
    private LinearLayout mShare=null;
    
    private LinearLayout mFont=null;
    
    private LinearLayout mMore=null;
    
    /**
     * Text size given to every page's WebView: read from preferences in initData, changed by
     * changeFontSize, applied when a page is built and again when it is selected.
     */
    private WebSettings.TextSize mFontZoom=FONT_SIZE_DEFAULT;
    
    /**
     * Set only by the share click so that its fall-through into the font case opens the share
     * dialog instead; that case clears it at once.
     */
    private boolean sharePending=false;
    
    private TopNewsAdapter mPagerAdapter=null;
    
    /**
     * Page layouts keyed by pager position, at most 10 entries. getCurWebView, getCurLoadView and
     * getCurProgressBar read from it, so they return null for a page that was never built or was
     * evicted; an evicted page is inflated and loaded again when the pager asks for it.
     */
    private LruCache<Integer,View> mCacheView=null;
    
    /**
     * Comment lists keyed by the comment-list request URL, filled by LoadContentDiscuss and read
     * back by getCurNewsContent with the same key.
     */
    private LruCache<String,CommentInfo> discussCache=new LruCache<String,CommentInfo>(10);
    /**
     * Parameters of a comment awaiting the server reply, keyed by article URL: submitDisscuss
     * writes an entry and submitSuccess removes it to rebuild the comment for display.
     */
    private LruCache<String,Map> mCommentCache=new LruCache<String,Map>(10);
    
    /**
     * Parsed article bodies keyed by article URL, filled by LoadNewsContentTask; getCurNewsBody
     * reads it for the comment screen.
     */
    private LruCache<String,NewsBody> mCacheNews=new LruCache<String,NewsBody>(10);
    
    /**
     * Only inflates the layout and looks up the views here; initData and setListener run later
     * from onActivityCreated and need every field buildViews sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
        this.mLayoutInflater=inflater;
        mContainerView=(LinearLayout)mLayoutInflater.inflate(R.layout.layout_content_news3, null);
        buildViews();
        return mContainerView;
    }
    
    /*
     * 初始化必须数据
     */
    private void initData(){
    	// Must run after buildViews because it writes mTitleTextView, and before setListener,
    	// which uses mPagerAdapter. The arguments must hold extra_data (the article list),
    	// EXTRA_MORE, extra_position and extra_title; a missing bundle ends in a
    	// NullPointerException.
    	L.d(TAG,"initData");
        // Each call starts an empty page cache, so pages built before it are not reused.
        mCacheView=new LruCache<Integer,View>(10);
        //初始化新闻数据
        Bundle mBundle=getArguments();
        mNewsInfoList=(List<NewsInfo>) mBundle.get("extra_data");
        mListMore=(MoreNewsInfo.More)getArguments().getSerializable(EXTRA_MORE);
        mCurrentPosition=mBundle.getInt("extra_position");
        mTitleStr=mBundle.getString("extra_title");
        mTitleTextView.setText(mTitleStr);
        // The adapter is given the very list object held in mNewsInfoList, so articles that
        // LoadMoreTask appends to mNewsInfoList appear as new pages after notifyDataSetChanged.
        mPagerAdapter=new TopNewsAdapter(mNewsInfoList);
        mFontZoom=getFontZoom();
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come before setListener: the latter installs mPagerAdapter and fires
        // onPageSelected, both built from the data read here.
        initData();
        setListener();
    }
    
    private void buildViews(){
        mViewPager=new CustomViewPager(getActivity());
        mViewPager.setBackgroundColor(Color.WHITE);
        mBackImgBtn=(ImageButton)mContainerView.findViewById(R.id.imgbtn_back_id);
        mBackView=(LinearLayout)mContainerView.findViewById(R.id.btn_back_id);
        mTitleTextView=(TextView)mContainerView.findViewById(R.id.text_title_id);
        mRefreshImgBtn=(ImageButton)mContainerView.findViewById(R.id.imgbtn_refresh_id);
        mRefreshView=(LinearLayout)mContainerView.findViewById(R.id.btn_refresh_id);
        mViewPager=(CustomViewPager)mContainerView.findViewById(R.id.viewpager_newscontent_id);
        mComment=(LinearLayout)mContainerView.findViewById(R.id.btn_comment_id);
        mCollect=(LinearLayout)mContainerView.findViewById(R.id.btn_collect_id);
        mShare=(LinearLayout)mContainerView.findViewById(R.id.btn_share_id);
        mFont=(LinearLayout)mContainerView.findViewById(R.id.btn_font_id);
        mMore=(LinearLayout)mContainerView.findViewById(R.id.btn_more_id);
        // 提交评论按钮带着输入框和评论布局
        View mSubmitView=mContainerView.findViewById(R.id.btn_newscontent_comment_id);
        // Stores the comment input and the comment layout on the submit button under their own
        // view ids, so onClick gets both from the clicked view without extra fields.
        mSubmitView.setTag(R.id.btn_newscontent_comment_id,mContainerView.findViewById(R.id.edit_newscomment_id));
        mSubmitView.setTag(R.id.layout_newscomment_id,mContainerView.findViewById(R.id.layout_newscomment_id));
        mSubmitView.setOnClickListener(this);

    }
    
    private void setListener(){
        mBackImgBtn.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mRefreshImgBtn.setOnClickListener(this);
        mRefreshView.setOnClickListener(this);
        mPagerAdapter.setList(mNewsInfoList);
        mViewPager.setAdapter(mPagerAdapter);
        // setCurrentItem runs before the page listener is attached, so it fires no onPageSelected;
        // the call below does that by hand, which sets mCurrentPosition, writes the activity
        // result and applies the text size.
        mViewPager.setCurrentItem(mCurrentPosition);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mOnPageChangeListener.onPageSelected(mCurrentPosition);//主动加载当前新闻
        mComment.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mFont.setOnClickListener(this);
        mMore.setOnClickListener(this);
    }
    
    /**
     * 点击后
     */
    @Override
    public void onClick(View v) { 
        // Back and refresh each list both the image button id and its surrounding layout id, so a
        // tap on either runs the same branch.
        switch (v.getId()) {
        case R.id.imgbtn_back_id:
        case R.id.btn_back_id:  //返回键
        	L.d(TAG,"返回");
            getFragmentManager().popBackStack();
            break;
        case R.id.imgbtn_refresh_id:
        case R.id.btn_refresh_id:  //刷新
        	L.d(TAG,"刷新");
            // Starts a fresh LoadNewsContentTask for the current page using that page's cached
            // WebView and loading view.
            loadNews(getCurWebView(),getCurLoadView(),mCurrentPosition);
            break;
        case R.id.btn_comment_id:	//评论
            {
            Bundle mBundle=new Bundle();
            // getCurNewsBody is null while the current article body has not been fetched, so the
            // comment screen can receive a null extra.
            mBundle.putSerializable("extra_data", getCurNewsBody());
            mFragmentActionListener.clickAction(ACTION_FRAGMENT_CONTENT_NEWSCONTENT_COMMENT, mBundle);
            }
            break;
        case R.id.btn_collect_id: //收藏
            L.d(TAG,"收藏");
            collect(mCurrentPosition);
            break;
        case R.id.btn_share_id:	//新闻分享
        	L.d(TAG,"分享");
        	// There is no break here on purpose: control falls into the font case, which picks the
        	// share dialog type because the flag is set, then clears the flag.
        	sharePending=true;
        case R.id.btn_font_id: //更改字体
            {
            int type=!sharePending?DialogFragment.DIALOG_CREATE_TYPE_FONT:DialogFragment.DIALOG_CREATE_TYPE_WEIBO;
                if(sharePending)
                    sharePending=false;
                else 
                    L.d(TAG,"更改字体大小");
                // 对话框的选择交给本界面的 mDialogListener(旋转或恢复后也由目标 fragment 找回)
                DialogFragment dialog=new DialogFragment();
                dialog.setTargetFragment(this, 0);
                Bundle mBundle=new Bundle();
                mBundle.putInt(DialogFragment.DIALOG_CREATE_TYPE, type);
                dialog.setArguments(mBundle);
                // The tag passed to show is the text-size title string for both dialog types; the
                // dialog chooses its own title from the type.
                dialog.show(getFragmentManager(), getString(R.string.text_dialog_title_fontsize));
            }
            break;
        case R.id.btn_more_id: //更多操作
        	L.d(TAG,"自由复制");
            WebView mWebView=getCurWebView();
            if(mWebView==null){
            	L.w(TAG,"mWebView is null.Abort current task:free copy.");
                return;
            }
            // On API 14 and later the user is told to long-press and a long click is performed on
            // the WebView; on older versions CopyCommand is run with the pager and the WebView.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){//version>=4.0
                ToastUtil.showLongTimeMsg("请长按新闻");
                mWebView.performLongClick();
            }else{
                new CopyCommand(getActivity(), mViewPager, mWebView).execute();
            }
            break;
        case R.id.btn_newscontent_comment_id: //提交评论
        	L.d(TAG,"提交评论");
            // These tags were set in buildViews; if either is missing the click is only logged.
            EditText mCommentText=(EditText)v.getTag(R.id.btn_newscontent_comment_id);
            RelativeLayout relayout=(RelativeLayout)v.getTag(R.id.layout_newscomment_id);
            if(mCommentText==null||relayout==null) {
            	L.e(TAG,"无法获得EditView或RelativeLayout控件");
            	break;
            }
            String mCommentstr=mCommentText.getText().toString();
            // Empty text or text over 100 characters only shows a toast and toggles the comment
            // layout; nothing is sent. For example 100 characters pass and 101 are refused.
            if(TextUtils.isEmpty(mCommentstr)){
                ToastUtil.showLongTimeMsg("评论内容无法为空");
                showCommentLayout(relayout);
                return;
            }
            if(mCommentstr.length()>100){
                ToastUtil.showLongTimeMsg("评论太长");
                showCommentLayout(relayout);
                return;
            }
            // The input is cleared and the layout toggled before the network submit starts; the
            // text itself travels on in mCommentstr.
            mCommentText.setText(null);
            showCommentLayout(relayout);
            submitDisscuss(mCommentstr);
            break;
        }
    }
    
    /**
     * 字体、分享对话框的选择
     */
    private DialogListener mDialogListener=new DialogListener() {
        // postion is the row picked in the dialog and tag is the dialog type from
        // DIALOG_CREATE_TYPE; any other tag is ignored.
        @Override
        public void doAction(int postion,int tag) {
        	L.d(TAG,"doAction :"+postion+" tag :"+tag);
            switch (tag) {
            case DialogFragment.DIALOG_CREATE_TYPE_FONT:
                changeFontSize(postion);
                break;
            case DialogFragment.DIALOG_CREATE_TYPE_WEIBO:
            	shareNews(postion);
                break;
            }
        }

    };

    /**
     * 更改字体大小
     */
    private void changeFontSize(int which){
    	// Rows map 0 to LARGER, 1 to NORMAL and 2 to SMALLER; any other row gives NORMAL. Only the
    	// current WebView changes now, other pages pick up mFontZoom when built or selected. The
    	// enum ordinal is saved, e.g. row 0 stores 3, which getFontZoom turns back into LARGER.
    	L.d(TAG,"changeFontSize");
        WebView mWebView=getCurWebView();
        WebSettings wst=mWebView.getSettings();
        WebSettings.TextSize fontZoom=FONT_SIZE_DEFAULT;
        switch (which) {
        case 0:
            fontZoom=FONT_SIZE_LARGE;
            break;
        case 1:
            fontZoom=FONT_SIZE_MIDDLE;
            break;
        case 2:
            fontZoom=FONT_SIZE_SMALL;
            break;
        }
        mFontZoom=fontZoom;
        wst.setTextSize(fontZoom);
        SharedPreferences mSharedPreferences=MaxTApplication.getInstance().getSettingSharedPreferences();
        mSharedPreferences.edit().putInt(SETTINGS_FONT_ZOOM, fontZoom.ordinal()).commit();
         
    }
    
    /**
     * 读取SharePreference内的字体大小
     * @return
     */
    private WebSettings.TextSize getFontZoom(){
        // Turns the saved ordinal back into a size in the enum's declared order, SMALLEST 0
        // through LARGEST 4. A missing key defaults to NORMAL's ordinal, and any value outside 0
        // to 4 also gives NORMAL.
        SharedPreferences mSharedPreferences=MaxTApplication.getInstance().getSettingSharedPreferences();
        int size=mSharedPreferences.getInt(SETTINGS_FONT_ZOOM, FONT_SIZE_MIDDLE.ordinal());
        WebSettings.TextSize zoom;
        switch (size) {
        case 0:
            zoom=WebSettings.TextSize.SMALLEST;
            break;
        case 1:
            zoom=WebSettings.TextSize.SMALLER;
            break;
        case 2:
            zoom=WebSettings.TextSize.NORMAL;
            break;
        case 3:
            zoom=WebSettings.TextSize.LARGER;
            break;
        case 4:
            zoom=WebSettings.TextSize.LARGEST;
            break;
        default:
            zoom=WebSettings.TextSize.NORMAL;
        }
        return zoom;
    }
    
    /**
     * 新闻分享
     */
    private void shareNews(int postion){
    	// Row 0 becomes share type 1 and row 1 type 0; row 2 sends by SMS straight away and
    	// returns without calling the action listener, and other rows are ignored. Type and text
    	// are handed to the activity with ACTION_FRAGMENT_CONTENT_NEWSCONTENT_SHARE.
    	L.d(TAG,"shareNews");
        int shareType;
        switch (postion) {
		case 0:
			shareType=1;
			break;
		case 1:
			shareType=0;
			break;
		case 2:
			L.d(TAG,"通过短信分享");
			sendSMSMessage();	//短信分享
			return;
		default:
			L.w(TAG,"Not support this type of share!");
			return;
		}
        String mShareStr=makeSharedStr(shareType);
        Bundle mBundle=new Bundle();
        mBundle.putString("extra_data", mShareStr);
        mBundle.putInt("extra_tag", shareType);
        mFragmentActionListener.clickAction(ACTION_FRAGMENT_CONTENT_NEWSCONTENT_SHARE, mBundle);
    }
    
    /**
     * 
     * 构建分享的内容
     */
    private String makeSharedStr(int type){
        // Uses the article at mCurrentPosition. Type 1 and type 0 each pick their own suffix
        // string and anything else, such as the 2 passed for SMS, picks the generic one; the
        // result is title, a space, the built URL and the suffix joined with no separator.
        NewsInfo mNewsInfo=mNewsInfoList.get(mCurrentPosition);
        String titleStr=mNewsInfo.title;
        String urlStr=mNewsInfo.url;
        String shareStr;
        switch (type) {
        case 1:
            shareStr=getResources().getString(R.string.text_share_from_sina);
            break;
        case 0:
            shareStr=getResources().getString(R.string.text_share_from_tencent);
            break;
        default:
            shareStr=getResources().getString(R.string.text_share_from);
            break;
        }
        return titleStr+" "+UrlManager.buildUrl(urlStr)+shareStr;
    }
    
    /**
     * 短信分享
     */
    private void sendSMSMessage() {
        // A bare smsto: URI leaves the recipient empty; the article text goes into the sms_body
        // extra.
        Uri smsToUri = Uri.parse("smsto:");  //联系人地址
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
        mIntent.putExtra("sms_body", makeSharedStr(2));// 短信内容

        startActivity(mIntent);
    }
    
    /**
     * 展示发表评论内容
     */
    private void showCommentLayout(View v){
        // Toggles only between VISIBLE and INVISIBLE; a view in any state other than VISIBLE, GONE
        // included, becomes VISIBLE.
        if(v.getVisibility()==View.VISIBLE)
            v.setVisibility(View.INVISIBLE);
        else
            v.setVisibility(View.VISIBLE);
    }
    
    /**
     * 收藏
     */
    private void collect(int i){
		// Turns the article at index i into a Collect with the kind "news" and inserts it through
		// the CollectDBHelper instance for this activity; a null list entry returns without
		// writing.
		L.e(TAG,"收藏");
        NewsInfo mNewsInfo=mNewsInfoList.get(i);
        if(mNewsInfo==null){
        	L.w(TAG,"Pros is null. return");
            return;
        }
        Collect mCollect=mNewsInfo.transform("news");
        L.d(TAG,mCollect);
        CollectDBHelper dbHelper=CollectDBHelper.instance(getActivity());
        dbHelper.insertCollect(mCollect);
        L.d(TAG,"收藏成功");
    }
    
    /**
     * 获取channelId和contentId，作为获取评论的url地址
     * @param url
     * @return
     */
    public Integer[] getChannelIdAndContentId(String url){
        // Example: "x?channelid=5&contentid=42" yields the parameter string
        // "channelid=5&contentid=42" and ids {5, 42}. With no '?', indexOf gives -1 and the whole
        // URL is parsed. Null is returned only when neither key appears; a key that is absent
        // leaves its slot null, and a non-numeric value throws NumberFormatException.
        String paramsStr=url.substring(url.indexOf("?")+1); //获取参数
        Integer[] ids=null;
        if(paramsStr.indexOf("channelid=")==-1&&paramsStr.indexOf("contentid=")==-1){
            return ids;
        }
        ids=new Integer[2];
        String[] param=paramsStr.split("&");
        for(String p:param){
            if(p.indexOf("channelid=")!=-1){
                ids[0]=Integer.parseInt(p.replace("channelid=", "")); 
            }
            if(p.indexOf("contentid=")!=-1){
                ids[1]=Integer.parseInt(p.replace("contentid=", "")); 
            }
        }
        return ids;
    }
    
    /**
     * Same action as the refresh button: reloads the current page's article and comments.
     */
    @Override
    public void refresh() {
    	L.i(TAG,"refresh");
        loadNews(getCurWebView(),getCurLoadView(),mCurrentPosition);
    }
    
    private void setResult(){ 
        // Called on every page change and after each load-more, so the activity result always
        // carries the latest position, cursor and appended articles.
        Intent data=new Intent();
        data.putExtra(EXTRA_POSITION, mCurrentPosition);
        data.putExtra(EXTRA_MORE, mListMore);
        data.putExtra(EXTRA_LOADED_MORE_PROS, (Serializable)mLoadedMoreListPros);
        getActivity().setResult(Activity.RESULT_OK, data);
    }
    
    /*
     * 构建评论的URL
     */
    private String buildDiscussUrl(String url){
        // Returns null when the URL has no content id. The base path is chosen by the suptype of
        // the article at mCurrentPosition, and only the content id is appended, e.g. contentid=42
        // gives the base list address followed by "&contentid=42".
        Integer[] channelIdAndContentId=getChannelIdAndContentId(url);
        String endUrl=null;
        if(channelIdAndContentId==null||channelIdAndContentId[1]==null){
            return endUrl;
        }
        endUrl="http://wap.news.example/portal/news/discuss/list.do?tstag=t";
        if("hotContent".equals(mNewsInfoList.get(mCurrentPosition).suptype)){
            endUrl="http://wap.news.example/portal/picture/discuss/list.do?tstag=t";
        }
        endUrl+="&contentid="+channelIdAndContentId[1];
        return endUrl;
    }
    
    /**
     * Looked up by the current article's URL; null until LoadNewsContentTask has fetched that
     * body.
     */
    public NewsBody getCurNewsBody(){
        return mCacheNews.get(getCurPros().url);
    }
    
    /**
     * Null when the current position's layout is not in mCacheView; callers that use the result
     * directly rely on the page having been built.
     */
    public WebView getCurWebView(){
        View v=mCacheView.get(mCurrentPosition);
        if(v==null)
            return null;
        return (WebView)v.findViewById(R.id.webView_news_id);
    }
    
    public View getCurLoadView(){
        View v=mCacheView.get(mCurrentPosition);
        if(v==null)
            return null;
        return v.findViewById(R.id.loading);
    }
    
    public ProgressBar getCurProgressBar(){
         View v=mCacheView.get(mCurrentPosition);
         if(v==null)
             return null;
         return (ProgressBar)v.findViewById(R.id.pb_loading);
    }
    
    public  NewsInfo getCurPros(){
        return mNewsInfoList.get(mCurrentPosition);
    }
    
    public CommentInfo getCurNewsContent(){
        // The key matches the request URL that LoadContentDiscuss caches under; a page whose url
        // has no content id has none.
        String url=buildDiscussUrl(mNewsInfoList.get(mCurrentPosition).url);
        return url==null?null:discussCache.get(url);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_news_content, menu);
    }
    
    /**
     * 
     * @param isSinglePic 是否只展示最后一条评论
     */
    private void resetWebDis(WebView webView,CommentInfo mCommentInfo,boolean isSinglePic) {
        // Shows nothing when the list is null, the flag is false or the list is empty. In single
        // mode only the last comment is added with addDiscussPre; otherwise every comment is added
        // in list order with addDiscussNext.
        if(mCommentInfo.list==null||!mCommentInfo.flag)
            return;
        if(mCommentInfo.list.size()<=0)
            return;
        if(isSinglePic)
            updateWebViewDisPre(webView,mCommentInfo.list.get(mCommentInfo.list.size()-1));
        else
            updateWebViewDis(webView,mCommentInfo.list);
    }
    
    /**
     * 转义嵌入JavaScript单引号字符串的内容
     */
    private static String escapeJs(String s){
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again:
        // "it's" becomes it\'s. Each percent sign is written as the JavaScript hex escape \x25, so
        // the string holds no literal percent sign.
        if(s==null)
            return null;
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25");
    }
    
    /**
     * 将评论文本转换为HTML，保留换行
     */
    private static String textToHtml(String s){
        if(s==null)
            return null;
        // HTML-encodes first, then turns every \n and \r into <br>, so "a\r\nb" becomes
        // "a<br><br>b" and no raw line break reaches the single-quoted JavaScript literal.
        return TextUtils.htmlEncode(s).replaceAll("\n", "<br>").replaceAll("\r", "<br>");
    }
    
    /*
     * 更新单个评论展示
     */
    public void updateWebViewDisPre(WebView webView,Comment mComment){
        if(mComment!=null){
            // time must be epoch milliseconds as a decimal string, otherwise parseLong throws; the
            // formatted date is inserted without escaping, while text and user name go through
            // textToHtml and escapeJs.
            String time=TimeUtil.longToYMDHMS(Long.parseLong(mComment.time));
            webView.loadUrl("javascript:addDiscussPre('"+escapeJs(textToHtml(mComment.data))+"','"+escapeJs(textToHtml(String.valueOf(mComment.username)))+"','"+time+"')");
        }
    }
    
    /*
     * 更新单个评论展示
     */
    private void updateWebViewDisNext(WebView webView,Comment mComment){
        if(mComment!=null){
            String time=TimeUtil.longToYMDHMS(Long.parseLong(mComment.time));
            webView.loadUrl("javascript:addDiscussNext('"+escapeJs(textToHtml(mComment.data))+"','"+escapeJs(textToHtml(String.valueOf(mComment.username)))+"','"+time+"')");
        }
    }
    
    /*
     * 更新评论的展示，将评论插入到WebView中
     */
    private void updateWebViewDis(WebView webView,List<CommentInfo.Comment> mCommentList) {
        // Each comment is added through addDiscussNext in list order, one loadUrl call per
        // comment.
        for(Comment mComment:mCommentList){
            updateWebViewDisNext(webView,mComment);
        } 
    }
    
    /**
     * 更新新闻的心情信息
     */
    private void updateWebViewMood(WebView webView,NewsContent.DiscussMood discussMood){
        // Issues six setMood calls, for mood1 through mood6, with the matching entry of
        // getMoods(); an array shorter than six throws ArrayIndexOutOfBoundsException.
        for(int i=0;i<6;i++){ 
            webView.loadUrl("javascript:setMood('mood"+(i+1)+"','"+discussMood.getMoods()[i]+"')");
        }
    }
    
    /*
     * 提交心情
     */
    public void submitMood(int dismoodId){
        Integer[] channelIdAndContentId=getChannelIdAndContentId(mNewsInfoList.get(mCurrentPosition).url);
        // 页面地址没有内容id: 无从投票
        if(channelIdAndContentId==null||channelIdAndContentId[1]==null)
            return;
        CommentSubmitAsyncTask.Builder builder=new CommentSubmitAsyncTask.Builder();
        try {
            builder.setContentid(channelIdAndContentId[1]).setdismood(dismoodId);
            if("hotContent".equals(mNewsInfoList.get(mCurrentPosition).suptype)){
                builder.setDistype();
            }
        } catch (JSONException e) {
        	// A JSONException is only printed; the builder's output is still submitted with
        	// whatever fields were set before the failure.
        	e.printStackTrace();
        }
        
        submitAsyncTask(builder.execute(), "http://wap.news.example/portal/indexSetDiscussMood.do?tstag=t");
    }
    
    /*
     * 提交评论
     */
    public void submitDisscuss(String content){
         // userid -1 is sent as a null value for the userid parameter; any other id is sent as its
         // decimal string.
         if(null==content||"".equals(content))
             return;
         Integer[] channelIdAndContentId=getChannelIdAndContentId(mNewsInfoList.get(mCurrentPosition).url);
         // 页面地址没有内容id: 无从评论
         if(channelIdAndContentId==null||channelIdAndContentId[1]==null)
             return;
         int userid=HomePageActivity.userid;
         Map<String,String> params=new HashMap<String,String>();
         params.put("contentid", channelIdAndContentId[1]+"");
         params.put("discuss", content);
         params.put("userid", -1==userid?null:userid+"");
         // Saved before the task starts so submitSuccess can rebuild the comment from the same
         // parameters.
         mCommentCache.put(getCurPros().url, params);
         submitAsyncTask(params, "http://wap.news.example/portal/news/setdiscuss.do?tstag=t");
    }
    
    
    private void submitAsyncTask(Map<String,String> params,String subUrl){
        // The current WebView and cached comment list (null if not yet loaded) go into the task,
        // which passes them back to submitSuccess; this fragment is the listener.
        CommentSubmitAsyncTask submitAsyncTask=new CommentSubmitAsyncTask(getCurWebView(), getCurNewsContent(), params);
        submitAsyncTask.setOnSubmitListener(this);
        submitAsyncTask.execute(subUrl);
    }
    
    /**
     * 最后一个参数，是否只展示最后一条评论
     */
    @Override
    public void submitSuccess(WebView webView,CommentInfo mCommentInfo,boolean singlePic) { 
        L.d(TAG,"submitSuccess");
        // Example: a sent comment "hello" becomes a Comment with that text, the sent content id,
        // the current time in milliseconds and the name "我", is appended to the list and, in
        // single mode, shown alone via addDiscussPre.
        Comment mComment=new Comment();
        // 只有评论留下参数;心情提交成功时只有提示。提交时评论列表还没载入(mCommentInfo 为空)就不在页面上
        // 添加,评论已存到服务器
        Map<String,String> sentParams=mCommentCache.remove(getCurPros().url);
        if(sentParams==null||mCommentInfo==null)
            return;
        mComment.contentid=Integer.parseInt(sentParams.get("contentid"));
        mComment.data=sentParams.get("discuss");
        mComment.time=String.valueOf(System.currentTimeMillis());
        mComment.username="我";
        //将最新的评论放入List集合的末尾
        mCommentInfo.list.add(mComment);
        //更新WebView
        resetWebDis(webView,mCommentInfo,singlePic);
    }
    
    /**
     * Callback that LoadContentDiscuss invokes on the UI thread with a non-null comment list.
     */
    interface OnDiscussListener{
        public void loadSuccess(CommentInfo mCommentInfo);
    }
    
    /**
     * Fetches one article's comment list in the background. The loading view is shown before and
     * hidden after; only a non-null result is cached and handed to the listener.
     */
    class LoadContentDiscuss extends AsyncTaskEx<String,Void,CommentInfo>{

        private View mLoadView;
        
        private OnDiscussListener onDiscussListener;
        
        public LoadContentDiscuss(View loadView) {
            this.mLoadView=loadView;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadView.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected CommentInfo doInBackground(String... params) { 
            // Caches under the request URL, the same key getCurNewsContent rebuilds with
            // buildDiscussUrl.
            CommentInfo mCommentInfo=JsonFetcher.fetcherCommentInfo(params[0]);
            if(mCommentInfo!=null){
                discussCache.put(params[0], mCommentInfo);
            }
            return mCommentInfo;
        }
        
        @Override
        protected void onPostExecute(CommentInfo mCommentInfo) {
            super.onPostExecute(mCommentInfo);
            mLoadView.setVisibility(View.INVISIBLE);
            if(mCommentInfo!=null&&onDiscussListener!=null){
            	L.i(TAG,mCommentInfo);
                onDiscussListener.loadSuccess(mCommentInfo);
            } 
        }

        public void setOnDiscussListener(OnDiscussListener onDiscussListener) {
            this.onDiscussListener = onDiscussListener;
        }

    }
    
    /**
     * 异步加载内容
     */
    public class LoadNewsContentTask extends AsyncTaskEx<Object,Void,File> implements OnDiscussListener{

        private static final String TAG="LoadNewsContentTask"; //$NON-NLS-1$
        
        private FileCache fileCache=null;
        
        private WebView mWebView;
        
        private View mLoadView=null;
        
        private View mLoading=null;
        
        private View mLoadErr=null;
        
        private String adUrl=null;
        
        private String mUrl;
        
        private long mTime;
        
        private boolean isAd=false;
        
        private int position;
        
        /**
         * Loads the article for one pager position into its WebView, then starts the comment
         * fetch. setLoadingPB must be called before execute, because onPreExecute uses the views
         * it finds; loadNews keeps that order.
         */
        public LoadNewsContentTask(WebView mWebView,int position) {
            this.fileCache=new FileCache();
            this.mWebView=mWebView;
            this.position=position;
        }

        @Override
        protected void onPreExecute() {
            mLoadErr.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected File doInBackground(Object... params) {
            // Expects the URL as a String and the time as a Long, in that order, as loadNews
            // passes them; other types throw ClassCastException.
            mUrl=(String)params[0];
            mTime=(Long)params[1];
            // Reads the article at this task's own position, not mCurrentPosition, so the module
            // and type checks match the page being loaded.
            NewsInfo mNewsInfo=mNewsInfoList.get(position);
            NewsBody mNewsBody=JsonFetcher.fetcherNewsContent(mUrl);
            File cacheFile=null;
            // Items with module "9" and type 1 are out links. The body's content data is kept as a
            // URL and nothing is cached, so onPostExecute gets null and loads that URL. If the
            // body fetch fails, adUrl stays null.
            if("9".equals(mNewsInfo.module)&&1==mNewsInfo.type){
            	L.d(TAG,"load ADs from out link.");
                isAd=true;
                if(mNewsBody!=null)
                	adUrl=mNewsBody.content.data;
            } else {
                // The file cache result alone decides success.
                if(mNewsBody!=null)
                    mCacheNews.put(mUrl, mNewsBody);
                // The body is stored in mCacheNews only when the fetch succeeded; cacheNews is
                // still called with whatever came back, and its file decides success.
                cacheFile=fileCache.cacheNews(mUrl,mNewsBody);
            }
           
            return cacheFile;
        }

        @Override
        protected void onPostExecute(File result) {
            mLoading.setVisibility(View.GONE);
            // A null file means an out-link article, which logs a statistics event and loads
            // adUrl, or a failure, which shows the error view; the toast appears only if this page
            // is still the one on screen.
            if(result==null) {
                if(this.isAd){
                    StatService.onEvent(getActivity(), "renbevia_jyw_ad_count", "ad_count");
                    mWebView.loadUrl(adUrl);
                } else {
                    mLoadErr.setVisibility(View.VISIBLE);
                    if(mCurrentPosition==position)
                        ToastUtil.showShortTimeMsg(R.string.read_news_faliure_try_again);
                }
            } else {
                 // The cached file is loaded through its file URI, then the comment list for this
                 // article is fetched and shown in the same WebView.
                 mWebView.loadUrl(result.toURI().toString());
                 // 加载评论
                 LoadContentDiscuss loadContentDiscuss=new LoadContentDiscuss(mLoadView);
                 loadContentDiscuss.setOnDiscussListener(this);
                 loadContentDiscuss.execute(buildDiscussUrl(mUrl));
            } 
        }
        
        /**
         * Finds the loading and error children of the given view. A tap on the visible error view
         * reloads the page at mCurrentPosition.
         */
        public void setLoadingPB(View loadingView){
            mLoadView=loadingView;
            mLoading=mLoadView.findViewById(R.id.page_load_ing);
            mLoadErr=mLoadView.findViewById(R.id.page_load_err);
            mLoadErr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mLoadErr.getVisibility()==View.VISIBLE){
                        loadNews(getCurWebView(), getCurLoadView(),mCurrentPosition);
                    }
                }
            });
        }

        @Override
        public void loadSuccess(CommentInfo mCommentInfo) {
            // Every comment is added, in list order, after the article has loaded.
            resetWebDis(mWebView, mCommentInfo,false);
        }
        
    }
    
    /*
     * ViewPager 适配器
     */
    private class TopNewsAdapter extends PagerAdapter{

        /**
         * getCount uses this list, while instantiateItem reads mNewsInfoList; setListener gives
         * both the same list object.
         */
        private List<NewsInfo> mList=null;
        
        public TopNewsAdapter(List<NewsInfo> l){
            this.mList=l;
        }
        
        public void setList(List<NewsInfo> l) {
            this.mList = l;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() { 
            return mList==null?0:mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself, so identity is the match test.
            return view==object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The layout is only detached from the pager; it stays in mCacheView, so coming back
            // to the page reuses it without reloading.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A layout still in mCacheView is re-added as it is; only a missing one is inflated,
            // cached, configured and loaded. A null list entry returns null.
            NewsInfo mNewsInfo=mNewsInfoList.get(position);
            if(mNewsInfo==null){
            	L.i(TAG,"mNewsInfo is null");
                return null;
            }
            View mLayout=mCacheView.get(position);//获取缓存
            
            if(mLayout==null){
                mLayout=(FrameLayout)mLayoutInflater.inflate(R.layout.layout_content_news_items, null);
                FrameLayout mLoadingView=(FrameLayout)mLayout.findViewById(R.id.loading);
                WebView mWebView=(WebView)mLayout.findViewById(R.id.webView_news_id);
                //缓存View和WebView
                mCacheView.put(position, mLayout);
                setWebViewProperty(position,mWebView,mLoadingView);
                loadNews(mWebView,mLoadingView,position);
            }
            container.addView(mLayout);
            return mLayout;
        }
        
        @SuppressLint("SetJavaScriptEnabled")
        private void setWebViewProperty(int position,WebView mWebView,View loadingView){
            //设置属性
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setTextSize(mFontZoom);
            mWebView.setWebViewClient(mWebViewClient);
            final View mLoadView=loadingView;
            mWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if(newProgress==100){
                        mLoadView.setVisibility(View.INVISIBLE);
                    }else{
                        mLoadView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
         //设置WebView的监听
        private WebViewClient mWebViewClient=new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) { 
            	L.i(TAG, "onLoadResource-->"+url);
                if(url.endsWith("jpg")){ //$NON-NLS-1$
                    
                }
                super.onLoadResource(view, url);
            }
            
             @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(TAG, "shouldOverrideUrlLoading-->"+url);
                String type=null;
                int dotIndex=url.lastIndexOf('.');
                if(dotIndex>0){
                    String extensionName=url.substring(dotIndex+1);
                    type=MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);
                }
                if(type!=null&&type.startsWith("image")){
                    Image image=(new PrettyImage()).new Image();
                    image.pic=url;
                    List<Image> images=new ArrayList<Image>(1); 
                    images.add(image);
                    ImagesBrowserActivity.launch(getActivity(), images, 0);
                } else if(url.startsWith("mood://mood.png")){
                    submitMood(Integer.parseInt(url.substring(url.lastIndexOf(".")+1)));
                } else{
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        }; 
    }
    
    /**
     * 加载更多新闻数据
     */
    private class LoadMoreTask extends AsyncTaskEx<String,Void,MoreNewsInfo>{

        @Override
        protected void onPreExecute() {
            // The channel title comes from the EXTRA_TITLE argument and fills the toast text.
            ToastUtil.showShortTimeMsg(getString(R.string.fetcher_more_data, getArguments().getString(EXTRA_TITLE)));
        }
        
        @Override
        protected MoreNewsInfo doInBackground(String... url) {
        	L.e(TAG,url[0]);
            return JsonFetcher.fetcherMoreNewsInfo(url[0]);
        }
        
        @Override
        protected void onPostExecute(MoreNewsInfo more) {
            // 用户已离开正文(fragment 已脱离 activity): 没有界面可更新
            if(!isAdded())
                return;
            if(more!=null){
                // Appends to the same list the adapter reads, records the new items for the
                // result, replaces the cursor, refreshes the pager and rewrites the activity
                // result.
                mNewsInfoList.addAll(more.list);
                mLoadedMoreListPros.addAll(more.list);
                mListMore=more.more;
                mPagerAdapter.notifyDataSetChanged();
                setResult();
                ToastUtil.showShortTimeMsg(getString(R.string.fetcher_more_data_successful, getArguments().getString(EXTRA_TITLE)));
            } else {
                ToastUtil.showShortTimeMsg(getString(R.string.error_can_not_fetcher_more_data, getArguments().getString(EXTRA_TITLE)));
            }
            
        }     
    }
    
    /**
     * 监听新闻ViewPager滑动
     * 
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener=new ViewPager.SimpleOnPageChangeListener(){
        // Remembers the last load-more task so a new one starts only when none is running.
        private LoadMoreTask task;
        @Override
        public void onPageSelected(int position) {
            mCurrentPosition=position;
            setResult();
            WebView wbv=getCurWebView();
            if(wbv==null){
            	L.w(TAG,"未能获取WebView的缓存!");
                return;
            }
            WebSettings wst=wbv.getSettings();
            // Brings the newly selected page to the current text size, as changeFontSize only
            // touched the page that was current then.
            if(wst.getTextSize()!=mFontZoom){
                wst.setTextSize(mFontZoom);
            }
            //判断是否滑到底了,加载更多内容
            if(mListMore!=null&&mListMore.flag){
                //是否滑到底部
                int count=mViewPager.getAdapter().getCount();
                // Example: with 20 pages, selecting position 19 starts a load-more when the
                // cursor's flag is set.
                if(position==count-1){
                    if(task==null||task.getStatus()!=AsyncTaskEx.Status.RUNNING){
                        task=new LoadMoreTask();
                        task.execute(mListMore.url);
                    }
                }
            }
        }
    };
    
    
    /**
     * Receives the dialog row and the dialog type; ContentNewsFragment's mDialogListener is the
     * one the dialog calls.
     */
    public static interface DialogListener{
         public void doAction(int position,int tag);
    }
    
    /**
     * 
     * 对话框构建
     */
    public static class DialogFragment extends SherlockDialogFragment{
        
        private static final String TAG="ShareDialog"; //$NON-NLS-1$
        
        public static final String DIALOG_CREATE_TYPE="type";
        
        public static final String DIALOG_BUNDLE_EXTRA="dialog_extra";
        
        public static final int DIALOG_CREATE_TYPE_WEIBO=1048577;
        public static final int DIALOG_CREATE_TYPE_FONT=1048578;
        
        /** 打开对话框的正文界面(目标 fragment),它的 mDialogListener 接收选择 */
        private ContentNewsFragment mNews=null;
        
        /**
         * Taken from the target fragment in onCreateDialog; the row click listeners call it.
         */
        private DialogListener listener=null;
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Needs the target fragment set in onClick; the cast and the field reads fail without
            // it.
            mNews=(ContentNewsFragment)getTargetFragment();
            listener=mNews.mDialogListener;
            Bundle mBundle=getArguments(); 
            String mTitle="";
            final int type=mBundle.getInt(DIALOG_CREATE_TYPE);
            switch (type) {
            case DIALOG_CREATE_TYPE_WEIBO: //分享
                mTitle=getResources().getString(R.string.text_dialog_title_share);
                break;
            case DIALOG_CREATE_TYPE_FONT: //更改字体
                mTitle=getResources().getString(R.string.text_dialog_title_fontsize);
                break;
            }

            // Uses the news fragment's inflater for both the Context and the layouts, with the
            // dialog style from resources.
            final Dialog mDialog = new Dialog(mNews.mLayoutInflater.getContext(), R.style.dialog);

            LinearLayout ll = (LinearLayout)mNews.mLayoutInflater.inflate(R.layout.layout_dialog_news,null);
            //获取子控件
            TextView mTextView=(TextView)ll.findViewById(R.id.text_itemname_id);
            ImageButton mCloseBtn=(ImageButton)ll.findViewById(R.id.imgbtn_close_id);
            ListView mItemsListView=(ListView)ll.findViewById(R.id.listview_news_id);
            // The adapter builds the rows for this dialog type and reports row clicks with the
            // same type.
            mItemsListView.setAdapter(new NewsDialogAdapter(type));
            //添加内容
            mTextView.setText(mTitle);
            //添加关闭事件
            mCloseBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	L.d(TAG,"关闭对话框");
                    if(mDialog.isShowing())
                        mDialog.dismiss();    
                } 
            });
            mDialog.setContentView(ll);
            return mDialog;
        }
        
        //关闭对话框
        private void close(){
            // Dismisses through the DialogFragment; the close button instead dismisses the Dialog
            // it created.
            dismiss();
        }
        
        /**
         * 对话框Item
         */
        private class DialogItemBean{
            /**
             * One dialog row: share rows set the left-icon flag and text-size rows set the right
             * choice-button flag.
             */
            String itemName="";
            boolean isLeftImage=false;
            boolean isRightImage=false;
            
            public DialogItemBean(String itemName){
                this.itemName=itemName;
            }
            
            public DialogItemBean(String itemName,boolean isLeftImage,boolean isRightImage){
                this.itemName=itemName;
                this.isLeftImage=isLeftImage;
                this.isRightImage=isRightImage;
            }
            
            public String getItemName() {
                return itemName;
            }

            public void setItemName(String itemName) {
                this.itemName = itemName;
            }
            
            public boolean isRightImage() {
                return isRightImage;
            }

            public void setShowRightImage(boolean isShowImage) {
                this.isRightImage = isShowImage;
            }
            
            
            public boolean isLeftImag() {
                return isLeftImage;
            }

            public void setShowLeftImage(boolean isLeftImage) {
                this.isLeftImage = isLeftImage;
            }

            @Override
            public String toString() {
                // Prints the name and only the right-button flag.
                return "itemName "+itemName+" isShowImage "+this.isRightImage;
            }            
        }
        
        /**
         * 
         * 新闻对话框适配器
         */
        private class NewsDialogAdapter extends BaseAdapter{

            private static final String TAG="NewsDialogAdapter";
            
            private List<DialogItemBean> mItemList=null;
            
            private int type=0;
            
            /**
             * Builds its row list at once from the string array for the given type.
             */
            public NewsDialogAdapter(int type){
                this.type=type;
                init();
            }
            
            /**
             * Share rows come from dialog_share_items, size rows from dialog_font_items; any other
             * type leaves the list empty, so the dialog shows no rows.
             */
            private void init(){
                mItemList=new ArrayList<DialogItemBean>();
                String[] items=null;
                switch (type) {
                case DIALOG_CREATE_TYPE_WEIBO: //分享
                    items=getResources().getStringArray(R.array.dialog_share_items);
                    int length=items.length;
                    for(int i=0;i<length;i++){
                        String mItem=items[i];
                        mItemList.add(new DialogItemBean(mItem,true,false));
                    }
                    break;
                case DIALOG_CREATE_TYPE_FONT: //更改字体
                    items=getResources().getStringArray(R.array.dialog_font_items);
                    length=items.length;
                    
                    for(int i=0;i<length;i++){
                        String mItem=items[i];
                        mItemList.add(new DialogItemBean(mItem,false,true));
                    }
                    break;
                default:
                	L.d(TAG,"Not Support this type: "+type);
                }  
            }
            @Override
            public int getCount() { 
                return mItemList.size();
            }

            @Override
            public Object getItem(int position) {
                // Rows are served only through getView; these return fixed values.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }
            
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) { 
            	L.d(TAG, position);
                DialogItemBean bean=mItemList.get(position);
                if(bean==null){
                	L.e(TAG,"DialogItemBean is null");
                    return null;
                }
                if(convertView==null)
                    convertView=(LinearLayout)mNews.mLayoutInflater.inflate(R.layout.layout_dialog_news_item, null);
                // Listeners are set again on each bind so a recycled view reports this row's
                // position; a click on the row or its right button runs doAction with that row and
                // type, then closes the dialog.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.doAction(position,type);
                        close();//对话框关闭
                    }
                });
                TextView mItemName=(TextView)convertView.findViewById(R.id.text_news_itemname_id);
                ImageButton mLeftBtn=(ImageButton)convertView.findViewById(R.id.imgbtn_news_icon_id);
                ImageButton mRightBtn=(ImageButton)convertView.findViewById(R.id.imgbtn_news_choice_id);
                mRightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.doAction(position,type);
                        close();//对话框关闭
                    }
                });
                mItemName.setText(bean.getItemName());
                
                // The row highlight follows the article's text size, which every page takes (the
                // current page may not be built yet when the dialog comes back after a rotation):
                // LARGER marks row 0, NORMAL row 1, SMALLER row 2. This is the same order
                // changeFontSize reads. Other sizes leave the default background.
                WebSettings.TextSize size=mNews.mFontZoom;
                switch (size) {
				case LARGER:
					if(position==0)
						mRightBtn.setBackgroundResource(R.drawable.btn_news_selected);
					 else
						mRightBtn.setBackgroundResource(R.drawable.btn_news_unselect);
					break;
				case NORMAL:
					if(position==1)
						mRightBtn.setBackgroundResource(R.drawable.btn_news_selected);
					 else
						mRightBtn.setBackgroundResource(R.drawable.btn_news_unselect);
					break;
				case SMALLER:
					if(position==2)
						mRightBtn.setBackgroundResource(R.drawable.btn_news_selected);
					 else
						mRightBtn.setBackgroundResource(R.drawable.btn_news_unselect);
					break;
				}
                
                // The right choice button shows only on text-size rows and the left icon only on
                // share rows.
                mRightBtn.setVisibility(bean.isRightImage?View.VISIBLE:View.GONE);
                mLeftBtn.setVisibility(bean.isLeftImag()?View.VISIBLE:View.GONE);

                // Icons follow the share rows that shareNews handles: rows 0 and 1 get the two
                // share-service icons and row 2 the message icon.
                if(bean.isLeftImage){
	                switch (position) {
					case 0:
						mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_sina));
						break;
					case 1:
						mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_qq));
						break;
					case 2:
						mLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_message));
						break;
					}
                }
            	
                return convertView;
            }
            
        }
    }
    
    WeiboStrategy sinaWeiboStrategy;

    /**
     * The strategy is created once and reused; each call loads it with the current article's title
     * and URL.
     */
    public WeiboStrategy getSinaWeiboStrategy() {
		if(sinaWeiboStrategy==null)
			sinaWeiboStrategy=new SinaWeiboStrategy(getActivity());
        sinaWeiboStrategy.setValue(getCurPros().title,getCurPros().url);
        return sinaWeiboStrategy;
	}

	QQWeiboStrategy qqWeiboStrategy;

    public QQWeiboStrategy getQQWeiboStrategy() {
        if(qqWeiboStrategy==null){
            qqWeiboStrategy=new QQWeiboStrategy(this, getActivity());
        }
        qqWeiboStrategy.setValue(getCurPros().title,getCurPros().url);
        return qqWeiboStrategy;
    }

	/**
	 * Same page caching and loading as TopNewsAdapter, but built on GenericPagerAdapter; each
	 * page's progress bar is passed to both the chrome client and loadNews as the loading view.
	 */
	private class TopNewsPaperAdapter extends GenericPagerAdapter<NewsInfo>{

		public TopNewsPaperAdapter(List<NewsInfo> data) {
			super(data);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
            NewsInfo mNewsInfo=mNewsInfoList.get(position);
            if(mNewsInfo==null){
            	L.i(TAG,"mNewsInfo is null");
                return null;
            }
            View mLayout=mCacheView.get(position);//获取缓存
            
            if(mLayout==null){
                mLayout=(FrameLayout)mLayoutInflater.inflate(R.layout.layout_content_news_items, null);
                ProgressBar mLoadingView=(ProgressBar)mLayout.findViewById(R.id.pb_loading);
                WebView mWebView=(WebView)mLayout.findViewById(R.id.webView_news_id);
                //缓存View和WebView
                mCacheView.put(position, mLayout);
                setWebViewProperty(position,mWebView,mLoadingView);
                loadNews(mWebView,mLoadingView,position);
            }
            container.addView(mLayout);
            return mLayout;
		}
		
		@SuppressLint("SetJavaScriptEnabled")
        private void setWebViewProperty(int position,WebView mWebView,final ProgressBar pb_loading){
            //设置属性
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setTextSize(mFontZoom);
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if(newProgress==100){
                        pb_loading.setVisibility(View.INVISIBLE);
                    }else{
                    	pb_loading.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
		 //设置WebView的监听
        private WebViewClient mWebViewClient=new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) { 
            	L.i(TAG, "onLoadResource-->"+url);
                if(url.endsWith("jpg")){ //$NON-NLS-1$
                    
                }
                super.onLoadResource(view, url);
            }
            
             @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(TAG, "shouldOverrideUrlLoading-->"+url);
                String type=null;
                int dotIndex=url.lastIndexOf('.');
                if(dotIndex>0){
                    String extensionName=url.substring(dotIndex+1);
                    type=MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);
                }
                if(type!=null&&type.startsWith("image")){
                    Image image=(new PrettyImage()).new Image();
                    image.pic=url;
                    List<Image> images=new ArrayList<Image>(1); 
                    images.add(image);
                    ImagesBrowserActivity.launch(getActivity(), images, 0);
                } else if(url.startsWith("mood://mood.png")){
                    submitMood(Integer.parseInt(url.substring(url.lastIndexOf(".")+1)));
                } else{
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        }; 
	}
	
	/**
	 * Loads the article at the given position: makes one task, binds the loading view, then
	 * executes with the article's URL and time, the order LoadNewsContentTask needs.
	 */
	private void loadNews(WebView wv,View loaddingView,int position){
		NewsInfo mNewsInfo=mNewsInfoList.get(position);
		LoadNewsContentTask loadNewsAsync=new LoadNewsContentTask(wv, position);
		loadNewsAsync.setLoadingPB(loaddingView);
		loadNewsAsync.execute(mNewsInfo.url,mNewsInfo.time); 
		L.i(TAG, "loadNews.News url =>> "+mNewsInfo.url);
	}
	
	/**
	 * Opens the given address with an ACTION_VIEW intent, handing it to whichever app handles it.
	 */
	private void loadADsByBroswer(String mADurl){
		Intent intent=new Intent();
		intent.setData(Uri.parse(mADurl));
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}
	
}
