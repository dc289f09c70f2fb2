package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.dalrovex.messagebackup.activity.MainActivity;

import desktopstandin.DesktopStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private DesktopStandIn desktop;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.connectWifi();
        TestHost.grant(MainActivity.permissionsCommon);
        desktop = TestHost.startDesktop("home");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestHost.reset();
        desktop.stop();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.id_textview_statusvalue)).getText().toString();
    }

    @Test
    public void findsTheDesktopAndShowsTheBackupButtons() {
        MainActivity activity = open();
        TestHost.runUntil("connected state", () -> status(activity).equals(activity.getString(R.string.ui_sync_details_label_server_connect)));

        assertTrue(desktop.isDeviceConnected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_main_linearlayout_backupsmstopc).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_main_linearlayout_backupwhatsapptopc).getVisibility());
        assertEquals(activity.getString(R.string.ui_button_label_server_connect_backupsms),
                ((TextView) activity.findViewById(R.id.id_main_textview_backupsmstopc)).getText().toString());
    }
}
