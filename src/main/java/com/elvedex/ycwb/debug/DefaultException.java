/*
 * Catches uncaught exceptions and keeps a crash flag in the app's settings SharedPreferences. When
 * an exception reaches the handler on the main thread, the flag is set to true and the process
 * exits. getFlag reads the flag back. helpToImproveApp shows a dialog: declining clears the flag,
 * and accepting starts DebugHelper.uploadLogFile, which clears it once the upload finishes.
 */
package com.elvedex.ycwb.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elvedex.ycwb.MaxTApplication;

/**
 * 自定义异常类
 *
 */
public class DefaultException implements Thread.UncaughtExceptionHandler {
    /**
     * Preference key under which the crash flag is stored.
     */
    private static final String SETTING_UPLOAD_LOG = "upload_log";// setting

    private static final String TAG = "DefaultException";

    private static volatile Object lock = new Object();

    private Context mContext = null;

    // 单例
    private static DefaultException mDefaultException = null;

    private DefaultException(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * This singleton works the same way as DebugHelper's: the first Context passed in is kept.
     */
    public static DefaultException getInstance(Context mContext) {
        synchronized (lock) {
            if (mDefaultException == null) {
                mDefaultException = new DefaultException(mContext);
            }
        }
        return mDefaultException;
    }

    /**
     * 当只出现UncaughtException的时候自动调用,在这里捕获到UncaughtException
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        L.e(TAG, "uncaughtException", ex);
        /* 只拦截主线程的异常 */
        long mainThreadId = Looper.getMainLooper().getThread().getId();
        L.i(TAG, "mainThreadId: " + mainThreadId + " | threadId: " + thread.getId());
        // A crash on any other thread is only logged. The handler then returns without setting the
        // flag or exiting.
        if(mainThreadId == thread.getId()) {
            // 全局代表程序崩溃
            setFlag(true);
            // 结束进程
            restartApp();
        }
    }

    /**
     * 设置标注，比较是否是客户端的CrashApp
     *
     */
    public void setFlag(boolean flag) {
        SharedPreferences spf = MaxTApplication.getInstance().getSettingSharedPreferences();
        // commit() writes synchronously, so the flag is stored before restartApp calls
        // System.exit.
        spf.edit().putBoolean(SETTING_UPLOAD_LOG, flag).commit();
    }

    /**
     * 程序崩溃时,是否上传日志到服务器
     */
    public boolean getFlag() {
        return MaxTApplication.getInstance().getSettingSharedPreferences().getBoolean(SETTING_UPLOAD_LOG, false);
    }

    /**
     * 由用户帮助我们改善程序
     */
    public void helpToImproveApp(final Activity mActivity) {
        new Thread() {
            @Override
            public void run() {
                // The dialog is built on this new thread, so the thread needs its own Looper.
                // Looper.loop() then runs that thread's message queue so the dialog's button
                // callbacks can be delivered.
                Looper.prepare();

                new AlertDialog.Builder(mActivity)
                        .setTitle("糟糕,程序出错了!")
                        .setMessage("帮助我们解决问题?")
                        .setNegativeButton("不帮", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DefaultException.getInstance(mActivity).setFlag(false);
                            }
                        }).setPositiveButton("帮助", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared only by the upload's completion callback. If L has
                        // no log file, uploadLogFile returns early and the flag stays true.
                        DebugHelper.getInstance(mActivity).uploadLogFile();
                    }
                    }).create().show();

                Looper.loop();
            }

        }.start();
    }

    /**
     * 程序崩溃，结束进程
     */
    private void restartApp() {
        L.d(TAG, "restartApp");
        System.exit(0);
    }
}
