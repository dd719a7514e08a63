/*
 * List row view for a download task that turns taps in a left strip of fixed width into checkbox
 * toggles and reports each toggle, with the task id, to an OnSelectListener. The strip width is
 * read once from a dimension resource and shared by all instances, and the checkbox is found after
 * inflation. Touches outside the strip go to the normal RelativeLayout handling.
 */
package com.renbevia.info.module.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.renbevia.info.R;

/**
 * 类说明：下载任务view
 */
public class DownloadItem extends RelativeLayout {

	/**
	 * Static and -1 until the first instance loads the pixel size, so later instances skip the
	 * resource lookup.
	 */
	private static float checkmarkAreaWidth = -1;

	private boolean pressedInCheckArea = false;

	private CheckBox checkBox;

	private OnSelectListener selectListener;

	// 下载任务id
	private long downloadId;

	public DownloadItem(Context context) {
		super(context);
		loadCheckmarkArea();
	}

	public DownloadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadCheckmarkArea();
	}

	public DownloadItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadCheckmarkArea();
	}

	private void loadCheckmarkArea() {
		if (checkmarkAreaWidth == -1) {
			checkmarkAreaWidth = getResources().getDimensionPixelSize(R.dimen.checkmark_area);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkBox = (CheckBox) this.findViewById(R.id.download_checkbox);
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public void setSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;

		// A toggle needs both down and up inside the strip: with a 48 px strip, down at x=20 then
		// up at x=30 toggles, while up at x=60 does not and falls through to the default handling.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getX() < checkmarkAreaWidth) {
				pressedInCheckArea = true;
			} else {
				result = false;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (pressedInCheckArea && ev.getX() < checkmarkAreaWidth) {
				this.toggleChecked();
			} else {
				result = false;
			}
			pressedInCheckArea = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			// Cancel clears the press flag and leaves the event to the superclass.
			pressedInCheckArea = false;
			result = false;
		default:
			result = false;
			break;
		}

		if (result) {
			this.postInvalidate();
		} else {
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	private void toggleChecked() {
		checkBox.toggle();
		selectListener.onItemChecked(downloadId, checkBox.isChecked());
	}

}
