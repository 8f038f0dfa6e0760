/*
 * Checks ExtensionUtil.insert2Album and SingleMediaScanner under Robolectric. The content
 * resolver's shadow records each media-store insert and sends bytes written to a registered row
 * into an in-memory stream. fileForAlbum prepares a source file and ties the expected album row to
 * a buffer. The tests then compare the returned URI, the copied bytes, and the MIME type and
 * relative path of the last insert. A missing source must come back as its own path, and the
 * scanner test polls the main looper until the callback runs.
 */
package com.galnero.hidden.object.difference.clue.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.galnero.hidden.object.difference.clue.cn.share.SingleMediaScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ExtensionUtilTest {

    /**
     * Writes a file into the app's files and lets the media store take its copy as the row at
     * albumUri (without a provider, Robolectric numbers a test's inserts 1, 2, ...).
     */
    public static File fileForAlbum(String name, byte[] bytes, Uri albumUri, ByteArrayOutputStream album) throws IOException {
        // registerOutputStream makes any stream opened on albumUri write into album. The caller
        // must pass the row number the next insert will get, or the copy lands in a row nobody
        // reads.
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        shadowOf(app.getContentResolver()).registerOutputStream(albumUri, album);
        return file;
    }

    /**
     * Needs at least one recorded insert, since get(size - 1) throws on an empty list. The Uri
     * check fails the test unless the newest insert targeted the expected collection.
     */
    private static ContentValues lastInsert(Uri store) {
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(store, last.getUri());
        return last.getContentValues();
    }

    @Test
    public void pngAndMp4AreCopiedIntoTheirAlbumFolders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        ByteArrayOutputStream pictures = new ByteArrayOutputStream();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // This is row 1 because it is this test's first insert.
        File shot = fileForAlbum("shot.png", png, Uri.withAppendedPath(images, "1"), pictures);

        assertEquals(images + "/1", ExtensionUtil.insert2Album(app, shot.getPath()));
        assertArrayEquals(png, pictures.toByteArray());
        ContentValues row = lastInsert(images);
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Environment.DIRECTORY_PICTURES, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // 5000 bytes is 2048 + 2048 + 904, with a nonzero last byte. A copy that stopped after one
        // or two 2048-byte chunks would drop the tail and fail the array compare.
        byte[] mp4 = new byte[5000];
        mp4[4999] = 9;
        ByteArrayOutputStream movies = new ByteArrayOutputStream();
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // This is row 2 because the image copy above was insert 1 in this same test.
        File clip = fileForAlbum("clip.mp4", mp4, Uri.withAppendedPath(videos, "2"), movies);

        assertEquals(videos + "/2", ExtensionUtil.insert2Album(app, clip.getPath()));
        assertArrayEquals("copied past the first 2048-byte chunk", mp4, movies.toByteArray());
        row = lastInsert(videos);
        assertEquals("video/mp4", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Environment.DIRECTORY_MOVIES, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void unreadableSourceAnswersItsOwnPath() {
        // The file is never created, so the copy cannot open it, and the result must be this input
        // path rather than a content URI.
        String missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png").getPath();
        assertEquals(missing, ExtensionUtil.insert2Album(RuntimeEnvironment.getApplication(), missing));
    }

    @Test
    public void mediaScannerScansTheFileAndRunsTheCallback() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scan.png");
        assertTrue(shot.createNewFile());
        // An AtomicBoolean gives the lambda a flag it can set, since a captured local must be
        // effectively final, and this thread can read it safely.
        AtomicBoolean ran = new AtomicBoolean();
        new SingleMediaScanner(RuntimeEnvironment.getApplication()).scanFile(shot.getPath(), () -> ran.set(true));
        // Polls at most 250 times 20 ms, about 5 s, draining the main looper on each pass so
        // callbacks posted there run. The loop ends as soon as the flag is set.
        for (int i = 0; i < 250 && !ran.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ran.get());
    }
}
