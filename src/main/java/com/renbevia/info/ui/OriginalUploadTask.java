/*
 * Follows the same flow as CompressUploadTask with recompress off and quality 100.
 */
package com.renbevia.info.ui;

/**
 * 原图上传:只缩到 1280 像素以内,以最高质量写一次
 */
class OriginalUploadTask extends CompressUploadTask {

	OriginalUploadTask(ImageOptionActivity activity) {
		super(activity, false, 100);
	}
}
