/*
 * Base activity for the app's tabbed home screens: it wires five bottom tab buttons, keeps every
 * live instance in a shared static list, and handles exit. onPause resets each tab to its idle
 * background. resetCurrentButton then highlights the button named by the static currentButton and
 * draws a badge on the me tab from counts in the "push" preferences. Back opens a confirm dialog
 * that may install a launcher shortcut, clears shared state and calls killProcess, which sends a
 * "close" request through HttpManager and finishes all tracked activities.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.dorranix.android.adapter.MyLocationListener;
import com.dorranix.android.adapter.MyOnClickListener;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.DatabaseService;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageUtils;
import com.dorranix.android.util.LocationUtils;
import com.dorranix.background.delegate.BaseDelegate;
import com.dorranix.background.entity.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页基类
 * 
 */
public class IndexActivity extends Activity {
    protected ImageButton meButton;
    protected ImageButton nearbyButton;
    protected ImageButton mainButton;
    protected ImageButton searchButton;
    protected ImageButton moreButton;
    /**
     * Static, so it is shared by every IndexActivity subclass; resetCurrentButton does nothing
     * while it is null.
     */
    public static ImageButton currentButton;
    private SharedPreferences pushSP;
    /**
     * Each instance adds itself in onCreate and removes itself in onDestroy, so killProcess can
     * finish all home screens at once.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        // The layout holding these five ids must already be set when this runs, otherwise
        // findViewById returns null and the setOnClickListener calls below throw.
        meButton = (ImageButton) this.findViewById(R.id.me);
        nearbyButton = (ImageButton) this.findViewById(R.id.nearby);
        mainButton = (ImageButton) this.findViewById(R.id.mycoupon);
        searchButton = (ImageButton) this.findViewById(R.id.search);
        moreButton = (ImageButton) this.findViewById(R.id.more);
        // 5 buttons listener controller
        mainButton.setOnClickListener(new MyOnClickListener(this));
        nearbyButton.setOnClickListener(new MyOnClickListener(this));
        searchButton.setOnClickListener(new MyOnClickListener(this));
        moreButton.setOnClickListener(new MyOnClickListener(this));
        meButton.setOnClickListener(new MyOnClickListener(this));
        // The badge counts read in resetCurrentButton come from this private "push" file.
        pushSP = this.getSharedPreferences("push", MODE_PRIVATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All five tabs return to idle backgrounds here, which also drops any badge on the me tab
        // until resetCurrentButton runs again and highlights the current tab.
        meButton.setBackgroundResource(R.drawable.me_bg);
        nearbyButton.setBackgroundResource(R.drawable.nearby_bg);
        mainButton.setBackgroundResource(R.drawable.index_bg);
        searchButton.setBackgroundResource(R.drawable.search_bg);
        moreButton.setBackgroundResource(R.drawable.more_bg);
    }

    /**
     * 重置图标，外部调用
     */
    public void resetCurrentButton() {
        if (currentButton != null) {
            // The badge total sums three sources: for example, untappedCoupon 2, shopId "12,15,20"
            // (3 entries) and bookingId 1 give 6; bookingId is added as a stored number, not
            // counted.
            int count = pushSP.getInt("untappedCoupon", 0);
            String shopIds = pushSP.getString("shopId", "");
            // An empty string must be skipped because "".split(",") still returns one element and
            // would add 1 to the count.
            if (shopIds != null && !"".equals(shopIds)) {
                count += shopIds.split(",").length;
            }
            count += pushSP.getInt("bookingId", 0);

            if (count > 0) {
                // The number is drawn onto the decoded me_bg bitmap; with a count of 0 the me tab
                // keeps whatever background it already has.
                Bitmap mini = BitmapFactory.decodeResource(this.getResources(), R.drawable.me_bg);
                mini = ImageUtils.buildBitmap(count, mini, this.getResources());
                Drawable back = new BitmapDrawable(mini);
                meButton.setBackgroundDrawable(back);
            }

            // These checks run after the badge, so when the me tab is current its plain icon
            // replaces the badged background.
            if (currentButton.getId() == meButton.getId()) {
                meButton.setBackgroundResource(R.drawable.me_icon);
            }
            if (currentButton.getId() == nearbyButton.getId()) {
                nearbyButton.setBackgroundResource(R.drawable.nearby_icon);
            }
            if (currentButton.getId() == mainButton.getId()) {
                mainButton.setBackgroundResource(R.drawable.index_icon);
            }
            if (currentButton.getId() == searchButton.getId()) {
                searchButton.setBackgroundResource(R.drawable.search_icon);
            }
            if (currentButton.getId() == moreButton.getId()) {
                moreButton.setBackgroundResource(R.drawable.more_icon);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁activity
        activities.remove(this);
    }

    /**
     * 彻底关闭应用程序
     */
    public static void killProcess() {
        new Thread() {
            public void run() {
                super.run();
                // The request names BaseDelegate's "close" with no parameter types or arguments;
                // running it on a new thread keeps the synchronous send off the caller, and the
                // loop below finishes activities without waiting for it.
                Request req = new Request(BaseDelegate.class, HttpManager.baseDelegate, "close", new Class[] {}, new Object[] {}, 0);
                HttpManager.getInstance().sendSyncRequest(req);
            }
        }.start();
        // 关闭所有的activity
        for (Activity act : activities) {
            // finish() only schedules destruction, so each onDestroy removes its activity from the
            // list after this loop, not during it.
            act.finish();
        }
        // This is only a hint to the VM; collection is not guaranteed.
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View view = LayoutInflater.from(this).inflate(R.layout.shortcut_layout, null);
            // 是否创建快捷方式的CHECKBOX
            final CheckBox shortcutBox = (CheckBox) view.findViewById(R.id.shortcutBox);
            // 判断是否存在快捷方式
            boolean isInstalledShortcut = hasShortcutIcon();

            // The box starts ticked only when no shortcut was found, so confirming creates one by
            // default.
            if (!isInstalledShortcut) {
                shortcutBox.setChecked(true);
            } else {
                shortcutBox.setChecked(false);
            }
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (shortcutBox.isChecked()) {// 创建快捷方式
                                createShortcutIcon();
                            }
                            // Teardown clears static caches and user state so a later launch in
                            // the same process starts from scratch.
                            SearchActivity.haveCategories = null;
                            //关闭数据库
                            DatabaseService dbService = DatabaseService
                                    .getInstance(IndexActivity.this);
                            // The open instance is closed before the singleton is cleared;
                            // reversing these would leave it unreachable and unclosed.
                            dbService.close();
                            DatabaseService.setInstance(null);
                            CommonUtils.currentUser = null;
                            CommonUtils.type = null;
                            HttpManager.isCMWAP = false;
                            //remove location
                            LocationUtils.removeListener(IndexActivity.this, MyLocationListener.getInstance());
                            // 真正结束掉
                            killProcess();
                        }
                    }).setNegativeButton("取消", null).create();
            dialog.show();
        }
        // Back is reported as handled: it opens the exit dialog instead of finishing the activity.
        // Every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 判断是否存在快捷方式
     */
    public boolean hasShortcutIcon() {
        boolean isInstall = false;

        ContentResolver cr = this.getContentResolver();

        /*
         * 通过android版本号来决定SQL语句中AUTHORITY的值 android 2.1_update1 --->
         * com.android.launcher.settings android 2.2 --->
         * com.android.launcher2.settings
         */
        String s = android.os.Build.VERSION.RELEASE;
        // Only the first three characters are parsed: "2.3.3" becomes "2.3", which is 2.3f, at
        // least 2.2, so the launcher2 authority is chosen.
        int len = s.length();
        if (len > 3) {
            s = s.substring(0, 3);
        }
        float f = Float.parseFloat(s);
        String AUTHORITY = "";

        // f is widened to double: "2.2" parses to about 2.2000000477, which is not below 2.2, so
        // release 2.2 itself picks launcher2 as the comment above intends.
        if (f >= 2.2) {
            AUTHORITY = "com.android.launcher2.settings";
        } else {
            AUTHORITY = "com.android.launcher.settings";
        }

        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");

        // 查询此快捷方式是否已经添加过
        Cursor c = cr.query(CONTENT_URI, new String[] {
                "title", "iconResource"
        }, "title=?", new String[] {
                getString(R.string.app_name).trim()
        }, null);

        // A null cursor counts as no shortcut; any row whose title equals the trimmed app name
        // counts as installed.
        if (c != null && c.getCount() > 0) {
            isInstall = true;
        }
        // The cursor is closed whether or not a match was found, before the result is returned.
        if (c != null) {
            c.close();
        }
        return isInstall;
    }

    /**
     * 创建快捷方式
     */
    public void createShortcutIcon() {
        // The launcher reads this broadcast; "duplicate" set to false asks it not to add a second
        // icon with the same name.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 快捷方式是否允许重复创建（这里设置为不允许）
        shortcutIntent.putExtra("duplicate", false);
        // 快捷执行的动作
        ComponentName comp = new ComponentName(this, LoadActivity.class);
        // Tapping the shortcut starts LoadActivity with ACTION_MAIN.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // 发送广播
        sendBroadcast(shortcutIntent);
    }

    /**
     * 删除快捷方式
     */
    public void deleteShortcutIcon() {
        // 删除快捷方式的Intent
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // This uses the same name and launch intent that createShortcutIcon puts on its shortcut.
        ComponentName comp = new ComponentName(this, LoadActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
        sendBroadcast(shortcut);
    }
}
