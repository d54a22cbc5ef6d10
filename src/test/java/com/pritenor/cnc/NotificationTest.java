package com.pritenor.cnc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

public class NotificationTest extends StandIn {

    @Test
    public void theHomeBadgeShowsTheUnreadCountAndOpensTheListWhichMarksThemRead() {
        StandInServer.User user = server.addUser("Pooja Nair", "9876500050", "pooja@example.com", "pw");
        server.addNotification(user.id, "Your report is ready");
        server.addNotification(user.id, "Booking confirmed");
        new SqlController(RuntimeEnvironment.getApplication()).insertUser(user.id, user.name, user.mobile, user.email, "");
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveNotification("2");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("2", MainActivity.notifCount.getText().toString());
        MainActivity.notifCount.performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), list.getComponent().getClassName());

        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, list).setup().get();
        settle();
        ListView rows = notifications.findViewById(R.id.lstNotification);
        assertEquals(2, rows.getAdapter().getCount());
        TextView first = rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtMessage);
        assertEquals("Your report is ready", first.getText().toString());
        assertEquals(0, server.unread(user.id));
    }
}
