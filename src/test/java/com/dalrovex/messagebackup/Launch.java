/*
 * Starts the app through its launcher intent, with the desktop program, two SMS conversations and
 * Wi-Fi set up first, and waits until the home screen is ready to back up. While waiting it
 * answers each permission request the activity makes, as a user who allows everything. It then
 * prints the status and the visible buttons' texts, saves a PNG of the window under target/launch,
 * and shuts down the activity and the desktop.
 */
package com.dalrovex.messagebackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrovex.messagebackup.service.ServerWaitingThread;

import desktopstandin.DesktopStandIn;
import devicestandin.PhoneDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs the app as its users do, with Robolectric as the phone. It does the host's part
 * only (the desktop stand-in, the phone's data, Wi-Fi, the user's answers to permission requests)
 * and lets the app's own classes do the rest. Run it by name: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        File out = new File("target/launch");
        DesktopStandIn desktop = new DesktopStandIn(new File(out, "desktop"));
        desktop.start();
        // Registered before addConversation, whose inserts go to the content uris it serves.
        PhoneDataProvider.register();
        addConversation(1, "+15550101", "Dinner at eight?", "See you there");
        addConversation(2, "+15550202", "The parcel has arrived", "Thanks!");
        TestHost.connectWifi();

        // Resolving the launcher from the package manager, rather than naming an activity class,
        // starts the activity a user's tap on the icon would start.
        Intent launchIntent = TestHost.app().getPackageManager().getLaunchIntentForPackage(TestHost.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchIntent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launchIntent).setup();
        Activity activity = controller.get();
        // The condition is polled: each round first answers any pending permission request, then
        // requires the desktop to see the device, serverType to be 0 or more, and the SMS backup
        // button to be visible.
        TestHost.runUntil("the desktop program to connect", () -> {
            answerPermissionRequest(activity);
            return desktop.isDeviceConnected() && ServerWaitingThread.serverType >= 0
                    && activity.findViewById(R.id.id_main_linearlayout_backupsmstopc).getVisibility() == View.VISIBLE;
        });

        System.out.println("Status: " + TestHost.text(activity, R.id.id_textview_statusvalue));
        // Only the buttons currently visible are printed.
        for (int id : new int[]{R.id.id_main_linearlayout_backupsmstopc, R.id.id_main_linearlayout_backupwhatsapptopc, R.id.id_main_linearlayout_tool}) {
            View button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                System.out.println("Button: " + buttonText((ViewGroup) button));
            }
        }
        File screenshot = new File(out, "home.png");
        View screen = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is real; the class's native graphics mode
        // makes draw render actual pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + screenshot.getPath());

        controller.pause().stop().destroy();
        desktop.stop();
    }

    /** The user allows what the app asks for, and the system hands the answer to the activity. */
    private static void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The last request stays the same until the app makes another, so a first permission
        // already granted means it was answered; this stops every poll from answering it again.
        if (request == null || activity.checkSelfPermission(request.requestedPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Granting before delivering the result means any check the activity makes inside
        // onRequestPermissionsResult finds the permission held.
        TestHost.grant(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Each thread gets a canonical address with the same id, a conversation row pointing at it,
     * and two messages: the received one (type 1) two minutes ago and the sent reply (type 2) one
     * minute ago, which is also the snippet.
     */
    private static void addConversation(long threadId, String address, String received, String sent) {
        long now = System.currentTimeMillis();
        TestHost.insert("content://mms-sms/canonical-addresses", "_id", threadId, "address", address);
        TestHost.insert("content://mms-sms/conversations?simple=true", "_id", threadId, "date", now, "snippet", sent,
                "recipient_ids", String.valueOf(threadId), "message_count", 2);
        TestHost.insert("content://sms", "thread_id", threadId, "address", address, "body", received, "date", now - 120000L, "type", 1);
        TestHost.insert("content://sms", "thread_id", threadId, "address", address, "body", sent, "date", now - 60000L, "type", 2);
    }

    /**
     * Returns the text of the first visible direct TextView child, or "" when there is none;
     * deeper descendants are not searched.
     */
    private static String buttonText(ViewGroup button) {
        for (int i = 0; i < button.getChildCount(); i++) {
            View child = button.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }
}
