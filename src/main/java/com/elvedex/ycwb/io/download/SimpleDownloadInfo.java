/*
 * Copies one row of a cursor into public fields. The constructor first looks up each column index
 * by name, then reads the row the cursor is on now. It never moves the cursor, so the caller must
 * position it before construction. The values are copied once, so later changes to the cursor do
 * not reach this object. toString lists the copied values for logging.
 */
package com.elvedex.ycwb.io.download;

import android.database.Cursor;

public class SimpleDownloadInfo {

    // cache column indices
    private final int mIdColumnId;
    private final int mUriColumnId;
    private final int mLocalUriColumnId;
    private final int mTitleColumnId;
    private final int mStatusColumnId;
    private final int mReasonColumnId;

    private final int mTotalBytesColumnId;
    private final int mCurrentBytesColumnId;
    private final int mMediaTypeColumnId;
    private final int mDateColumnId;
    private final int mDescriptionColumnId;

    public long mId;
    public String mUri;
    public String mLocalUri;
    public String mTitle;
    public int mStatus;
    public int mReason;

    public long mTotalBytes;
    public long mCurrentBytes;
    public String mMediaType;
    public long mDate;
    public String mDescription;

    public SimpleDownloadInfo(final Cursor cursor) {
        super();
        // A null cursor fails at once with a clear message, before any column lookup.
        if (cursor == null) {
            throw new NullPointerException("cursor is null");
        }

        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. A cursor
        // lacking any of these eleven names therefore fails before a single value is read.
        mIdColumnId = cursor
                .getColumnIndexOrThrow("_id");
        mUriColumnId = cursor
                .getColumnIndexOrThrow("uri");
        mLocalUriColumnId = cursor
                .getColumnIndexOrThrow("local_uri");
        mTitleColumnId = cursor
                .getColumnIndexOrThrow("title");
        mStatusColumnId = cursor
                .getColumnIndexOrThrow("status");
        mReasonColumnId = cursor
                .getColumnIndexOrThrow("reason");
        mTotalBytesColumnId = cursor
                .getColumnIndexOrThrow("total_size");
        mCurrentBytesColumnId = cursor
                .getColumnIndexOrThrow("bytes_so_far");
        mMediaTypeColumnId = cursor
                .getColumnIndexOrThrow("media_type");
        mDateColumnId = cursor
                .getColumnIndexOrThrow("last_modified_timestamp");
        mDescriptionColumnId = cursor
                .getColumnIndexOrThrow("description");
        // The getters read the cursor's current row, so the cursor must already sit on a valid
        // row, for example after moveToFirst or moveToNext.
        mId = cursor.getLong(mIdColumnId);
        mUri = cursor.getString(mUriColumnId);
        mLocalUri = cursor.getString(mLocalUriColumnId);
        mTitle = cursor.getString(mTitleColumnId);
        mStatus = cursor.getInt(mStatusColumnId);
        mReason = cursor.getInt(mReasonColumnId);
        mTotalBytes = cursor.getLong(mTotalBytesColumnId);
        mCurrentBytes = cursor.getLong(mCurrentBytesColumnId);
        mMediaType = cursor.getString(mMediaTypeColumnId);
        mDate = cursor.getLong(mDateColumnId);
        mDescription = cursor.getString(mDescriptionColumnId);
    }

    @Override
    public String toString() {
        return "SimpleDownloadInfo [mId=" + mId + ", mUri=" + mUri
                + ", mLocalUri=" + mLocalUri + ", mTitle=" + mTitle
                + ", mStatus=" + mStatus + ", mReason=" + mReason
                + ", mTotalBytes=" + mTotalBytes + ", mCurrentBytes="
                + mCurrentBytes + ", mMediaType=" + mMediaType + ", mDate="
                + mDate + ", mDescription=" + mDescription + "]";
    }

}
