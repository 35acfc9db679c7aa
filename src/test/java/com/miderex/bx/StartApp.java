package com.miderex.bx;

import android.content.Intent;

import org.junit.Test;

/**
 * The start command (mvn -q test -Dtest=StartApp): with the backend stand-in up, starts the
 * manifest's launcher under Robolectric, runs its splash delay and prints the screen it reached.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Intent next = StartTest.startApp();
        System.out.println("reached: " + (next == null ? "(none)" : next.getComponent().getClassName()));
    }
}
