/*
 * Records each uncaught exception in a log file, then passes it on to the handler that was
 * installed before. create reads the existing default handler and then installs this one for the
 * whole process. uncaughtException first calls saveLog, which appends a header line and the stack
 * trace. It then gives the same thread and exception to the saved handler, if there is one, so the
 * usual crash behavior still follows.
 */
package com.torsadex.frame.blog;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理: 把未捕获异常的堆栈追加写入应用文件目录下的 crash.log, 再交给原来的处理器.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** 日志文件名, 位于 Context.getFilesDir() */
    public static final String LOG_NAME = "crash.log";

    /**
     * This is the Application passed to create, used only to find the files directory when a crash
     * is logged.
     */
    private final Context context;
    /**
     * Null when no default handler was set before create; then nothing runs after the log is
     * written.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
        // The earlier handler is read here, before create installs this instance; if the two steps
        // were swapped, this field would point to itself and uncaughtException would recurse
        // without end.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 创建并设为默认的未捕获异常处理器
     */
    public static CrashHandler create(Application application) {
        CrashHandler handler = new CrashHandler(application);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging runs first because the handler called next may end the process.
        saveLog(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 追加写入一条崩溃记录: 时间与线程一行, 然后是堆栈
     */
    private void saveLog(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            File file = new File(context.getFilesDir(), LOG_NAME);
            // The append flag keeps earlier crashes in the file, with the newest entry at the end;
            // the file is created on first use.
            writer = new PrintWriter(new FileWriter(file, true));
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(new Date());
            // The header looks like "---- <yyyy-MM-dd HH:mm:ss> (main) ----" for a crash on the
            // thread named main, using 24-hour time.
            writer.println("---- " + time + " (" + thread.getName() + ") ----");
            ex.printStackTrace(writer);
            writer.println();
        } catch (Exception e) {
            // The log cannot be written; the crash is still handed on below.
        } finally {
            // writer is still null if the FileWriter could not be opened, so close is skipped.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
