/*
 * Runs one command in a new sh process and returns its standard output as a list of lines.
 * Standard error is not read, and the exit status is ignored.
 */
package com.albetix.clean.base.shell;

import com.matrix.framework.utils.CloseUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class ShellRunner {
    public static ArrayList<String> runShell(String cmd) {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader br = null;
        ArrayList<String> outputLines = new ArrayList<>(30);
        try {
            process = Runtime.getRuntime().exec("sh");
            os = new DataOutputStream(process.getOutputStream());
            // The exit that follows the command makes the shell end after it, which closes its
            // output and ends the read loop.
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // Read while the shell runs, so output larger than the pipe buffer cannot block it.
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while((line = br.readLine()) != null) {
                outputLines.add(line);
            }
            // Called only after the output ends, so it waits just for the process to finish
            // exiting.
            process.waitFor();
        } catch (Exception e) {
            // On failure the lines read so far are returned.
        } finally {
            CloseUtils.INSTANCE.closeQuietly(br);
            CloseUtils.INSTANCE.closeQuietly(os);
            if (process != null) {
                try {
                    // Runs on both success and failure, ending the process if it is still alive.
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return outputLines;
    }

    private ShellRunner() {}

    public static final ShellRunner INSTANCE = new ShellRunner();
}
