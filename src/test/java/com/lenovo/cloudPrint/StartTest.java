package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import standin.Loopback;

/** The program's start from its launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Loopback.wifi();
    }

    @Test
    public void firstRunShowsTheHelpTour() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(HelpActivity.class.getName())) {
            next = shadowOf(login.get()).getNextStartedActivity();
        }
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
    }
}
