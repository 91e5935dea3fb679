/*
 * Keeps calibration sessions on the device as one JSON file per session id, inside a directory
 * under the app's internal files folder, until they are deleted. save serializes a session with
 * Gson, loadAll parses every stored file back, delete removes one file by id, and count reports
 * how many files are stored. Each operation finds the directory through dir(), which creates it
 * when needed. All callers share the single INSTANCE, and its synchronized methods run one at a
 * time.
 */
package com.galnolio.collector;

import android.content.Context;

import kotlin.io.FilesKt;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PendingSessionStore — on-device JSON queue for pending sessions.
 *
 * Stored as JSON files in app internal storage (pending_sessions/ directory).
 * Each file is named {sessionId}.json.
 *
 * Thread-safety: public operations are synchronized on the store instance.
 */
public final class PendingSessionStore {

    public static final PendingSessionStore INSTANCE = new PendingSessionStore();
    public static final int $stable = 8;

    private static final String DIR = "pending_sessions";
    private static final Gson gson = new Gson();

    private PendingSessionStore() {}

    /**
     * The path is rebuilt on every call. The result of mkdirs is not checked, so a directory that
     * already exists is simply reused.
     */
    private File dir(Context ctx) {
        File d = new File(ctx.getFilesDir(), DIR);
        d.mkdirs();
        return d;
    }

    public synchronized void save(Context ctx, CalibrationSession session) {
        // Written to a temporary file first, then renamed into place.
        File file = new File(dir(ctx), session.getSessionId() + ".json.tmp");
        String json = gson.toJson(session);
        FilesKt.writeBytes(file, json.getBytes(StandardCharsets.UTF_8));
        // The temporary name ends in .json.tmp, so the .json filters in loadAll and count do not
        // see the file until this rename gives it its final name.
        file.renameTo(new File(dir(ctx), session.getSessionId() + ".json"));
    }

    public synchronized List<CalibrationSession> loadAll(Context ctx) {
        File[] files = dir(ctx).listFiles(f -> f.getName().endsWith(".json"));
        // listFiles returns null when the directory cannot be listed. That case gives an empty
        // result rather than an exception.
        if (files == null) return Collections.emptyList();
        List<CalibrationSession> out = new ArrayList<>();
        for (File f : files) {
            try {
                String json;
                try (InputStreamReader reader = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                    StringBuilder text = new StringBuilder();
                    char[] buffer = new char[8192];
                    int read;
                    // Reads the file in 8192-character chunks until read returns -1 at end of
                    // stream, so files of any length are read whole.
                    while ((read = reader.read(buffer)) != -1) {
                        text.append(buffer, 0, read);
                    }
                    json = text.toString();
                }
                CalibrationSession s = gson.fromJson(json, CalibrationSession.class);
                // Gson returns null for an empty file, and such a file is left out instead of
                // adding a null entry.
                if (s != null) out.add(s);
            } catch (Throwable ignored) {
                // Unreadable or malformed files are skipped.
            }
        }
        // The order of sessions is the order in which listFiles returned the files; no sorting is
        // done.
        return out;
    }

    public synchronized void delete(Context ctx, String sessionId) {
        // Deleting a session id that has no file only makes delete return false; nothing is
        // thrown.
        new File(dir(ctx), sessionId + ".json").delete();
    }

    public synchronized int count(Context ctx) {
        File[] files = dir(ctx).listFiles(f -> f.getName().endsWith(".json"));
        // Files are counted without being parsed, so a malformed file counts here even though
        // loadAll skips it.
        return files != null ? files.length : 0;
    }
}
