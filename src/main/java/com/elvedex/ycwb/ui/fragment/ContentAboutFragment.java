/*
 * Shows a static about screen. onCreateView inflates the layout, and onActivityCreated fills it
 * with a centered title and two indented text paragraphs. Its one button opens a web address, read
 * from a string resource, in whatever app handles view intents. The views are looked up only in
 * buildViews, so that must run before the click listener is attached.
 */
package com.elvedex.ycwb.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;

public class ContentAboutFragment extends BaseSecondContentSherlockFragment implements
    OnClickListener {

  /**
   * 默认序列号
   */
  private static final long serialVersionUID = -3821793534888552912L;

  private static final String TAG = "ContentAboutFragment";

  private LinearLayout mLayout = null;

  private LayoutInflater mLayoutInflater = null;

  private EditText mTextView = null;

  private Button mButton = null;
  private TextView mTitleTextView = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    mLayoutInflater = inflater;
    // Inflated with no parent, so the fragment manager attaches the returned view; buildViews
    // later finds its children inside it.
    mLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.layout_content_more_about, null);
    return mLayout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Order matters: setOnClickListener uses mButton, which is assigned only in buildViews.
    buildViews();

    setOnClickListener();
  }

  @Override
  public void onResume() {
    setShowMenu();
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  private void buildViews() {
    mTitleTextView = (TextView) mLayout.findViewById(R.id.text_title_id);
    mTitleTextView.setText(R.string.text_more_about_title);
    mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    
    mTextView = (EditText) mLayout.findViewById(R.id.text_more_aboutname_id);
    mButton = (Button) mLayout.findViewById(R.id.btn_more_visit_id);

    SpannableString cotent1 =
        new SpannableString(getResources().getString(R.string.text_more_aboutcontnent1));
    SpannableString cotent2 =
        new SpannableString(getResources().getString(R.string.text_more_aboutcontnent2));

    // Each paragraph starts with eight spaces as a first-line indent, and a newline separates the
    // two, giving two indented paragraphs in one text box.
    mTextView.append("        ");
    mTextView.append(cotent1);
    mTextView.append("\n");
    mTextView.append("        ");
    mTextView.append(cotent2);
  }

  private void setOnClickListener() {
    mButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_more_visit_id: {
        L.d(TAG, "访问网址");
        String mUrlStr = getResources().getString(R.string.text_url_ycwb);
        // ACTION_VIEW with a parsed URI lets the system pick an app that handles the address's
        // scheme, instead of naming a browser class directly.
        Intent intent = new Intent();
        intent.setData(Uri.parse(mUrlStr));//Url 就是你要打开的网址  
        intent.setAction(Intent.ACTION_VIEW);  
        this.startActivity(intent); //启动浏览器  
      }
        break;

      default:
        break;
    }

  }

}
