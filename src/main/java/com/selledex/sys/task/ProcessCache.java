/*
 * Holds what the /proc scan in ForegroundAppTask learns. entries maps each pid to a ProcessEntry
 * holding its command line, and nameToPid maps watched process names to pids. A ProcessEntry reads
 * its name once, at construction. The static readers turn missing or unreadable files into null or
 * an empty string instead of throwing.
 */
package com.selledex.sys.task;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.FileReader;

public final class ProcessCache {

    /**
     * Filled only with names the scan is watching; the scan reads entries for the stored pid.
     */
    android.support.v4.util.ArrayMap<String, Integer> nameToPid = new android.support.v4.util.ArrayMap<>();
    SparseArray<ProcessEntry> entries = new SparseArray<>();

    public final class ProcessEntry {
        int pid;
        String cmdline;

        public ProcessEntry(int pid) {
            this.pid = pid;
            cmdline = readFirstLine(String.format("/proc/%d/cmdline", pid));
            if (TextUtils.isEmpty(cmdline) || "null".equals(cmdline)) {
                // Falls back to the second field of /proc/<pid>/stat with the parentheses removed,
                // e.g. "123 (foo) S" gives "foo"; a process that has exited leaves no name.
                String stat = readFirstLine(String.format("/proc/%d/stat", pid));
                cmdline = stat == null ? null : stat.split("\\s+")[1].replace("(", "").replace(")", "");
            }
        }

        /**
         * Lines are joined with no separator. A missing file gives "", and a failure partway
         * through returns the text read before it.
         */
        static String readAll(String filename) {
            String stat = "";
            try {
                BufferedReader reader = new BufferedReader(new FileReader(filename));
                String str;
                while (null != (str = reader.readLine())) {
                    stat += str;
                }
                reader.close();
            } catch (Exception e) {
            }
            return stat;
        }

        /**
         * Returns the trimmed first line, or null when the file is empty, missing or unreadable.
         */
        private static String readFirstLine(String filename) {
            String cmd = null;
            try {
                BufferedReader reader = new BufferedReader(new FileReader(filename));
                String line = reader.readLine();
                if (line != null) line = line.trim();
                cmd = line;
                reader.close();
            } catch (Exception e) {
            }
            return cmd;
        }

        public String getProcessName() {
            // Requires a non-null cmdline; the scan checks this before calling. For example
            // "com.example:remote" gives "com.example", and a name without ':' is returned
            // unchanged.
            if (cmdline.indexOf(":") == -1) return cmdline;
            return cmdline.substring(0, cmdline.indexOf(":"));
        }
    }
}
