/*
 * Gathers device and app details for a log header, and uploads the current log file to a server.
 * The single instance is built once under a lock; its constructor fills a TelPhoneInfo from the
 * static fields of Build and a SoftInfo from the package manager. L reads both through the getters
 * when it writes the header of a new log file. uploadLogFile takes the file L is writing to, posts
 * it in the background, then deletes it and clears the crash flag kept by DefaultException.
 */
package com.elvedex.ycwb.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.FileEntity;

/**
 * 日志拼装帮助类
 */
public class DebugHelper {
    private static final String TAG = "DebugHelper";
    private static volatile Object lock = new Object();
    private static DebugHelper INSTANCE = null;

    private Context mContext = null;

    private TelPhoneInfo mTelPhoneInfo = null; // 手机设备的详细信息
    private SoftInfo mSoftInfo = null; // 软件信息

    private DebugHelper(Context mContext) {
        this.mContext = mContext;
        init();
    }

    /**
     * Only the Context from the first call is kept; later callers get the same instance, and the
     * Context they pass is ignored.
     */
    public static DebugHelper getInstance(Context mContext) {
        synchronized (lock) {
            if (INSTANCE == null) {
                INSTANCE = new DebugHelper(mContext);
            }
        }
        return INSTANCE;
    }

    /**
     * Both holders are created before the two fill steps run. createPhonInfo adds items to
     * mTelPhoneInfo, while createSoftVersion replaces mSoftInfo with a new object.
     */
    private void init() {
        // 创建手机设备的详细信息
        mTelPhoneInfo = new TelPhoneInfo();
        mSoftInfo = new SoftInfo();

        createPhonInfo();
        createSoftVersion();
    }

    /**
     * 获得手机设备的详细信息
     */
    public TelPhoneInfo getTelPhoneInfo() {
        return mTelPhoneInfo;
    }

    /**
     * 获取软件的详细信息
     */
    public SoftInfo getSoftInfo() {
        return mSoftInfo;
    }

    /**
     * 创建手机设备的详细信息
     * <p>
     */
    private void createPhonInfo() {
        // Build's fields are static, so field.get(null) reads them without an instance. A field
        // whose value is null throws on toString(); the catch logs it, and the item is never added
        // because add() comes after.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            TelPhoneInfo.ItemInfo info = new TelPhoneInfo.ItemInfo();
            try {
                field.setAccessible(true);
                info.mName = field.getName();
                info.mValue = field.get(null).toString();
                mTelPhoneInfo.BUILD_INFO.add(info);
                // With L.level at its default of WARN, this INFO line is dropped; it is printed
                // only if the level is lowered to INFO or below.
                L.i(TAG, "ItemInfo: " + info);
            } catch (Exception e) {
                L.e(TAG, "Exception =>>", e);
            }
        }
    }

    /**
     * 创建软件信息
     * <p>
     */
    private void createSoftVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        SoftInfo softInfo = new SoftInfo();
        // The int code is kept as decimal text, so versionCode 12 becomes "12".
        softInfo.versionCode = Integer.toString(packageInfo.versionCode);
        softInfo.versionName = packageInfo.versionName;
        this.mSoftInfo = softInfo;
    }

    /**
     * 上传日志文件
     */
    public void uploadLogFile() {
        // L sets its log file only in L.open, so this is null until L has been opened.
        final File logFile = L.getLogFile();
        if (logFile == null) {
            Log.w(TAG, "logFile not exists!");
            return;
        }

        new AsyncTaskEx<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                // writeTo is overridden to copy the file in 2048-byte chunks, and its finally
                // block closes both the file stream and the output stream it was given.
                FileEntity fileEntity = new FileEntity(logFile, "binary/octet-stream") {
                    @Override
                    public void writeTo(OutputStream outstream) throws IOException {
                        if (outstream == null) {
                            throw new IllegalArgumentException("Output stream may not be null");
                        }
                        InputStream instream = new FileInputStream(this.file);
                        try {
                            byte[] tmp = new byte[2048];
                            int l;
                            while ((l = instream.read(tmp)) != -1) {
                                outstream.write(tmp, 0, l);
                            }
                            outstream.flush();
                        } finally {
                            StreamUtil.close(instream);
                            StreamUtil.close(outstream);
                        }
                    }
                };

                // If the upload throws, this stays "", so onPostExecute receives an empty string
                // on failure.
                String response = "";
                try {
                    // 开始上传
                    response = HttpFetcher.upload("http://wap.portal.example/app/common/submiterror.do?tstag=t",
                            fileEntity);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 返回结果,可能是上传成功了,也可能是上传失败了
                L.d(TAG, response);
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // After the delete, L still points at the same path. L.write sees that the file is
                // missing, recreates it and writes a fresh header before the next entry.
                super.onPostExecute(result);
                // TODO 处理上传的返回结果
                Log.d(TAG, result);
                // 上传完成，不论成功或者失败，都删除本地文件
                logFile.delete();

                /*** 如果崩溃上传，上传成功，或者失败，的话，确保flag 还原*/
                DefaultException.getInstance(mContext).setFlag(false);
            }

        }.execute((Void) null);
    }

    public static class SoftInfo {
        public String versionCode; // 版本号
        public String versionName; // 版本名称

        // 转成String
        @Override
        public String toString() {
            // With versionCode "12" and versionName "1.2", this prints a header line followed by
            // two tab-indented lines, each ending in CRLF.
            String result = "软件详细信息=>>\r\n" + "	VersionCode=" + versionCode + "\r\n" + "	versionName="
                    + versionName + "\r\n";
            return result;
        }
    }

    /**
     * 手机设备的详细信息
     */
    public static class TelPhoneInfo {
        /**
         * Each item renders as one tab-indented "name = value" line ending in CRLF.
         */
        public static class ItemInfo {
            String mName;
            String mValue;

            @Override
            public String toString() {
                return "	" + mName + " = " + mValue + "\r\n";
            }
        }

        /**
         * 手机设备的信息
         */
        public List<ItemInfo> BUILD_INFO = new ArrayList<TelPhoneInfo.ItemInfo>();

        @Override
        public String toString() {
            // List.toString gives "[a, b]". Removing the brackets and ", " joins the item lines
            // directly, for example "[\tMODEL = X\r\n, \tBRAND = Y\r\n]" becomes "\tMODEL =
            // X\r\n\tBRAND = Y\r\n". Brackets or ", " inside a value are removed too.
            String result = BUILD_INFO.toString().replace("[", "").replace("]", "").replace(", ", "");
            result = "设备的详细信息=>>\r\n" + result;
            return result;
        }
    }

}
