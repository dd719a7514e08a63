package com.elvedex.ycwb.debug;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义日志工具类
 */

public class L {
    public static final String NEXT_LINE = "\r\n";// 换行
    public static final String LOG_FOLDER = "/ycwblg";// 日志文件所在文件夹
    public static final String LOG_VLINE = " | ";// 竖线

    private static final String TAG = "L";
    /**
     * Only d(String, Object) checks this. Every other method ignores it.
     */
    private static boolean showLog = true;

    private static final String VERSION = "VERSION: v 1.0.0 beta";
    private static final String CREATE_TIME = "CREATE TIME: ";
    private static final String LOG_NAME = "LOG NAME: 示例网客户端日志系统";

    // 默认日志输出等级为 WARN
    public static int level = Log.WARN;
    public static final int NO_LOG = 0; // 不输出
    public static final int DEFAULT_LEVEL = 2; // 默认输出等级
    public static final int V_LEVEL = 2; // verbose 级别
    public static final int D_LEVEL = 3; // debug 级别
    public static final int I_LEVEL = 4; // info 级别
    public static final int W_LEVEL = 5; // warn 级别
    public static final int E_LEVEL = 6; // error 级别
    public static final int A_LEVEL = 7; // 附加级别：Assert

    // 当日志文件的大小超过了1024*1024时，新建另一个日志文件
    private static final long MAX_LOGFILE_SIZE = 1024 * 1024;// 日志文件的最大容量，该值为 1Mb。

    private static String log_file_folder = null; // 日志文件文件夹
    private static String log_file_path = null; // 日志文件全路径名
    private static File logFile = null;// 日志文件
    private static DebugHelper mDebugHelper = null;
    private static boolean isOpen = false;
    private static Context mContext = null;

    /**
     * @param clazz
     * @description 为整个应用制定一个标签
     */
    public static String makeLogTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    /**
     * 打开日志,使日志在可以记录到文件
     */
    public static void open(Context context) {
        // isOpen is set only after init(). Otherwise the L.i calls made while DebugHelper is built
        // would try to write to a file that has not been chosen yet.
        mContext = context;
        init();
        isOpen = true;
    }

    public static File getLogFile() {
        return logFile;
    }

    /**
     * 初始化
     */
    private static boolean init() {
        // DebugHelper must exist before createNewLogFile(), because the header reads its details.
        mDebugHelper = DebugHelper.getInstance(mContext);
        //先查看,文件夹病获取该文件夹,下面的日志文件列表,如果不可用(例如文件夹中没有日志文件,而创建新文件)
        // 1.查看log的保存文件夹是否已经存在
        File logFileFolder = null;
        // The folder is resolved once. When getExternalFilesDir returns null (external storage
        // unavailable), internal storage is used instead.
        if (log_file_folder == null || "".equals(log_file_folder)) {
            // 如果该属性为null,则为其进行初始化
            File baseDir = mContext.getExternalFilesDir(null);
            if (baseDir == null) {
                baseDir = mContext.getFilesDir();
            }
            log_file_folder = baseDir.getPath() + LOG_FOLDER;
            Log.i(TAG, "log folder =>>" + log_file_folder);
        }
        logFileFolder = new File(log_file_folder);
        if (!logFileFolder.exists()) {
            // 如果文件夹(或日志文件)不存在,则创建新的文件夹(新文件)
            logFileFolder.mkdir();// 创建新文件夹
        }
        //2.判断是不是文件夹
        if (logFileFolder.isDirectory()) {
            // 如果该 file是文件夹,则
            String[] fileNames = logFileFolder.list();// 获得当前文件夹下面的 文件名字列表
            // list() returns null when the folder cannot be read, for example if mkdir failed.
            if (fileNames != null) {
                // 获取文件夹下的文件列表
                for (String fileName : fileNames) {
                    // 遍历该文件夹下的文件列表
                    // 获取当前文件Flie
                    File file = new File(log_file_folder + File.separator + fileName);
                    // 如果文件大小小于最大文件大小,则就用当前的文件记录日志,退出遍历文件列表
                    if (MAX_LOGFILE_SIZE > getLogFileSize(file)) {
                        // The first file under 1 MiB (1,048,576 bytes) is reused. Files are tried
                        // in the order list() returns, which is not necessarily by date.
                        log_file_path = file.getAbsolutePath();
                        logFile = new File(log_file_path);
                        Log.i(TAG, "log path =>>" + log_file_path);
                        break;// 跳出for循环
                    }
                }
                // Every existing file has reached the size limit, or the folder is empty.
                if (log_file_path == null) {

                    createNewLogFile();
                }
            } else {
                // 如果无法列出该文件夹里的文件, 则创建新的文件
                createNewLogFile();
            }

        }
        return true;
    }

    /**
     * 创建新的日志文件
     */
    private static void createNewLogFile() {
        // The name is 14 digits of yyyyMMddHHmmss plus ".log", so two files created in the same
        // second get the same name.
        log_file_path = log_file_folder + File.separator + longToYMDHMS(System.currentTimeMillis()) + LOG_FILE_SUFFIX;
        if (log_file_path != null) {
            logFile = new File(log_file_path);
        }
        Log.i(TAG, "log_file_path :" + log_file_path);
        // 挂载相应的信息至log中
        String logInfo = formateLogInfo();
        // The header is written first, so every new file starts with device and software details.
        write(logInfo);
    }

    /**
     * Depends on mDebugHelper, so it only works after init() has run.
     */
    private static String formateLogInfo() {
        return LOG_NAME + NEXT_LINE + VERSION + NEXT_LINE + CREATE_TIME + longToYMDHMS2(System.currentTimeMillis())
                + NEXT_LINE + mDebugHelper.getTelPhoneInfo() + NEXT_LINE + mDebugHelper.getSoftInfo() + NEXT_LINE
                + "====================================================================================" + NEXT_LINE;
    }

    // 日志文件后缀
    private static final String LOG_FILE_SUFFIX = ".log";

    /**
     * 获得文件的大小
     *
     * @return 文件的大小值，单位为byte，文件为null时返回0。
     */
    private static long getLogFileSize(File file) {
        // File.length() returns 0 for a file that does not exist, so a missing file counts as
        // under the limit.
        return file != null ? file.length() : 0;
    }

    /**
     * Sends a DEBUG log message
     *
     * @param TAG Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String TAG, Object msg) {
        if (showLog) {
            print(Log.DEBUG, TAG, msg);
        }
    }

    /**
     * Sends a DEBUG log message; the exception is not logged.
     *
     * @param TAG Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception (not logged)
     */
    public static void d(String TAG, Object msg, Throwable tr) {
        // Ignores showLog and never logs tr.
        print(Log.DEBUG, TAG, msg);
    }

    /**
     * Send an ERROR log message.
     *
     * @param TAG Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String TAG, Object msg) {
        print(Log.ERROR, TAG, msg);
    }

    /**
     * Sends a ERROR log message and log the exception.
     *
     * @param TAG Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void e(String TAG, Object msg, Throwable tr) {
        // The stack trace is appended to the message, so it also reaches the file.
        String errMsgstr = Log.getStackTraceString(tr);
        print(Log.ERROR, TAG, msg + ":\n" + errMsgstr);
    }

    /**
     * Sends a INFO log message
     *
     * @param TAG Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String TAG, Object msg) {
        print(Log.INFO, TAG, msg);
    }

    /**
     * Sends a VERBOSE log message.
     *
     * @param TAG Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(String TAG, Object msg) {
        print(Log.VERBOSE, TAG, msg);
    }

    /**
     * Sends a WARN log message.
     *
     * @param TAG Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String TAG, Object msg) {
        print(Log.WARN, TAG, msg);
    }

    /**
     * Sends a WARN log message; the exception is not logged.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception (not logged)
     */
    public static void w(String tag, Object msg, Throwable tr) {
        print(Log.WARN, tag, msg);
    }

    /**
     * Returns the bytes written by Log.println, or 0 when the priority is below level. A null tag
     * or message becomes "".
     */
    private static int print(int priority, String TAG, Object msg) {
        if (priority >= level) {
            String t = TAG == null ? "" : TAG;
            String s = msg == null ? "" : msg.toString();
            // Until open() has run, messages go to logcat only.
            if (isOpen) {
                writeToFile(priority, t, s);
            }
            return Log.println(priority, t, s);
        } else
            return 0;
    }

    /**
     * 写入日志文件,写日志的操作.所有写文件(即写硬盘,又写固定),被处理成我们需要的日志文本.TIME | PRIORITY | TAG | MESSAGE
     *
     * @param priority 该priority的string名称:V D I W E
     * @param TAG      当前类名称
     * @param msg      日志内容
     */
    private static void writeToFile(int priority, String TAG, Object msg) {
        // 构建文本:TIME | PRIORITY | TAG | MESSAGE
        String logInfo = formatLog(priority, TAG, msg);
        // 写日志
        write(logInfo);
    }

    /**
     * 将需要记录的日志写入文件.(将日志保存到内容卡的文件中)
     *
     * @param msg
     */
    private static void write(String msg) {
        // With no file chosen, messages are dropped from the file without an error.
        if (logFile == null) {
            Log.w(TAG, "日志文件不存在!!");
            return;
        }
        FileWriter fos = null;
        try {
            // If the file was deleted (for example after an upload), it is recreated and the
            // header written first. The recursive call finds the file existing, so it goes only
            // one level deep.
            if (!logFile.exists()) {
                // 如果日志文件logFlie不存在,则创建文件!
                logFile.createNewFile();
                write(formateLogInfo());
            }
            // 保存 内容至 SDcard路径下
            fos = new FileWriter(logFile, true);
            // The writer is opened in append mode and closed on every call, so nothing is held
            // open between messages.
            fos.write(msg);

        } catch (IOException e) {
            Log.e(TAG, "Writing log to file cause IOException =>>" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Closing fos cause IOException =>>" + e);
                }
            }
        }
    }

    /**
     * 格式化日志信息: TIME | PRIORITY | TAG | MESSAGE
     */
    private static String formatLog(int priority, String TAG, Object msg) {

        String currentTime = longToYMDHMS2(System.currentTimeMillis());
        // Produces "yyyy-MM-dd HH:mm:ss | W | SomeTag | message\r\n".
        return currentTime + LOG_VLINE + getStringLevel(priority) + LOG_VLINE + TAG + LOG_VLINE + msg.toString()
                + NEXT_LINE;
    }

    /**
     * 把 输出等级 转换成 String形式输出
     */
    private static String getStringLevel(int priority) {
        String levelStr = "D"; // 结果字符串

        switch (priority) {
            case Log.DEBUG:
                levelStr = "D";
                break;
            case Log.ERROR:
                levelStr = "E";
                break;
            case Log.INFO:
                levelStr = "I";
                break;
            case Log.VERBOSE:
                levelStr = "V";
                break;
            case Log.WARN:
                levelStr = "W";
                break;

            case NO_LOG:
                levelStr = "NO_LOG";
                break;
            case A_LEVEL:
                levelStr = "A";
                break;

            default:
                // Unknown priorities are written as "D".
                levelStr = "D";
                break;
        }

        return levelStr;
    }

    // 将时间戳转为字符串
    private static String longToYMDHMS(long time) {
        @SuppressWarnings("unused")
        Date d1 = new Date(time);

        Timestamp date2 = new Timestamp(time);
        // A new SimpleDateFormat is made per call because the class is not thread-safe, and
        // logging can come from any thread.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date2);
    }

    // 将时间戳转为字符串
    private static String longToYMDHMS2(long time) {
        @SuppressWarnings("unused")
        Date d1 = new Date(time);
        Timestamp date2 = new Timestamp(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date2);
    }
}
