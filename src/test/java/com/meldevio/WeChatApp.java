package com.meldevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The WeChat app as the OpenSDK sees it, for tests (these machines have no WeChat): installs the package
 * the SDK checks, records what the app sends to it and hands its replies to the app's entry activities.
 */
public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    public static final String PAY_ENTRY = PACKAGE + ".PayEntryActivity";
    /**
     * A CopyOnWriteArrayList lets the provider add entries while a test reads the list. It is
     * cleared on every install.
     */
    private static final List<String> queries = new CopyOnWriteArrayList<>();

    /**
     * Installs WeChat: the package signed with the certificate the SDK checks for (read from the SDK),
     * its open-SDK version (what getWXAppSupportAPI answers) and pay entry in the meta-data, and the
     * content provider the SDK queries.
     */
    public static void install(int supportApi) throws Exception {
        // The certificate is read from the SDK's own private field, so the signature check matches
        // the SDK on the classpath.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads this int as the installed WeChat's API level; tests pass a lower value to
        // reach the old-version paths.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Cleared before the provider is set up, so queried() holds only the queries made after
        // this install.
        queries.clear();
        Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The latest intent the app started towards WeChat, or null; other started activities are dropped. */
    public static Intent sent() {
        // Drains started activities up to the first one aimed at WeChat. Activities before it are
        // lost, those after it stay queued, and null means the queue ran empty.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** What the app asked WeChat's provider, one "path [selection args]" an entry. */
    public static List<String> queried() {
        return queries;
    }

    /**
     * Answers as WeChat does: the reply goes, through the SDK's own channel, to the app's
     * .wxapi.WXPayEntryActivity (pay) or .wxapi.WXEntryActivity, which must be declared exported in the
     * manifest, and is started with it. Returns that activity.
     */
    public static Activity reply(BaseResp resp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = args.targetPkgName
                + (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
        args.content = "weixin://sendresp";
        args.launchMode = 0;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Both the token key and its value come from the SDK's constants, so they match what the
        // SDK expects when it reads the reply.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // send takes the sender's package from this context. Overriding it makes the reply appear
        // to come from WeChat instead of the app itself.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        // Robolectric only records the started intent and does not launch it, so the activity is
        // looked up and built by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityInfo entry = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // A device refuses to start another app's unexported activity, but Robolectric does not,
        // so the check is made here.
        if (!entry.exported) {
            throw new AssertionError(entry.name + " is not exported");
        }
        // The activity is built with the reply intent so it reads the reply through getIntent();
        // setup drives it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(entry.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** WeChat's content provider: records each query and answers none. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Recorded as the last path segment plus the arguments, for example
            // "launchWXMiniprogram [...]". Returning null gives the SDK no cursor.
            queries.add(uri.getLastPathSegment() + " " + Arrays.toString(selectionArgs));
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
