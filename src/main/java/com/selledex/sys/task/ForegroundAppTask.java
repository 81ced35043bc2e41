/*
 * Polls on the HandlerTaskScheduler worker whether any watched package is in front, and writes a
 * report into the task's message when that answer changes. init picks one of three detection
 * paths: usage stats when permitted, a scan of /proc cgroup files through ProcessCache otherwise,
 * or the process or task lists when useRunningTasks is set. init also sets the scheduler's global
 * interval. watch adds packages and restarts a three-second timer. process compares the detected
 * top package with the watched list. A true result makes the scheduler send the message and then
 * call cancel, which empties the list and drops the singleton.
 */
package com.selledex.sys.task;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Detects whether one of the watched packages is in the foreground and passes
 * the result to the handler when that state changes.
 */

public final class ForegroundAppTask extends HandlerTaskScheduler.HandlerTask {

    private static ForegroundAppTask instance = null;
    private UsageStatsManager usageStatsManager;
    private ProcessCache processCache;
    /**
     * Time of the latest watch call; process reports "not watched" only after more than 3000 ms
     * have passed since it.
     */
    private long lastWatchTime;
    /**
     * Last package found by the usage-stats path; it is reused when a query window yields no
     * entries.
     */
    private String lastForegroundPackage;
    private ActivityManager activityManager = null;
    private List<String> watchedPackages = new ArrayList<>();
    /**
     * Starts true, so a first poll that finds no watched package in front lands in the timer
     * branch of process.
     */
    private boolean wasWatched = true;
    public boolean useRunningTasks = false;
    public boolean usageStatsAllowed = false;
    private Field processStateField;


    private ForegroundAppTask() {
        try {
            // Looked up only on Lollipop and later; the field stays null otherwise or when it is
            // absent, and findTopPackageLollipop then returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            }
        } catch (NoSuchFieldException ignore) {
        }
    }

    /**
     * init runs on every call, so each call rechecks the permission and can reset the interval.
     */
    public static ForegroundAppTask getInstance(Context context) {
        if (instance == null) {
            instance = new ForegroundAppTask();
        }
        return instance.init(context);
    }

    public static void reset() {
        if (instance != null) {
            instance.cancel();
        }
    }

    /**
     * On API 19 itself no check runs and mode stays 0, which equals MODE_ALLOWED, so the result
     * there is true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());

        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Only processes at IMPORTANCE_FOREGROUND with importanceReasonCode 0 are considered. The
     * hidden processState value is read reflectively, and -1 is used if the read fails. The first
     * such process with state 1 yields the first of its packages that is watched, or null. State 2
     * yields its first package. Other states are skipped. An exception returns null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findTopPackageLollipop() {
        String name = null;
        try {
            if (processStateField != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                        .getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || process.importanceReasonCode != 0) {
                        continue;
                    }

                    int state = -1;
                    try {
                        state = processStateField.getInt(process);
                    } catch (Exception ignored) {
                    }
                    if (state == 1) {
                        for (int i = 0; i < process.pkgList.length; i++) {
                            if (watchedPackages.contains(process.pkgList[i])) {
                                name = process.pkgList[i];
                                return name;
                            }
                        }
                        return null;
                    } else if (state == 2) {
                        name = process.pkgList[0];
                        return name;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * A duplicate package is not added again, but the timer is restarted anyway.
     */
    public ForegroundAppTask watch(ComponentName component) {
        String packageName = component.getPackageName();
        if (!watchedPackages.contains(packageName)) {
            watchedPackages.add(packageName);
        }
        lastWatchTime = System.currentTimeMillis();
        return this;
    }

    /**
     * Returns false without detecting anything while the watched list is empty.
     */
    @Override
    protected boolean process(Message message) {
        //Here store the result package name
        String topPackage = null;
        //Get top package name on different os version.
        boolean change = false;
        if (!watchedPackages.isEmpty()) {
            if (!useRunningTasks) {
                if (usageStatsAllowed) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && usageStatsManager != null) {
                        long currentTime = System.currentTimeMillis();
                        // Queries the last 5000 ms and keeps the entry with the greatest
                        // getLastTimeUsed. On a tie the earlier entry wins, because the comparison
                        // is strict.
                        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, currentTime - 1000 * 5, currentTime);
                        if (stats != null && !stats.isEmpty()) {
                            int j = 0;
                            for (int i = 0; i < stats.size(); i++) {
                                if (stats.get(i).getLastTimeUsed() > stats.get(j).getLastTimeUsed()) {
                                    j = i;
                                }
                            }
                            topPackage = stats.get(j).getPackageName();
                        }
                        if (topPackage == null) {
                            topPackage = lastForegroundPackage;
                        } else {
                            lastForegroundPackage = topPackage;
                        }
                    }
                } else {
                    ProcessCache cache = processCache;
                    List<String> observed = watchedPackages;
                    // Rescans /proc only when some watched name has no pid yet. nameToPid is only
                    // added to here, so a stored pid stays until a later scan overwrites it or
                    // init replaces the cache.
                    if (!cache.nameToPid.keySet().containsAll(observed)){
                        SparseArray<ProcessCache.ProcessEntry> copyPids = cache.entries;
                        cache.entries = new SparseArray<>();
                        File[] pids = new File("/proc").listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return TextUtils.isDigitsOnly(pathname.getName()) && pathname.isDirectory();
                            }
                        });
                        for (int i = 0; i < pids.length; i++) {
                            int pid = Integer.parseInt(pids[i].getName());
                            // ProcessEntry objects from the previous scan are reused by pid, so a
                            // known process's cmdline is not read again.
                            ProcessCache.ProcessEntry e = copyPids.get(pid);
                            if (copyPids.get(pid) == null) {
                                e = cache.new ProcessEntry(pid);
                            }
                            cache.entries.put(pid, e);
                            // A command line with ':' marks a secondary process, so only main
                            // processes are mapped by name.
                            boolean isMainProcess = !TextUtils.isEmpty(e.cmdline) && !e.cmdline.contains(":");
                            if (isMainProcess) {
                                if (observed.contains(e.getProcessName())) {
                                    cache.nameToPid.put(e.getProcessName(), e.pid);
                                }
                            }
                        }
                    }
                    for (int i = 0; i < observed.size(); ++i) {
                        Integer pid = cache.nameToPid.get(observed.get(i));
                        if (pid == null)
                            continue;
                        ProcessCache.ProcessEntry entry = cache.entries.get(pid);
                        if (entry == null) continue;
                        // The first watched package whose cached pid still has a /proc directory
                        // and whose cgroup text lacks bg_non_interactive counts as top. readAll
                        // returns "" for an unreadable file, and "" passes this test.
                        if (new File(String.format("/proc/%d", entry.pid)).exists()) {
                            String cgroup = ProcessCache.ProcessEntry.readAll(String.format("/proc/%d/cgroup", entry.pid));
                            boolean isFore = cgroup != null && !cgroup.contains("bg_non_interactive");
                            if (isFore) {
                                topPackage = entry.getProcessName();
                                break;
                            }
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                topPackage = findTopPackageLollipop();
            } else {
                // Pre-Lollipop path: the top activity of the single most recent task gives the
                // package.
                List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
                if (taskInfos != null && taskInfos.size() > 0) {
                    ComponentName topTask = taskInfos.get(0).topActivity;
                    topPackage = topTask.getPackageName();
                }
            }

            // wasWatched flips whenever it equals the current result, so a steady state enters the
            // first branch on alternate polls. Worked case: wasWatched false and isWatched false
            // flips it to true, and with arg1 still 0 the report goes out with arg1 -1.
            boolean isWatched = watchedPackages.contains(topPackage);
            if (wasWatched == isWatched) {
                change = true;
            } else {
                change = false;
            }
            if (change) {
                wasWatched = !wasWatched;
                // Skips the report when arg1 already holds the matching state, so each transition
                // is sent only once: 0 while a watched package is in front, -1 once it is not.
                boolean skip = isWatched == (message.arg1 == 0);
                if (!skip) {
                    message.obj = topPackage;
                    message.arg1 = isWatched ? 0 : -1;
                    change = true;
                } else {
                    change = false;
                }
            } else {
                // Outside a transition, a result with no watched package in front is reported with
                // arg1 -1 once the watch timer has run out, whatever arg1 already holds.
                if (!isWatched && lastWatchTime + 3000 < System.currentTimeMillis()) {
                    change = true;
                    message.obj = topPackage;
                    message.arg1 = -1;
                }
            }

        }
        return change;
    }

    /**
     * Must first be called with a non-null Context, because the checks below use activityManager
     * and the context.
     */
    public ForegroundAppTask init(Context context) {
        if (activityManager == null && context != null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        // Once true, useRunningTasks stays true. On M and later it is false. On Lollipop up to M
        // it is true when more than two running processes are listed. Below Lollipop it is true.
        if (!useRunningTasks) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                useRunningTasks = false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                useRunningTasks = activityManager.getRunningAppProcesses().size() > 2;
            } else useRunningTasks = true;
        }

        if (!useRunningTasks) {
            usageStatsAllowed = hasUsageStatsPermission(context);
            // usageStatsManager is built only once; a later call keeps it and its interval.
            if (usageStatsAllowed) {
                if (usageStatsManager == null)
                    usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                HandlerTaskScheduler.intervalMs = 100;
            } else {
                // Each init without the permission builds an empty cache, so pid lookups start
                // over.
                processCache = new ProcessCache();
                HandlerTaskScheduler.intervalMs = 200;
            }
        }

        return this;
    }

    /**
     * Also runs when the scheduler's worker removes this task after a report. One report therefore
     * ends the watch, and the next getInstance builds a fresh object.
     */
    @Override
    public void cancel() {
        super.cancel();
        watchedPackages.clear();
        instance = null;
    }
}
