package com.cynovia.spinningbike;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Command-line entry: the app's start under Robolectric (StartProgram), outside mvn test. */
public class Start {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartProgram.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILURE: " + f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
