/*
 * Robolectric tests for the account screen. Each tapped row must start its expected activity, and
 * the about screen must load a bundled asset page in its WebView. Every row check builds a fresh
 * MemberActivity and reads the next started intent from its shadow, so each screen instance takes
 * exactly one tap.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lenovo.cloudPrint.IntelligentPlatform.EntryActivity;
import com.lenovo.cloudPrint.editinfo.PhoneNumberRegiteActivity;
import com.lenovo.cloudPrint.printRecord.PrintRecordActivity;
import com.torrero.printer.ui.ProductListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Loopback;
import standin.Ui;

/** The account screen's rows, and the about page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Loopback.wifi();
    }

    /**
     * Builds a new account screen for every row so that earlier taps leave no started intent
     * behind. Returns the class name of the activity that the tap starts.
     */
    private static String opens(int row) {
        MemberActivity account = Robolectric.buildActivity(MemberActivity.class).setup().get();
        Ui.tap(account.findViewById(row));
        // getNextStartedActivity returns the oldest started intent; if a row started nothing this
        // would be null and the call would throw a NullPointerException.
        return shadowOf(account).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        assertEquals(HelpActivity.class.getName(), opens(R.id.mm_ll_one_rl_one));
        assertEquals(CopyrightExplainActivity.class.getName(), opens(R.id.mm_ll_two_rl_one));
        assertEquals(EntryActivity.class.getName(), opens(R.id.mm_ll_two_rl_two));
        assertEquals(InviteActivity.class.getName(), opens(R.id.mm_ll_two_rl_three));
        assertEquals(PrintRecordActivity.class.getName(), opens(R.id.mm_ll_three_rl_three));
        // the merchant row needs a registered phone first
        assertEquals(PhoneNumberRegiteActivity.class.getName(), opens(R.id.mm_ll_three_rl_one));
    }

    @Test
    public void theFavouritesRowGoesOnToTheProductsOnceThePhoneIsRegistered() {
        MemberActivity account = Robolectric.buildActivity(MemberActivity.class).setup().get();
        Ui.tap(account.findViewById(R.id.mm_ll_three_rl_two));
        Intent next = shadowOf(account).getNextStartedActivity();
        // Without a registered phone, the favourites row goes to registration first and carries
        // the real destination's class name in the To extra.
        assertEquals(PhoneNumberRegiteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ProductListActivity.class.getName(), next.getStringExtra("To"));
    }

    @Test
    public void aboutShowsTheBundledPage() {
        CopyrightExplainActivity about = Robolectric.buildActivity(CopyrightExplainActivity.class).setup().get();
        WebView page = (WebView) about.findViewById(R.id.copyright_webview);
        // The check compares the last URL the WebView shadow recorded, so the page must start
        // loading during setup.
        assertEquals("file:///android_asset/lenovoprint.htm", shadowOf(page).getLastLoadedUrl());
    }
}
