package com.zennora.reader.activity;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.event.CalenderEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.TimeZone;

/**
 * Puts a reminder in the user's calendar for a web page: the event (title, description,
 * start_time in ms) with an alarm previous_minutes before it. The page learns the outcome as a
 * CalenderEvent tagged with its request_code; the screen has no view of its own.
 */
@Route(path = "/go/deepcalender")
public class DeepCalenderActivity extends BaseActivity {

    private static final int REQUEST_CALENDAR = 2019;

    @Override
    protected void initContent() {
        requestRuntimePermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                REQUEST_CALENDAR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CALENDAR) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        EventBus.getDefault().post(new CalenderEvent(getIntent().getStringExtra("request_code"), granted && addEvent()));
        finish();
    }

    /** Writes the event into the first calendar; false when there is none or the write fails. */
    private boolean addEvent() {
        long calendarId = -1;
        try (Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            return false;
        }
        if (calendarId < 0) {
            return false;
        }
        long start = getIntent().getLongExtra("start_time", System.currentTimeMillis());
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, getIntent().getStringExtra("title"));
        event.put(CalendarContract.Events.DESCRIPTION, getIntent().getStringExtra("description"));
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, start + 60 * 60 * 1000L);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        try {
            Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri == null) {
                return false;
            }
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, getIntent().getIntExtra("previous_minutes", 0));
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
