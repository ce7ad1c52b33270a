/*
 * Starts the SDK once from onCreate, printing each status change and keeping the message of an
 * IllegalStateException from the start call in startFailure instead of letting it end onCreate.
 */
package com.calvimex.example;

import android.app.Application;

import com.calvimex.sdk.Calvimex;

/**
 * An app that embeds the SDK: it starts it from onCreate with the licence key given as the
 * system property "license", and prints each status change.
 */
public class ExampleApplication extends Application {

    /** Why the SDK did not start, or null when it did. */
    String startFailure;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the start call, so status changes raised during start are printed too.
        Calvimex.setStatusListener((ready, accelerating, reasonCode, reasonMessage) ->
                System.out.printf("Status changed: ready=%b accelerating=%b reason=%d (%s)%n",
                        ready, accelerating, reasonCode, reasonMessage));
        try {
            Calvimex.startCalvimexAcceleration(this, System.getProperty("license"));
        } catch (IllegalStateException e) {
            startFailure = e.getMessage();
        }
    }
}
