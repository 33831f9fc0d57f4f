package com.prilavia.date;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's alarm sounds, as Android holds them: rows of the media store's internal audio table
 * (title, is_alarm), the default alarm sound in Settings.System, and each sound playable by the host's
 * MediaPlayer. Robolectric has no media store of its own.
 */
public final class Ringtones extends ContentProvider {

    private static SQLiteDatabase db;

    /** Puts alarm sounds with these titles on the device; the first is the default alarm sound. Returns their uris. */
    public static List<Uri> install(String... titles) {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, is_alarm INTEGER)");
        Robolectric.setupContentProvider(Ringtones.class, MediaStore.AUTHORITY);
        List<Uri> uris = new ArrayList<>();
        for (String title : titles) {
            ContentValues row = new ContentValues();
            row.put("title", title);
            row.put("title_key", title.toLowerCase());
            row.put("is_alarm", 1);
            uris.add(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf(db.insert("audio", null, row))));
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, uris.get(0).toString());
        uris.add(Settings.System.DEFAULT_ALARM_ALERT_URI);
        for (Uri uri : uris) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        uris.remove(Settings.System.DEFAULT_ALARM_ALERT_URI);
        return uris;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://media/internal/audio/media[/ID]: the internal volume holds the sounds, the others none. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String where = "internal".equals(path.get(0)) ? "1" : "0";
        if (path.size() > 3) {
            where += " AND _id=" + Long.parseLong(path.get(3));
        }
        if (selection != null && !selection.isEmpty()) {
            where += " AND (" + selection + ")";
        }
        return db.query("audio", projection, where, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "audio/ogg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
