/*
 * Dispatches a share request, given as JSON with app, type, path, title, desc and content, to
 * Douyin, QQ or Qzone, WeChat, or the system share chooser. Results go back through a listener
 * held in a static field. On Android Q and later the source file is first placed in the album
 * through ExtensionUtil.insert2Album, and the new path is cached per original path in mSharePath
 * so repeat shares reuse it. QQ shares go through QQShareActivity, which reports through
 * disposeShareResult; the other branches report only when startShare throws.
 */
package com.galnero.hidden.object.difference.clue.cn.social;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galnero.hidden.object.difference.clue.cn.ExtensionUtil;
import com.galnero.hidden.object.difference.clue.cn.share.SingleMediaScanner;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShareUtil {

    /**
     * Holds the listener from the most recent startShare. Each call replaces it, so a late result
     * from an earlier share reaches the newer listener.
     */
    private static IShareResultListener sIShareResultListener;

    /**
     * Maps an original path to the path returned by insert2Album; it is filled only on Android Q
     * and later.
     */
    public static HashMap<String, String> mSharePath = new HashMap<>();

    /**
     * Created lazily on the first pre-Q chooser share whose file exists, then reused.
     */
    private static SingleMediaScanner singleMediaScanner;

    /**
     * If no listener was registered, the result is dropped.
     */
    public static void disposeShareResult(int code, String error) {
        if (sIShareResultListener != null) {
            sIShareResultListener.onShareResult(code, error);
        }
    }

    /**
     * Walks the full installed-package list and compares names case-insensitively. An empty or
     * null name returns false without querying.
     */
    public static boolean isAppExist(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            final PackageManager packageManager = context.getPackageManager();//获取packagemanager
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
            for (int i = 0; i < packageInfos.size(); i++) {
                String installedName = packageInfos.get(i).packageName;
                if (packageName.equalsIgnoreCase(installedName))
                    return true;
            }
        }

        return false;
    }

    public static void startShare(Context context, String shareInfo, IShareResultListener shareResultListener) {
        try {
            logE(shareInfo);
            // Stored before parsing so a JSON error below still reaches this caller's listener
            // through the catch.
            sIShareResultListener = shareResultListener;
            JSONObject json = new JSONObject(shareInfo);
            String app = json.getString("app");
            String type = json.getString("type");
            String path = json.getString("path").replace("file://", "");
            String title = json.getString("title");
            String desc = json.getString("desc");
            String content = json.getString("content");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!mSharePath.containsKey(path)) {
                    // From here on, every branch below uses insert2Album's result in place of the
                    // original path.
                    String newPath = ExtensionUtil.insert2Album(context, path);
                    mSharePath.put(path, newPath);
                    path = newPath;
                } else {
                    path = mSharePath.get(path);
                }
            }

            //抖音
            if ("douyin".equalsIgnoreCase(app)) {
                // shareId is required only for Douyin and is sent as the request state. The cast
                // requires context to be an Activity; any other Context throws into the catch.
                String shareId = json.getString("shareId");
                DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) context);
                // 构建分享请求

                Share.Request request = new Share.Request();
                ArrayList<String> list = new ArrayList<>();
                list.add(path);
                VideoObject videoObject = new VideoObject();
                // Douyin receives the path as a video path whatever the type.
                videoObject.mVideoPaths = list;
                MediaContent mediaContent = new MediaContent();
                mediaContent.mMediaObject = videoObject;
                request.mMediaContent = mediaContent;
                request.mState = shareId;
                // 发起分享请求
                douYinOpenApi.share(request);
            } else if ("qq".equalsIgnoreCase(app)||"qq_zone".equalsIgnoreCase(app)) {
                      // QQShareActivity is launched only when the QQ package is installed.
                      // Otherwise a toast is shown and the listener hears nothing.
                      if (isAppExist(context,"com.tencent.mobileqq")){
                          Intent intent = new Intent(context, QQShareActivity.class);
                          intent.putExtra("shareInfo",shareInfo);
                          context.startActivity(intent);
                      }else {
                          Toast.makeText(context,"请安装QQ",Toast.LENGTH_SHORT).show();
                      }
            } else if ("wechat".equalsIgnoreCase(app)
                    || "wechat_moment".equalsIgnoreCase(app)) {
                // The third argument turns on the SDK's signature check of the installed WeChat
                // app.
                IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
                if (!wxapi.isWXAppInstalled()) {
                    Toast.makeText(context, "请安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                //注册分享SDK
                wxapi.registerApp("YOUR_WX_APP_ID");
                // 构建微信消息体
                //构建分享内容
                WXMediaMessage msg = new WXMediaMessage();
                WXTextObject textObject = new WXTextObject();
                textObject.text = content;
                WXMediaMessage.IMediaObject mediaObject = null;
                //构建分享内容，支持类型有图片，文本，视频，网页
                msg.title = title;
                msg.description = desc;
                // An unmatched type leaves mediaObject null, and the request is still sent.
                if ("image".equalsIgnoreCase(type)) {
                    //构建图片
                    mediaObject = new WXImageObject();
                    ((WXImageObject) mediaObject).imagePath = path;
                } else if ("text".equalsIgnoreCase(type)) {
                    //构建文本
                    mediaObject = new WXTextObject();
                    ((WXTextObject) mediaObject).text = content;
                } else if ("video".equalsIgnoreCase(type)) {
                    //构建视频
                    mediaObject = new WXVideoFileObject();
                    ((WXVideoFileObject) mediaObject).filePath = path;
                } else if ("web".equalsIgnoreCase(type)) {
                    //分享网页，此处path是网页的url地址
                    mediaObject = new WXWebpageObject();
                    ((WXWebpageObject) mediaObject).webpageUrl = path;
                } else {
                    logE("unSupport share type");
                }
                msg.mediaObject = mediaObject;
                //构建分享请求
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                if ("wechat".equalsIgnoreCase(app)) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;//好友
                } else if ("wechat_moment".equalsIgnoreCase(app)) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
                }
                //发送分享请求
                wxapi.sendReq(req);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Any type other than "image" is shared as video.
                    if (type.equals("image")) {
                        shareIntent.setType("image/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    // On Q and later, path holds insert2Album's result and is parsed directly as
                    // the stream URI.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent shareChooser = Intent.createChooser(shareIntent, title);
                    shareChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareChooser);
                } else {
                    // Only the last path segment is kept and looked for in the root of external
                    // storage, so "/x/y/clip.mp4" becomes <external root>/clip.mp4. If that file
                    // is missing, nothing is shared and no result is reported.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Uri.parse(path).getLastPathSegment());
                    if (file.exists()) {
                        String shareFilePath = file.getAbsolutePath();
                        if (singleMediaScanner == null) {
                            singleMediaScanner = new SingleMediaScanner(context);
                        }
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        if (type.equals("image")) {
                            shareIntent.setType("image/*");
                        } else {
                            shareIntent.setType("video/*");
                        }
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        // Prefers a MediaStore content URI. Failing that, it uses a FileProvider
                        // URI on N and later, where file URIs can't be handed to other apps, and a
                        // plain file URI before N.
                        Uri videoUri = getMediaUriFromPath(context, shareFilePath);
                        if (videoUri == null) {
                            File videoFile = new File(shareFilePath);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", videoFile);
                            } else {
                                videoUri = Uri.fromFile(videoFile);
                            }
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent shareChooser = Intent.createChooser(shareIntent, title);
                        shareChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(shareChooser);
                    }
                }
            }
        } catch (Exception e) {
            logE(e.getMessage());
            disposeShareResult(1, e.getMessage());
        }
    }

    public static void scanFile(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.parse(path);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Queries MediaStore's external video table for a row whose DATA column equals path and
     * returns the table URI with that row's id appended; id 42, for example, gives a URI ending in
     * /42. Returns null when the query yields no cursor or no matching row, and closes the cursor
     * on both the found and not-found paths.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(
                videoUri,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{path}, null);

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                int dataIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                if (dataIdx == -1) {
                    continue;
                }

                String data = cursor.getString(dataIdx);
                // Rechecks the DATA value the selection already filtered on and skips rows that
                // differ.
                if (!data.equals(path)) {
                    continue;
                }

                int idIdx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                Uri mediaUri = ContentUris.withAppendedId(videoUri, cursor.getLong(idIdx));
                cursor.close();
                return mediaUri;
            }

            cursor.close();
        }
        return null;
    }

    public interface IShareResultListener {
        /**
         * @param code  0 success  1 error 2 cancel
         * @param error
         */
        void onShareResult(int code, String error);
    }

    /**
     * Discards its argument, so the logE calls in startShare produce no output.
     */
    private static void logE(Object o) {
    }
}
