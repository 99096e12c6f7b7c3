package com.cy.hd_card;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.okhttputils.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

import standin.card.SimCityCard;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test shares: the stand-in server with OkHttpUtils pointed at it, and a phone NFC
 * whose IsoDep talks to a simulated city card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.CardIsoDep.class)
public abstract class AppTestSupport {
    protected StandInServer server;

    @Before
    public void startServer() {
        // A fresh server for each test, so members and orders never carry over between tests.
        server = StandInServer.start();
        // Every request the app makes through OkHttpUtils goes to this server.
        OkHttpUtils.initClient(server.redirectingClient());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the app's requests and runs their callbacks. */
    protected void settle() throws InterruptedException {
        // Call after any action that sends a request, before asserting on its result.
        server.settle();
    }

    /** A member registered on the server and logged in on the phone, as LoginActivity stores it. */
    protected String loginAs(String account, String password) {
        // Every account gets the same phone number, so a test that logs in twice needs addMember
        // with its own number.
        String id = server.addMember(account, "13800000001", password);
        UserEntity user = new UserEntity();
        user.setUserId(id);
        user.setClientName(account);
        // Stored the way LoginActivity stores it, so screens see a logged-in user without going
        // through login.
        PreferencesToolkits.updateLocalUserInfo(RuntimeEnvironment.getApplication(), user);
        return id;
    }

    /** The next screen the activity started, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Null when the activity started nothing, which makes the next line throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** An NFC tag intent, as the system delivers it, for a simulated card held to the phone. */
    protected static Intent tap(SimCityCard card) {
        // Static, so the card stays held to the phone across later taps until it is replaced.
        CardIsoDep.card = card;
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /**
     * Runs pending main-thread work, such as fragment transactions after a tab click.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's IsoDep: its APDUs go to the simulated card held to the phone. */
    @Implements(IsoDep.class)
    public static class CardIsoDep extends ShadowIsoDep {
        static SimCityCard card;

        @Implementation
        @Override
        protected byte[] transceive(byte[] data) throws IOException {
            // With no card set, transceive fails the way it does when a card is lifted away.
            if (card == null) {
                throw new IOException("Tag was lost.");
            }
            return card.transceive(data);
        }
    }
}
