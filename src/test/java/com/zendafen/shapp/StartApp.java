package com.zendafen.shapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher and prints the screen it reaches (README: "Start the app").
 * With -Dstart.user and -Dstart.pass it then signs in on the sign-in screen and prints the next.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppRunner app = new AppRunner();
        Activity screen = app.start();
        print(screen);
        String user = System.getProperty("start.user");
        // Signs in only when a user is given and the screen reached has the sign-in button.
        if (user != null && screen.findViewById(R.id.loginbtn) != null) {
            // With no password given, an empty one is used.
            print(app.signIn(screen, user, System.getProperty("start.pass", "")));
        }
    }

    private static void print(Activity screen) {
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String text : AppRunner.texts(screen)) System.out.println("  " + text);
    }
}
