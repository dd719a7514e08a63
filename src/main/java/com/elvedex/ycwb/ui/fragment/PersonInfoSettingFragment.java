/*
 * Lets the user view and edit a personal profile: when the activity is created, a background task
 * fetches the profile and fills the form. The save button checks age, phone and email before the
 * same task posts the form as JSON. The task class does both jobs, picking its branch from the
 * integer given to execute and passing it on to onPostExecute. The radio group, spinner and area
 * picker write the shared fields sex, income and the four areas, which are read when saving. The
 * back-key handler compares the form with the loaded profile and offers to save before closing.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.Area;
import com.elvedex.ycwb.io.model.PersonInfo;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.ui.AreaSeletorActivity;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.Regular;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoSettingFragment extends SherlockFragment implements IRefreshAbility,View.OnKeyListener{

	public TextView tv_person_name,tv_person_sex,tv_person_age,tv_person_telephone,tv_person_email,tv_person_address,tv_person_incomelevel;
	public EditText et_person_name,et_person_age,et_person_telephone,et_person_email,et_person_address;
	public RadioGroup rg_person_sex;
	public RadioButton rb_person_man,rb_person_woman;
	public Spinner sp_person_incomelevel;
	public Button btn_person_save,btn_person_address;
	public ProgressBar pb_loading;
	/**
	 * LOADING and SAVING are the task's only command values; any other value makes the task do no
	 * work and onPostExecute only hide the progress bar.
	 */
	private final int LOADING = 1, SAVING = 2;
	/**
	 * Stays null until the load task finishes; isChange and fillComp depend on it being loaded
	 * with flag true.
	 */
	private PersonInfo mPersonInfo;
	/**
	 * Filled from the area picker's result and treated as a chain, where a level only counts if
	 * every level above it is set.
	 */
	private Area.AreaInfo firstArea,secondArea,thirdArea,forthArea;
	/**
	 * sex starts at the same literal the man button writes, so a save without touching the radio
	 * group sends that value; income stays null until the spinner reports a selection.
	 */
	private String sex = "男",income;
	/**
	 * Request code passed to the area picker; onActivityResult only reads extras for this code.
	 */
	public static final int REQUESTCODE = 0;
	
	private final String TAG = getClass().getName();
	public static PersonInfoSettingFragment instance(){
		return new PersonInfoSettingFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_person, null);
		tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
		tv_person_sex = (TextView) view.findViewById(R.id.tv_person_sex);
		tv_person_age = (TextView) view.findViewById(R.id.tv_person_age);
		tv_person_telephone = (TextView) view.findViewById(R.id.tv_person_telephone);
		tv_person_email = (TextView) view.findViewById(R.id.tv_person_email);
		tv_person_address = (TextView) view.findViewById(R.id.tv_person_address);
		tv_person_incomelevel = (TextView) view.findViewById(R.id.tv_person_incomelevel);
		
		et_person_name = (EditText) view.findViewById(R.id.et_person_name);
		et_person_age = (EditText) view.findViewById(R.id.et_person_age);
		et_person_telephone = (EditText) view.findViewById(R.id.et_person_telephone);
		et_person_email = (EditText) view.findViewById(R.id.et_person_email);
		et_person_address = (EditText) view.findViewById(R.id.et_person_address);
		
		rg_person_sex = (RadioGroup) view.findViewById(R.id.rg_person_sex);
		rb_person_man = (RadioButton) view.findViewById(R.id.rb_person_man);
		rb_person_woman = (RadioButton) view.findViewById(R.id.rb_person_woman);
		sp_person_incomelevel = (Spinner) view.findViewById(R.id.sp_person_incomelevel);
		btn_person_save = (Button) view.findViewById(R.id.btn_person_save);
		btn_person_address = (Button) view.findViewById(R.id.btn_person_address);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached before the load starts so that the checks and selections made
		// later by fillComp reach the listeners and update sex and income.
		setOnListener();
		new LoadAsyncTaskEx().execute(LOADING);
	}
	
	/**
	 * Returns true only when a profile was loaded with flag true and the model's isChange reports
	 * a difference from the current form, sex and income; with no loaded profile it returns false,
	 * so back is not intercepted.
	 */
	private boolean isChange(){
		boolean result = false;
		if (null != mPersonInfo && mPersonInfo.flag) {
			
			L.i(TAG, mPersonInfo.userdata);
			L.i(TAG, mPersonInfo.userdata.user+et_person_name.getText().toString()+sex+et_person_age.getText().toString()+et_person_telephone.getText().toString()+
					et_person_email.getText().toString()+et_person_address.getText().toString()+income);
			result = mPersonInfo.userdata.isChange(mPersonInfo.userdata.user, et_person_name.getText().toString(), sex, 
					et_person_age.getText().toString(), et_person_telephone.getText().toString(),
					et_person_email.getText().toString(), 
					et_person_address.getText().toString(), income);
		}
		return result;
	}
	
	/**
	 * Does nothing when the fragment is detached, since string resources come from the activity.
	 * An empty or man sex checks the man button and any other value checks the woman button;
	 * checking fires the radio listener, which updates sex.
	 */
	private void fillComp(){
		if (null != getActivity()) {
			et_person_name.setText(mPersonInfo.userdata.name);
			if ("".equals(mPersonInfo.userdata.sex)||getActivity().getString(R.string.person_man).equals(mPersonInfo.userdata.sex)) {
				rb_person_man.setChecked(true);
			}else {
				rb_person_woman.setChecked(true);
			}
			et_person_age.setText(mPersonInfo.userdata.age);
			et_person_telephone.setText(mPersonInfo.userdata.tel);
			et_person_email.setText(mPersonInfo.userdata.email);
			et_person_address.setText(mPersonInfo.userdata.address);
			// Finds the spinner index by exact string match in incomelevels, so an income equal to
			// the third entry selects index 2. With no match or an empty income, the spinner keeps
			// its current selection.
			if (!"".equals(mPersonInfo.userdata.income)) {
				String[] incomeLevels = getActivity().getResources().getStringArray(R.array.incomelevels);
				for (int i = 0; i < incomeLevels.length; i++) {
					if (mPersonInfo.userdata.income.equals(incomeLevels[i])) {
						sp_person_incomelevel.setSelection(i);
						break;
					}
				}
			}
		}
		
	}

	private void setOnListener(){
		rg_person_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two buttons leave sex unchanged.
				switch (checkedId) {
				case R.id.rb_person_man:
					sex = "男";
					break;
				case R.id.rb_person_woman:
					sex = "女";
					break;
		
				default:
					break;
				}
			}
		});
		
		sp_person_incomelevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected item's text, not its index, is what gets sent as income.
				income = (String) parent.getItemAtPosition(position);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		btn_person_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity() , AreaSeletorActivity.class);
				// Started from the fragment so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, REQUESTCODE);
			}
		});
		
		
		btn_person_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePersonInfo();
			}
		});
	}
	

	private void savePersonInfo(){
		// An empty age counts as 0, which passes; the accepted range is 0 to 149, so "150" or a
		// negative value shows the age toast. The checks run in the order age, phone, email, and
		// only the first one that fails is reported.
		int age = "".equals(et_person_age.getText().toString())?0:Integer.parseInt(et_person_age.getText().toString());
		if(age<0||age>=150){
			ToastUtil.showShortTimeMsg(R.string.age_invalid);
		}else if (!Regular.isPhone(et_person_telephone.getText().toString())) {
			ToastUtil.showShortTimeMsg(R.string.phone_invalid);
		}else if (!Regular.isEmail(et_person_email.getText().toString())) {
			ToastUtil.showShortTimeMsg(R.string.email_invalid);
		}else {
			new LoadAsyncTaskEx().execute(SAVING);
		}
	}
	
	/**
	 * Returns its command value unchanged so onPostExecute knows which branch ran; jsonResult
	 * belongs to one instance, and every caller creates a new task.
	 */
	class LoadAsyncTaskEx extends AsyncTaskEx<Integer, Integer, Integer>{

		private JSONObject jsonResult;
		@Override
		protected Integer doInBackground(Integer... params) {
			switch (params[0]) {
			case LOADING:
				// Assigns the shared mPersonInfo from the background thread; onPostExecute reads
				// it afterwards.
				mPersonInfo = JsonFetcher.fetcherPersonInfo("http://wap.news.example/app/userDataInit.do?tstag=t", PhoneInfo.getUserInfoParams(getActivity()));
				break;
			case SAVING:
				
				Map<String, String> param = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("name", et_person_name.getText());
					jsonObject.put("sex", sex);
					jsonObject.put("age", et_person_age.getText());
					jsonObject.put("tel", et_person_telephone.getText());
					jsonObject.put("email", et_person_email.getText());
					jsonObject.put("address", et_person_address.getText());
					jsonObject.put("income", income);
					JSONObject jsonArea = new JSONObject();
					// The nested checks send a level only if all levels above it are set; for
					// example, with first and third set but second null, only firstArea is sent.
					if (null != firstArea) {
						jsonArea.put("firstArea", firstArea.id);
						if (null != secondArea) {
							jsonArea.put("secondArea", secondArea.id);
							if (null != thirdArea) {
								jsonArea.put("thirdArea", thirdArea.id);
								if (null != forthArea) {
									jsonArea.put("forthArea", forthArea.id);
								}
							}
						}
					}
					jsonObject.put("area", jsonArea);
					// The whole form travels as one JSON string under the userdata parameter.
					param.put("userdata", jsonObject.toString());
					L.i("PersonInfo", jsonObject.toString());
					String response = HttpFetcher.executePost("http://wap.news.example/app/updUserData.do?tstag=t", param);
					// A null response leaves jsonResult null, which onPostExecute treats as a
					// failed save.
					if (null != response) {
						jsonResult = new JSONObject(response);
						L.i(TAG, jsonResult.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
			return params[0];
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Hidden for every command, including unknown ones.
			pb_loading.setVisibility(View.INVISIBLE);
			switch (result) {
			case LOADING:
				if (null != mPersonInfo && mPersonInfo.flag) {
					fillComp();
				}else {
					// A null profile means the fetch produced nothing, so a timeout message is
					// shown; otherwise the server's msg is shown.
					ToastUtil.showShortTimeMsg(null == mPersonInfo?"联网超时":mPersonInfo.msg);
				}
				break;
			case SAVING:
				try {
					if (null != jsonResult && jsonResult.getBoolean("flag")) {	
						ToastUtil.showShortTimeMsg("保存成功");
						// 用户已离开时(fragment已脱离activity)没有要关的界面
						if (null != getActivity())
							getActivity().finish();
					}else {
						// The default prompt is replaced by the server msg plus the retry question
						// when the response carries a non-null msg.
						String tips = "保存失败，是否重新保存？";
						if (null != jsonResult&&!jsonResult.isNull("msg")) {
							tips = jsonResult.getString("msg")+"是否重新保存？";
						}
						if (null != getActivity())
							new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage(tips)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Retrying goes back through validation, so the fields are
									// checked again before a new save task starts.
									savePersonInfo();
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().finish();
								}
							})
							.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work starts.
			pb_loading.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case REQUESTCODE:
			// A picker that returns no data or no extras leaves the previous areas and address
			// untouched.
			if (null != data && null != data.getExtras()) {
				Bundle bundle = data.getExtras();
				firstArea = (Area.AreaInfo) bundle.getSerializable("firstArea");
				secondArea = (Area.AreaInfo) bundle.getSerializable("secondArea");
				thirdArea = (Area.AreaInfo) bundle.getSerializable("thirdArea");
				forthArea = (Area.AreaInfo) bundle.getSerializable("forthArea");
				// Names are joined with no separator and stop at the first missing level, the same
				// chain rule as in the save step; for example, names A, B, null, D give "AB".
				StringBuilder area  = new StringBuilder();
				if (null != firstArea) {
					area.append(firstArea.name);
					if (null != secondArea) {
						area.append(secondArea.name);
						if (null != thirdArea) {
							area.append(thirdArea.name);
							if (null != forthArea) {
								area.append(forthArea.name);
							}
						}
					}
				}
				
				// Overwrites any typed address with the text of the picked areas.
				et_person_address.setText(area.toString());
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void refresh() {
		// Reloads the profile; fillComp then overwrites any unsaved edits in the form.
		new LoadAsyncTaskEx().execute(LOADING);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// Consumes the back key only when there are unsaved changes; returning false otherwise
		// lets normal back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK&&isChange()) {
			new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage("是否保存个人资料信息？")
			.setPositiveButton("保存", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					savePersonInfo();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Discarding closes the hosting activity without saving.
					getActivity().finish();
				}
			})
			.show();
			result = true;
		}
		return result;
	}
}
