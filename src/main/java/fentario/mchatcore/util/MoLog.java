/*
 * Forwards log calls at five levels to android.util.Log, each level in a plain form and a form
 * with a Throwable. Every call is dropped unless Configs.IsDebug() returns true. Messages go under
 * the tag from Configs.GetAppName() as "s1 - s2". A private helper runs logcat to dump the app's
 * log to a cache file, and another forwards to the platform's per-tag level check.
 */
package fentario.mchatcore.util;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;

public class MoLog
{
    /**
     * For example, i("Net", "connected") logs "Net - connected" at info level under the app-name
     * tag.
     */
    public static void i(String s1, String s2)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.i(Configs.GetAppName(), String.format("%s - %s", s1, s2));
        }
    }

    public static void i(String s1, String s2, Throwable throwable)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.i(Configs.GetAppName(), String.format("%s - %s", s1, s2), throwable);
        }
    }

    public static void e(String s1, String s2)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.e(Configs.GetAppName(), String.format("%s - %s", s1, s2));
        }
    }

    public static void e(String s1, String s2, Throwable throwable)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.e(Configs.GetAppName(), String.format("%s - %s", s1, s2), throwable);
        }
    }

    public static void w(String s1, String s2)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.w(Configs.GetAppName(), String.format("%s - %s", s1, s2));
        }
    }

    public static void w(String s1, String s2, Throwable throwable)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.w(Configs.GetAppName(), String.format("%s - %s", s1, s2), throwable);
        }
    }

    public static void d(String s1, String s2)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.d(Configs.GetAppName(), String.format("%s - %s", s1, s2));
        }
    }

    public static void d(String s1, String s2, Throwable throwable)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.d(Configs.GetAppName(), String.format("%s - %s", s1, s2), throwable);
        }
    }

    public static void v(String s1, String s2)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.v(Configs.GetAppName(), String.format("%s - %s", s1, s2));
        }
    }

    public static void v(String s1, String s2, Throwable throwable)
    {
        if (Configs.IsDebug())
        {
            android.util.Log.v(Configs.GetAppName(), String.format("%s - %s", s1, s2), throwable);
        }
    }

    private static void dumpLog()
    {
        // The destination path comes from CacheLog and is also echoed in the notes shown below.
        String s = fentario.mchatcore.cache.CacheLog.getLogFileByTime();
        ArrayList arraylist = new ArrayList();
        arraylist.add("logcat");
        arraylist.add("-v");
        arraylist.add("time");
        arraylist.add("-d");
        arraylist.add("-f");
        arraylist.add(s);
        arraylist.add("-s");
        arraylist.add((new StringBuilder()).append(Configs.GetAppName()).append(":V").toString());
        try
        {
            // exec only starts the process and does not wait for it, so the success note means
            // logcat was launched, not that the file is complete.
            java.lang.Runtime.getRuntime().exec((String[])arraylist.toArray(new String[arraylist.size()]));
            CoreApp.ShowNote((new StringBuilder()).append("Log dumped to ").append(s).toString());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            CoreApp.ShowNote((new StringBuilder()).append("FAILED to dump log to ").append(s).toString());
        }
    }

    private static boolean isLoggable(String s, int i)
    {
        // This check depends on the platform's per-tag level and ignores Configs.IsDebug().
        return android.util.Log.isLoggable(s, i);
    }
}
