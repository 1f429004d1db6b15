/*
 * Interactive console driver: main runs the single play test through JUnitCore, and that test
 * reads commands from standard input, applies each to one Device and prints the screen after it.
 */
package com.ralvalor.hotsand;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app under Robolectric, its host here, from its launcher activity, and takes typed
 * commands, showing the screen after each: tap TEXT (or TEXT #N, its N-th view), type TEXT, back,
 * home, open, wait SECONDS, network on, network off, end video, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    public static void main(String[] args) {
        // Turns off Robolectric's preinstrumented Android jars for this run; it must be set before
        // JUnitCore starts the runner.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Play.class);
        // Failures are printed as stack traces; the process exits 0 only when the run succeeded, 1
        // otherwise.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Device device = new Device();
        device.open();
        System.out.print(device.screen());
        // UTF-8 input lets Cyrillic text typed for tap or type match the app's strings.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // The loop ends at end of input or on a quit line; each line is trimmed before its prefix
        // is matched.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            try {
                if (line.startsWith("tap ")) {
                    device.tap(line.substring(4));
                } else if (line.startsWith("type ")) {
                    device.type(line.substring(5));
                } else if (line.startsWith("wait ")) {
                    device.waitSeconds(Double.parseDouble(line.substring(5)));
                } else if (line.startsWith("network ")) {
                    // Any network command ending in "on" turns the network on; anything else,
                    // "off" included, turns it off.
                    device.network(line.endsWith("on"));
                } else if (line.equals("back")) {
                    device.back();
                } else if (line.equals("home")) {
                    device.home();
                } else if (line.equals("open")) {
                    device.open();
                } else if (line.equals("end video")) {
                    device.endVideo();
                } else {
                    System.out.println("commands: tap TEXT, type TEXT, back, home, open, wait SECONDS, network on|off, end video, quit");
                    // An unknown command prints the help line and skips the screen reprint.
                    continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print(device.screen());
        }
    }
}
