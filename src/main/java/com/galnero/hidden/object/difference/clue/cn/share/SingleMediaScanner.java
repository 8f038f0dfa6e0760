/*
 * Wraps one MediaScannerConnection so callers can submit files for media scanning, each with an
 * optional completion callback keyed by path. scanFile scans at once while connected; otherwise it
 * queues the path and reconnects. onMediaScannerConnected scans everything queued, and
 * onScanCompleted removes the path from the queue, then runs and removes its callback. Because
 * callbacks are keyed by path, a second scanFile for the same path replaces the earlier callback.
 */
package com.galnero.hidden.object.difference.clue.cn.share;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mMediaScannerConnection;
    // Filled on the caller's thread and emptied on the scanner's callback thread.
    private Map<String, Runnable> mRunnableHashMap = Collections.synchronizedMap(new HashMap<>());
    private List<String> mPendingFileNameList = Collections.synchronizedList(new LinkedList<>());

    public SingleMediaScanner(Context context) {
        mMediaScannerConnection = new MediaScannerConnection(context, this);
        // Connecting is asynchronous, so files submitted before onMediaScannerConnected land in
        // the pending list.
        mMediaScannerConnection.connect();
    }

    public void scanFile(String fileName, Runnable runnable) {
        // The callback is registered first: the scan completes on another thread and may finish
        // before this method returns.
        if (runnable != null) {
            mRunnableHashMap.put(fileName, runnable);
        }
        if (mMediaScannerConnection.isConnected()) {
            mMediaScannerConnection.scanFile(fileName, checkMime(fileName));
        } else {
            mPendingFileNameList.add(fileName);
            mMediaScannerConnection.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        for (int i = 0; i < mPendingFileNameList.size(); i++) {
            // Pending paths stay listed until their scan completes, so a later reconnect scans any
            // that have not finished again.
            mMediaScannerConnection.scanFile(mPendingFileNameList.get(i), checkMime(mPendingFileNameList.get(i)));
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Removes the path whether or not it was pending. The callback then runs on the scanner's
        // callback thread, not the thread that called scanFile.
        mPendingFileNameList.remove(path);
        if (mRunnableHashMap.containsKey(path)) {
            Runnable runnable = mRunnableHashMap.get(path);
            if (runnable != null) {
                runnable.run();
            }
            mRunnableHashMap.remove(path);
        }
    }

    public void release() {
        // Only disconnects; pending paths and callbacks are kept.
        if (mMediaScannerConnection.isConnected()) {
            mMediaScannerConnection.disconnect();
        }
    }

    /**
     * Chooses the MIME type from the file ending alone. "photo.jpg" gives image/jpeg, "a.png"
     * gives image/png, and any other ending, such as "clip.mov", gives video/mp4; an empty name
     * gives "".
     */
    private String checkMime(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (fileName.endsWith("png")) {
            return "image/png";
        } else {
            return "video/mp4";
        }
    }

}
