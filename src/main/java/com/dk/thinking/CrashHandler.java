/*
 * Records an uncaught exception as an analytics event before the process dies. init installs this
 * singleton as the thread default handler and keeps the handler that was there before. On a crash,
 * uncaughtException turns the stack trace and its cause chain into one string and caps it at 16 KB
 * of UTF-8 without splitting a character. It logs that string under the "reason" key through
 * ThinkingManager, then passes the exception to the earlier handler or kills the process.
 */
package com.dk.thinking;

import android.content.Context;
import android.util.Log;

import com.qq.analytics.ThinkingManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String APP_CRASH_EVENT_NAME = "crash";
    //reason 最大长度限制
    private static final int CRASH_REASON_LENGTH_LIMIT = 16 * 1024;//16 kb

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static CrashHandler mCrashHandler;
    public static final String KEY_CRASH_REASON = "reason";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (mCrashHandler == null) {
            synchronized (CrashHandler.class) {
                if (mCrashHandler == null) {
                    mCrashHandler = new CrashHandler();
                }
            }
        }
        return mCrashHandler;
    }

    /**
     * Must run before crashes are expected, because whatever handler is default at this moment is
     * the one later crashes are forwarded to. Only the application context is kept, so no
     * shorter-lived context is held.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        dumpExceptionToFile(e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        } else {
            // With no earlier handler to delegate to, the process is ended explicitly so it does
            // not linger after the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void dumpExceptionToFile(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        // Appends each cause's trace in turn, following getCause until it returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        // Every style of line break becomes <br>, so the whole trace is one line. \r\n is listed
        // before \n and \r so that a CRLF pair turns into a single <br>, not two.
        String result = sw.toString().replaceAll("(\r\n|\n\r|\n|\r)", "<br>");
        try {
            JSONObject info = new JSONObject();
            try {
                if (result.getBytes("UTF-8").length > CRASH_REASON_LENGTH_LIMIT) {
                    byte[] array = result.getBytes("UTF-8");
                    if (array.length > CRASH_REASON_LENGTH_LIMIT) {
                        // 截断时不拆开多字节 UTF-8 字符
                        if ((array[CRASH_REASON_LENGTH_LIMIT] & 0x80) != 0) {
                            // Traced: a three-byte character starts at index 16383, so byte 16384
                            // is a continuation byte (10xxxxxx). The loop stops at once because
                            // byte 16383 is a lead byte (11xxxxxx). That lead byte has its high
                            // bit set, so the copy ends at 16383 and the partial character is
                            // dropped.
                            int num = 0;
                            int offset = 0;
                            while (true) {
                                offset = CRASH_REASON_LENGTH_LIMIT - num;
                                if ((array[offset - 1] & 0x80) > 0 && (array[offset - 1] & 0x40) == 0) {
                                    num++;
                                    continue;
                                } else {
                                    break;
                                }
                            }
                            if ((array[offset - 1] & 0x80) > 0) {
                                array = Arrays.copyOf(array, offset - 1);
                            } else {
                                array = Arrays.copyOf(array, offset);
                            }
                        } else {
                            // Byte 16384 is a single-byte character, so the first 16384 bytes
                            // already end on a character boundary.
                            array = Arrays.copyOf(array, CRASH_REASON_LENGTH_LIMIT);
                        }
                    }
                    info.put(KEY_CRASH_REASON, new String(array, "UTF-8"));
                } else {
                    info.put(KEY_CRASH_REASON, result);
                }
            } catch (UnsupportedEncodingException e) {
                // Without UTF-8 the cap is a character count of half the byte limit, 8192.
                if (result.length() > CRASH_REASON_LENGTH_LIMIT / 2) {
                    info.put(KEY_CRASH_REASON, result.substring(0, CRASH_REASON_LENGTH_LIMIT / 2));
                }
            }
            AsdLog.LogE("CrashHandler info  = " + info.toString());
            // 事件上传程序闪退原因
            ThinkingManager.instance().logThinkingDataEvent(APP_CRASH_EVENT_NAME, info);
        } catch (Exception e) {
            Log.e("ads", "CrashHandler info  = " + e.getMessage());
        }
    }
}
