/*
 * Exercises ShareUtil.startShare, which reads a JSON share request (app, type, path, title, desc,
 * content) and routes it by the app name. qq and qq_zone go through QQShareActivity to the QQ
 * package and report QQ's reply to the listener, and douyin sends a share intent with the album
 * copy of the file and the given shareId. wechat and wechat_moment send a request to WeChat, and
 * system opens the chooser. A missing QQ or WeChat shows a toast instead of sharing, and a missing
 * required field reports code 1 with the JSON error message.
 */
package com.galnero.hidden.object.difference.clue.cn.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galnero.hidden.object.difference.clue.cn.ExtensionUtilTest;
import com.meldevio.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    /**
     * Each listener call is stored as "code message" so that the tests can compare the calls in
     * order.
     */
    private final List<String> results = new ArrayList<>();
    private final ShareUtil.IShareResultListener listener = (code, msg) -> results.add(code + " " + msg);
    private Activity game;

    @Before
    public void setUp() {
        // ShareUtil keeps this static record between calls. The douyin test shows that a repeat
        // share of the same file is not copied to the album again, so clearing it keeps each
        // test's album copies separate.
        ShareUtil.mSharePath.clear();
        // FileProvider keeps each authority's roots for the process; every test has new app folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String shareInfo(String app, String type, File file) throws Exception {
        return new JSONObject().put("app", app).put("type", type).put("path", "file://" + file.getPath())
                .put("title", "Found them all").put("desc", "level 12").put("content", "come and play").toString();
    }

    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // createNewFile leaves an existing file in place, so one test can call this twice with the
        // same name.
        file.createNewFile();
        return file;
    }

    private static void installQQ() {
        // A package record under the QQ package name is what the install check sees; without it,
        // startShare only toasts.
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = Tencent.QQ_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
    }

    /** Shares through QQShareActivity as the manifest starts it; returns the page and what it sent to QQ. */
    private ActivityController<QQShareActivity> shareToQQ(String shareInfo, Intent[] sent) {
        ShareUtil.startShare(game, shareInfo, listener);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), page.getComponent().getClassName());
        // The share page is built from the intent that ShareUtil started, so its extras reach it
        // as they would in the app.
        ActivityController<QQShareActivity> controller = Robolectric.buildActivity(QQShareActivity.class, page).setup();
        ShadowActivity.IntentForResult toQQ = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, toQQ.intent.getPackage());
        // The array works as an out-parameter, so the caller gets both the controller and the
        // intent sent to QQ.
        sent[0] = toQQ.intent;
        return controller;
    }

    @Test
    public void qqShareWaitsForQQAndReportsItsReply() throws Exception {
        installQQ();
        File shot = file("shot.png");
        Intent[] sent = new Intent[1];
        ActivityController<QQShareActivity> page = shareToQQ(shareInfo("qq", "image", shot), sent);
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, sent[0].getAction());
        // An image share to qq sends req_type 5 and the image as a local path; the zone share
        // below sends 3 and a list of paths.
        assertEquals(5, sent[0].getIntExtra("req_type", 0));
        assertEquals(shot.getPath(), sent[0].getStringExtra("imageLocalUrl"));
        // The file also travels in the clip data as a content URI under the app's own FileProvider
        // authority, which is why the sCache reset in setUp matters here.
        assertEquals("com.galnero.hidden.object.difference.clue.cn.fileprovider",
                sent[0].getClipData().getItemAt(0).getUri().getAuthority());

        // Twenty seconds of main-looper time pass without the page finishing, so it stays open
        // until QQ replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse("the page waits while the player is in QQ", page.get().isFinishing());
        // A reply with ret 0 reaches the listener as code 0 with onComplete and closes the page.
        shadowOf(page.get()).receiveResult(sent[0], Activity.RESULT_OK,
                new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}"));
        assertEquals(Collections.singletonList("0 onComplete"), results);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void qzoneSendsAMoodAndQQErrorsAndCancelsReportOneAndTwo() throws Exception {
        installQQ();
        File shot = file("shot.png");
        Intent[] sent = new Intent[1];
        ActivityController<QQShareActivity> page = shareToQQ(shareInfo("qq_zone", "image", shot), sent);
        assertEquals(Tencent.ACTION_SHARE_TO_QZONE, sent[0].getAction());
        assertEquals(3, sent[0].getIntExtra("req_type", 0));
        assertEquals(Collections.singletonList(shot.getPath()), sent[0].getStringArrayListExtra("imageUrl"));
        // An error code with a message from QQ reaches the listener as code 1 with that message.
        shadowOf(page.get()).receiveResult(sent[0], Activity.RESULT_OK,
                new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6).putExtra(Tencent.EXTRA_ERROR_MSG, "share failed"));

        // The same game activity starts a second share page; the first started intent was already
        // consumed, so the new one is read.
        page = shareToQQ(shareInfo("qq", "image", shot), sent);
        // A cancelled result with no data reports code 2.
        shadowOf(page.get()).receiveResult(sent[0], Activity.RESULT_CANCELED, null);
        assertEquals(List.of("1 share failed", "2 onCancel"), results);
    }

    @Test
    public void qqShareWithoutQQSaysSo() throws Exception {
        // No QQ package is installed in this test, so the install check fails before the share
        // page is started.
        ShareUtil.startShare(game, shareInfo("qq", "image", file("shot.png")), listener);
        assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void douyinSharesTheAlbumCopyOnceWithTheShareId() throws Exception {
        Uri albumUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        File clip = ExtensionUtilTest.fileForAlbum("clip.mp4", new byte[]{1, 2}, albumUri, new ByteArrayOutputStream());
        // douyin shares need a shareId; the chooser-branch test shows that a share without one
        // reports code 1.
        String info = new JSONObject(shareInfo("douyin", "video", clip)).put("shareId", "share-42").toString();
        ShareUtil.startShare(game, info, listener);
        // The same request is sent twice, and the second share reuses the album entry made by the
        // first.
        ShareUtil.startShare(game, info, listener);

        Application app = RuntimeEnvironment.getApplication();
        // One insert statement across two shares shows the album copy is made once per file.
        assertEquals("copied into the album once", 1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        // Each share started its own intent, and these are read back in order.
        for (int i = 0; i < 2; i++) {
            Intent sent = shadowOf(game).getNextStartedActivity();
            assertEquals(DouYinOpenApi.ACTION_SHARE, sent.getAction());
            assertEquals(DouYinOpenApi.DOUYIN_PACKAGE, sent.getPackage());
            assertEquals(List.of(albumUri.toString()), sent.getStringArrayListExtra(DouYinOpenApi.EXTRA_VIDEO_PATHS));
            assertEquals("share-42", sent.getStringExtra(DouYinOpenApi.EXTRA_STATE));
            // The caller entry names this app's DouYinEntryActivity, the activity that takes
            // Douyin's reply.
            assertEquals(app.getPackageName() + ".douyinapi.DouYinEntryActivity",
                    sent.getStringExtra(DouYinOpenApi.EXTRA_CALLER_ENTRY));
        }
    }

    @Test
    public void otherAppsOpenTheChooserWithTheAlbumCopy() throws Exception {
        Uri albumUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        File shot = ExtensionUtilTest.fileForAlbum("shot.png", new byte[]{1, 2}, albumUri, new ByteArrayOutputStream());
        ShareUtil.startShare(game, shareInfo("system", "image", shot), listener);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped in the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Found them all", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream carries albumUri, the album copy's URI, not the file's own path.
        assertEquals(albumUri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void videoTypeAndMissingFieldsInTheChooserBranch() throws Exception {
        // A plain file with no album setup is still enough for the chooser branch to start.
        File clip = file("clip.mp4");
        ShareUtil.startShare(game, shareInfo("system", "video", clip), listener);
        // Reading the first chooser here also removes it, so the null check below sees only the
        // later shares.
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("video/*", send.getType());

        JSONObject noDesc = new JSONObject(shareInfo("system", "video", clip));
        noDesc.remove("desc");
        ShareUtil.startShare(game, noDesc.toString(), listener);
        ShareUtil.startShare(game, shareInfo("douyin", "video", clip), listener);
        assertNull("nothing is shared without desc, or douyin without shareId", shadowOf(game).getNextStartedActivity());
        // org.json's getString reports a missing key as "No value for" the key; ShareUtil passes
        // that message on with code 1 and starts nothing.
        assertEquals(List.of("1 No value for desc", "1 No value for shareId"), results);
    }

    @Test
    public void wechatSharesAWebPageToAFriendAndTextToTheMomentsOrSaysItIsMissing() throws Exception {
        // WeChat is not installed yet, so the share stops at the toast.
        ShareUtil.startShare(game, shareInfo("wechat", "web", file("page")), listener);
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        // From here the WeChat install check passes, and each share's request is read back from
        // WeChatApp.sent().
        WeChatApp.install(0x28000000);
        // For web shares the path field carries the page URL instead of a file.
        JSONObject web = new JSONObject(shareInfo("wechat", "web", file("page"))).put("path", "https://game.example/level/12");
        ShareUtil.startShare(game, web.toString(), listener);
        // The request is rebuilt from the intent's extras to read the scene and message that the
        // SDK packed.
        SendMessageToWX.Req toFriend = new SendMessageToWX.Req(WeChatApp.sent().getExtras());
        // wechat sends to a chat session and wechat_moment to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, toFriend.scene);
        assertEquals("Found them all", toFriend.message.title);
        assertEquals("https://game.example/level/12", ((WXWebpageObject) toFriend.message.mediaObject).webpageUrl);

        ShareUtil.startShare(game, shareInfo("wechat_moment", "text", file("note")), listener);
        SendMessageToWX.Req toMoments = new SendMessageToWX.Req(WeChatApp.sent().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toMoments.scene);
        // A text share sends the content field, not the title or desc.
        assertEquals("come and play", ((WXTextObject) toMoments.message.mediaObject).text);
    }
}
