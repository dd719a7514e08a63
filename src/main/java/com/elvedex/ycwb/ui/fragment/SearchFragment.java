/*
 * Builds a search form where the user enters a title, a date range, or both, and opens a result
 * list for one server-defined module. When the activity is created or refresh() is called,
 * LoadSearchSeniorTask clears the radio group, fetches the module list in the background, and adds
 * one radio button per module, tagged with its id. Tapping the search icon checks the input, fills
 * a SearchEntity and passes it to onSearch. onSearch turns the entity and the checked module id
 * into a query URL, wraps it in a Chanel and launches the sub-content screen. Each date field
 * shows formatted text but keeps its chosen time as a Long in its view tag, set by selectDate.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.impl.ISearchAbility;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends SherlockFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		View.OnFocusChangeListener,IRefreshAbility {
	private static final String TAG=L.makeLogTag(SearchFragment.class);
	private EditText et_search_title;
	private EditText et_search_begin_time;
	private EditText et_search_end_time;
	private ImageView iv_search;
	private CheckBox cb_search_by_date;
	private RadioGroup rg_search_type;
	public static SearchFragment instance(){
		return new SearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_search, null);
		
		et_search_title=(EditText) v.findViewById(R.id.et_search_title);
		et_search_begin_time=(EditText) v.findViewById(R.id.et_search_begin_time);
		et_search_end_time=(EditText) v.findViewById(R.id.et_search_end_time);
		iv_search=(ImageView) v.findViewById(R.id.iv_search);
		cb_search_by_date=(CheckBox) v.findViewById(R.id.cb_search_by_date);
		rg_search_type=(RadioGroup) v.findViewById(R.id.rg_search_type);
				
		// Date fields get both listeners: the focus listener opens the picker when a field gains
		// focus, and the click listener opens it when the field already has focus.
		et_search_begin_time.setOnFocusChangeListener(this);
		et_search_begin_time.setOnClickListener(this);
		et_search_end_time.setOnFocusChangeListener(this);
		et_search_end_time.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		cb_search_by_date.setOnCheckedChangeListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//获取可搜索的栏目
		new LoadSearchSeniorTask().execute();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Disabling the fields does not clear their tags; onClick reads the tags only while the
		// checkbox is checked.
		et_search_begin_time.setEnabled(isChecked);
		et_search_end_time.setEnabled(isChecked);
		
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			switch (v.getId()) {
			case R.id.et_search_begin_time:
			case R.id.et_search_end_time:
				selectDate((EditText) v);
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			//检查输入
			String searchTitle=et_search_title.getText().toString();
			// Each tag is the Long millis stored by selectDate, or null if no date was picked.
			Object beginDate=et_search_begin_time.getTag();
			Object endDate=et_search_end_time.getTag();
			// A search needs at least a title or a checked date box.
			if(TextUtils.isEmpty(searchTitle) && !cb_search_by_date.isChecked()){//标题为空且未按时间搜索
				showInputMsg("标题或时间");
				return ;
			}
			ISearchAbility.SearchEntity entity=new ISearchAbility.SearchEntity();
			if(!TextUtils.isEmpty(searchTitle)){
				entity.title=searchTitle;
			}
			if(cb_search_by_date.isChecked()){//时间选中
				//检查start时间和end时间是否为空
				if(isEmpty(beginDate,"开始时间")||isEmpty(endDate,"结束时间")){
					return ;//有一方为空，直接返回
				}
				entity.beginTime=(Long) beginDate;
				entity.endTime=(Long) endDate;
			}
			
			L.i(TAG, "search  title->" + searchTitle + "  ,  beginDate->" + beginDate+ "  ,  endDate->" + endDate);
			
			//搜索
			onSearch(entity);
			
			break;
		case R.id.et_search_begin_time:
		case R.id.et_search_end_time:
			selectDate((EditText) v);
			break;
		}
	}
	/**
	 * Returns true for null, showing a message, and for an empty string, without a message; any
	 * other object counts as filled.
	 */
	private boolean isEmpty(Object input,String emptyMsg){
		boolean isEmpty=true;
		if(input==null){
			showInputMsg(emptyMsg);
			
		}else if(input instanceof String){
			//string有2种状态，包括空传为null和字符串长度为0
			isEmpty=TextUtils.isEmpty((String)input);
		}else{
			isEmpty=false;
		}
		
		return isEmpty;
	}
	private void showInputMsg(String emptyMsg){
		ToastUtil.showShortTimeMsg("请输入需要搜索的"+emptyMsg+".");
	}
	/**
	 * 选择时间
	 * @param et
	 */
	private void selectDate(final EditText et){
		et.requestFocus();
		GregorianCalendar today=new GregorianCalendar();
		DatePickerDialog dialog=new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				// DatePicker's month is zero-based like Calendar's, so it is passed unchanged; the
				// stored millis are local midnight of the picked day.
				GregorianCalendar picked=new GregorianCalendar(year, monthOfYear, dayOfMonth);
				et.setText(sdf.format(picked.getTime()));
				et.setTag(picked.getTimeInMillis());
			}
			
		},today.get(Calendar.YEAR),today.get(Calendar.MONTH),et.getId()==R.id.et_search_begin_time?1:today.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	class LoadSearchSeniorTask extends AsyncTaskEx<Void, Void, SearchSenior>{
		ProgressBar pb_loading;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//显示loading
			pb_loading=(ProgressBar) getActivity().findViewById(R.id.pb_loading);
			pb_loading.setVisibility(View.VISIBLE);
			//清空数据
			rg_search_type.clearCheck();
			rg_search_type.removeAllViews();
		}

		@Override
		protected SearchSenior doInBackground(Void... args) {
			String url="http://wap.news.example/app/searchsenior.do?tstag=t";
			
			return HttpFetcher.fetcher(url, SearchSenior.class);
		}
		@Override
		protected void onPostExecute(SearchSenior result) {
			// hide loading
			pb_loading.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
			
			// A null result and a false flag are both treated as failure; the group stays empty,
			// and onSearch then asks for a reload.
			if(result==null || !result.flag){
				ToastUtil.showShortTimeMsg("获取搜索类型失败!请重试.");
				return ;
			}
			//加载数据
			if(getActivity()==null){
				return ;
			}
			for(SearchSenior.Module m:result.module){
				RadioButton rb=new RadioButton(getActivity());
				rb.setText(m.modulename);
				// The boxed Integer tag is read back and unboxed in onSearch.
				rb.setTag(m.moduleid);
				rg_search_type.addView(rb);
			}
			//选中第一个选项
			if(rg_search_type.getChildCount()>0){
				RadioButton rb=(RadioButton) rg_search_type.getChildAt(0);
				rb.setChecked(true);
			}
			
		}
		
	}
	public void onSearch(ISearchAbility.SearchEntity entity){
		// No buttons means the module list has not loaded or its loading failed; refresh() loads
		// it again.
		if(rg_search_type.getChildCount()==0){
			ToastUtil.showShortTimeMsg("请重新获取可搜索的类别.");
			return ;
		}
		int radioId=rg_search_type.getCheckedRadioButtonId();
		if(radioId==-1){
			ToastUtil.showShortTimeMsg("请选择需要搜索的类别..");
			return ;
		}
		int moduleid=(Integer)rg_search_type.findViewById(radioId).getTag();
		String url="http://wap.news.example/app/search.do?tstag=t";
		Map<String, String> params=new HashMap<String, String>();
		try {
			if(!TextUtils.isEmpty(entity.title)){
				// Only the title is URL-encoded; the times and module id are plain digits.
				params.put("searchkey", URLEncoder.encode(entity.title,"UTF-8"));
			}
			// A zero time is treated as absent and left out of the query.
			if(entity.beginTime!=0){
				params.put("beginTime", String.valueOf(entity.beginTime));
			}
			if(entity.endTime!=0){
				params.put("endTime", String.valueOf(entity.endTime));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The module id is added outside the try, so it is sent even if encoding fails.
		params.put("moduleid", String.valueOf(moduleid));
		
		url=HttpFetcher.fillUrlWithParams(url, params);
		Chanel nav=new Chanel(0,0,moduleid, "搜索结果", url);
		L.e(TAG, nav);
		
		
		SubNavigationListFragment.launchSubContentActivity(getActivity(), nav);
	}
	/**
	 * 网络请求搜索类型的结果
	 *
	 */
	class SearchSenior {
		boolean flag;
		List<Module> module;

		class Module {
			int moduleid;// 栏目id
			String modulename;//栏目名称
		}
	}
	@Override
	public void refresh() {
		// Each call starts a new task, which clears the group and rebuilds it from the server's
		// answer.
		new LoadSearchSeniorTask().execute();
	}
}
