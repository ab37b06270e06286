/*
 * Static helpers for the app's screens, services and network code. The ad helpers keep one JSON
 * record per position in MMKV, under the stores "p_failde_ads_info" and "p_admob_ads_settings",
 * keyed by the enum name. Each check method reads the record, resets it when its time flag falls
 * on an earlier calendar day (as judged by isNowDay), writes it back and returns whether the ad
 * may go ahead. The update methods change counters or the time flag and are paired with a check,
 * so a record is always rewritten after each change. The other helpers are independent;
 * syncServerDate hands the server clock offset to AppConfiguration.
 */
package com.fenledex.vpn.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.fenledex.vpn.App;
import com.fenledex.vpn.R;
import com.fenledex.vpn.dao.AdsFailedInfo;
import com.fenledex.vpn.dao.PositionAdsInfo;
import com.fenledex.vpn.data.AdsCacheData;
import com.fenledex.vpn.ui.activity.MainActivity;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Opens the store listing: the market Uri is pinned to the store app's package, and the web
     * listing is used only when no activity resolves it. If neither resolves, nothing happens, and
     * an ActivityNotFoundException thrown while starting is swallowed, so the caller never sees a
     * failure.
     */
    public static void rateNow(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(webIntent);
                }
            }
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected; other network types
     * are not counted. Any exception, such as a null ConnectivityManager, leaves both flags false,
     * so the result is false.
     */
    public static boolean hasInternetConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (ni.isConnected()) {
                        haveConnectedWifi = true;
                    }
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ni.isConnected()) {
                        haveConnectedMobile = true;
                    }

                }
            }
        } catch (Exception e) {

        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Reverses a Base64-then-AES encoding: the UTF-8 bytes of the input are Base64-decoded,
     * decrypted by AESUtil with the UTF-8 bytes of GlobalContent.Token as key, and read back as
     * UTF-8. On any failure, including a null input, it returns the text "NULL" rather than null,
     * so callers must compare against that text.
     */
    public static String decodeSource(String str) {
        try {
            byte[] enc = str.getBytes(StandardCharsets.UTF_8);
            enc = Base64.decode(enc, Base64.DEFAULT);
            byte[] keyba = GlobalContent.Token.getBytes(StandardCharsets.UTF_8);
            return new String(AESUtil.decrypt(enc, keyba), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NULL";
    }

    /**
     * Both version getters look up this app's own package with no flags and pass
     * NameNotFoundException on to the caller.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
        return info.versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
        return info.versionName;
    }

    /**
     * Prefers the ISO country code of the current mobile network and falls back to the configured
     * locale's country when that code is null or empty, as on a device with no network. The two
     * sources can differ in case, for example "us" from the network against "US" from an en_US
     * locale. A null context returns the text "NULL", and the locale fallback may itself be empty.
     */
    public static String getCountry(Context context) {
        if (context == null) return "NULL";
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String simCountry = telephonyManager.getNetworkCountryIso();

        if (simCountry != null && !"".equalsIgnoreCase(simCountry)) {

            return simCountry;
        } else {
            return context.getResources().getConfiguration().locale.getCountry();
        }
    }

    /**
     * Parses an HTTP Date header value with English day and month names. It stores server time
     * minus device time only when the two differ by more than one minute. For example, a server
     * 90000 ms ahead stores 90000, while a 30000 ms gap stores nothing and leaves any offset
     * stored earlier in place. An unparsable value is printed and ignored.
     */
    public static void syncServerDate(String httpDate) {
        SimpleDateFormat format = new SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US);
        // Device time is read before parsing, so parsing time does not count toward the measured
        // offset.
        long currentT = Calendar.getInstance().getTimeInMillis();
        Date serverDate = null;
        try {
            serverDate = format.parse(httpDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (serverDate != null) {
            long serverTime = serverDate.getTime();
            long diff = (serverTime - currentT);
            if (Math.abs(diff) > (60L * 1000)) {
                AppConfiguration.putDifferenceT(diff);
            }
            LogUtils.Companion.d("TOKEN_DATE_DIFF", diff + "");
        }
    }

    /**
     * Formats both the timestamp and now as yyyy-MM-dd in the default time zone and compares the
     * strings. This makes it a calendar-day test, not a 24-hour window: a stamp from 23:59
     * yesterday is not today even one minute later.
     */
    public static boolean isNowDay(long timeStamp) {

        Date date = new Date(timeStamp);

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String day = dayFormat.format(date);

        long nowMillis = Calendar.getInstance().getTimeInMillis();

        Date now = new Date(nowMillis);

        SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String today = todayFormat.format(now);


        return today.equals(day);
    }


    /**
     * Builds a notification with fixed title and text that opens MainActivity. On API 26 and above
     * the platform builder is used with the channel id, and a channel with that id must already
     * exist for the notification to appear. Below API 26 the compat builder is used, which ignores
     * the channel.
     */
    public static Notification getMyActivityNotification4AppInfo(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Both notification builders use request code 0 with the same Intent, so they resolve to
        // one shared PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String title = context.getString(R.string.string_notification_for_app_title);
        String text = context.getString(R.string.string_notification_for_app_info);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, "COM.FASTVPN.TOOLS.HHTEC.INFO")
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_notification_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            return new NotificationCompat.Builder(context, "COM.FASTVPN.TOOLS.HHTEC.INFO")
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_notification_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }
    }

    /**
     * Picks the title from App.connection_status and shows status as the text. A status equal to
     * "NULL" in any letter case replaces the title with the app name, whatever the connection
     * state.
     */
    public static Notification getMyActivityNotification(Context context, String status,String hours) {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String title;
        if (App.connection_status == GlobalContent.ConnectStatus.DISCONNECTED) {
            title = context.getString(R.string.string_notification_tap_to_connect);
        } else if (App.connection_status == GlobalContent.ConnectStatus.CONNECTING) {
            title = context.getString(R.string.string_main_connecting);
        } else if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
            title = context.getString(R.string.string_main_connected);
        } else {
            title = context.getString(R.string.app_name);
        }
        if(status.equalsIgnoreCase("NULL")){
            title = context.getString(R.string.app_name);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, "COM.FASTVPN.TOOLS.HHTEC.INFO")
                    .setContentTitle(title)
                    .setContentText(status)
                    .setSmallIcon(R.mipmap.ic_notification_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            return new NotificationCompat.Builder(context, "COM.FASTVPN.TOOLS.HHTEC.INFO")
                    .setContentTitle(title)
                    .setContentText(status)
                    .setSmallIcon(R.mipmap.ic_notification_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }
    }

    /**
     * Decodes an image from a content Uri in two passes, each on a freshly opened stream. The
     * first pass reads only the bounds. The second decodes with a sample size taken from the
     * longer side, measured against 480 wide or 800 high. The result is then re-encoded by
     * compressImage. Example: 2000x1500 gives (int)(2000/480) = 4, and 1000x3000 gives
     * (int)(3000/800) = 3, which the decoder rounds down to the power of two 2.
     */
    public static Bitmap getBitmapFromUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // The bounds stay -1 when the stream cannot be decoded as an image, so the method returns
        // null instead of decoding twice.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // A square image takes the width branch and is compared against 480, not 800.
        if (originalWidth >= originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        if (be <= 0) be = 1;
        //比例压缩
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // The first stream was read to its end and closed, so the full decode needs a new one.
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return compressImage(bitmap);//再进行质量压缩
    }

    /**
     * Re-encodes the image as JPEG, lowering quality until the data is at most 100 KB, then
     * decodes those bytes into a new Bitmap. The new bitmap has the same pixel size, carries the
     * JPEG loss and has no transparency, since JPEG stores none.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        Integer options = 100;
        // Integer division: the loop continues while the length is at least 101 * 1024 = 103424
        // bytes. The first pass reuses quality 100, then quality drops to 90, 80 and so on. The
        // pass at quality 0 is the last one, whatever its size.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Returns the Base64 of a quality-100 JPEG encoding, with NO_WRAP so the string has no line
     * breaks; a null bitmap gives null. Closing a ByteArrayOutputStream has no effect, so reading
     * its bytes after close and closing again in finally both work.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Formats a byte count in binary units (1 KB = 1024) using the default locale's decimal
     * separator. Examples: 0 gives "", exactly 1024 gives "1024 B" because the KB test is strict,
     * 1536 gives "1.5 KB", and 150 MiB gives "150 MB" because values above 100 drop the decimal.
     * GB always keeps one decimal, and negative counts fall through to the byte format, for
     * example "-5 B".
     */
    public static String byteToMB(long bytesNum) {
        String format = "";
        if (bytesNum == 0) {
            return "";
        }
        //大于1G
        if (bytesNum >= (0x0001L << 30)) {
            int p = 1;
            float value = (float) bytesNum / (float) (0x0001L << 30);

            format = "%." + p + "f GB";
            return String.format(format, value);
        }
        //大于1M
        if (bytesNum >= (0x0001L << 20)) {
            int p = 1;
            float value = (float) bytesNum / (float) (0x0001L << 20);
            if (value > 100) {
                p = 0;
            }
            format = "%." + p + "f MB";
            return String.format(format, value);
        }
        //大于1K
        if (bytesNum > (0x0001L << 10)) {
            int p = 1;
            float value = (float) bytesNum / (float) (0x0001L << 10);
            if (value > 100) {
                p = 0;
            }
            format = "%." + p + "f KB";
            return String.format(format, value);
        }
        //小于0.001M
        format = "%d B";
        return String.format(format, bytesNum);
    }

    /**
     * Decides whether an interstitial may still be tried at this position today. A missing record
     * is allowed. A zero time flag is stamped with now and allowed. A flag from an earlier day
     * resets the failure count, restamps and allows. Otherwise it allows only while failures are
     * below the limit and saves that answer in the direct-borrow flag. Any exception, such as
     * unreadable JSON, also allows.
     */
    public static boolean checkAdFailedInfo(AdsCacheData.AdCachePosition position) {
        try {
            MMKV ads_info = MMKV.mmkvWithID("p_failde_ads_info");


            // A missing key gives null text, which fastjson parses to a null object, leading to
            // the allow branch.
            AdsFailedInfo target = JSON.parseObject(ads_info.decodeString(position.name()), AdsFailedInfo.class);
            if (target == null) {
                return true;
            } else {
                int failedTime = target.getInterstitialAdFailedTimes();
                int limit = target.getInterstitialAdFailedTimeLimit();
                long daystamp = target.getTimeFlag();

                if (daystamp == 0) {
                    target.setTimeFlag(Calendar.getInstance().getTimeInMillis());
                    String new_ads_info = JSON.toJSONString(target);
                    ads_info.encode(position.name(), new_ads_info);
                    return true;
                }

                // This reset path does not touch the direct-borrow flag, so that flag keeps the
                // value it had on the earlier day until the next check that reaches the limit
                // test.
                if (!isNowDay(daystamp)) {
                    target.setInterstitialAdFailedTimes(0);
                    target.setTimeFlag(Calendar.getInstance().getTimeInMillis());
                    String new_ads_info = JSON.toJSONString(target);
                    ads_info.encode(position.name(), new_ads_info);
                    return true;
                }

                // Example: limit 3 with 3 failures today returns false and stores direct-borrow
                // false. A limit of 0 blocks from the first same-day check onward.
                if (failedTime >= limit) {


                    target.setInterstitialAdDirectBorrow(false);

                    String new_ads_info = JSON.toJSONString(target);
                    ads_info.encode(position.name(), new_ads_info);
                    return false;
                } else {
                    target.setInterstitialAdDirectBorrow(true);
                    String new_ads_info = JSON.toJSONString(target);
                    ads_info.encode(position.name(), new_ads_info);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The check runs first, so a count from an earlier day is cleared before today's failure is
     * added and stamped.
     */
    public static void updateAdFailedTimes(AdsCacheData.AdCachePosition position, int addTimes) {
        checkAdFailedInfo(position);
        // Stamping with now also means the following checks on the same day take the limit test
        // instead of the reset path.
        updateAdFailedInfo(position, addTimes, Calendar.getInstance().getTimeInMillis());
    }

    // -1 means "leave this field unchanged"
    private static void updateAdFailedInfo(AdsCacheData.AdCachePosition position, int adding, long currentTimeMillis) {
        // Unlike updateAdShowConfig, a missing record is created here, so the first reported
        // failure makes the position's record exist and later checks apply the limit to it.
        MMKV ads_info = MMKV.mmkvWithID("p_failde_ads_info");

        AdsFailedInfo old = JSON.parseObject(ads_info.decodeString(position.name()), AdsFailedInfo.class);
        if (old == null) {
            old = new AdsFailedInfo();
        }
        if (adding != -1) {
            // Example: 1 stored failure plus adding 2 stores 3. Passing -1 can never subtract.
            old.setInterstitialAdFailedTimes(old.getInterstitialAdFailedTimes() + adding);
        }
        if (currentTimeMillis != -1L) {
            old.setTimeFlag(currentTimeMillis);
        }

        String new_ads_info = JSON.toJSONString(old);
        ads_info.encode(position.name(), new_ads_info);
        LogUtils.Companion.d("ADS_Failed_info", "--NEW--" + position.name() + "---" + new_ads_info);

    }

    /**
     * Applies the same daily flow to show and click caps. A missing record or an exception allows.
     * A zero flag is stamped and allowed. An earlier-day flag zeroes both counters, sets canShow
     * and allows. Otherwise the ad is blocked once either count reaches its limit, and the answer
     * is stored in canShow.
     */
    public static boolean checkAdShowConfig(AdsCacheData.Position position) {
        try {
            MMKV ads_info = MMKV.mmkvWithID("p_admob_ads_settings");

            PositionAdsInfo target = JSON.parseObject(ads_info.decodeString(position.name()), PositionAdsInfo.class);
            if (target == null) {
                return true;
            } else {
                int clickLimit = target.getAdsClickTimesLimit();
                int showLimit = target.getAdsShowTimesLimit();
                int clickTimes = target.getAdsClickTimes();
                int showTimes = target.getAdsShowTimes();
                long daystamp = target.getAdsShowTimeFlag();

                if (daystamp == 0) {
                    target.setAdsShowTimeFlag(Calendar.getInstance().getTimeInMillis());
                    String new_ads_info = JSON.toJSONString(target);
                    ads_info.encode(position.name(), new_ads_info);
                    return true;
                }

                if (!isNowDay(daystamp)) {
                    target.setAdsClickTimes(0);
                    target.setAdsShowTimes(0);
                    target.setCanShow(true);
                    target.setAdsShowTimeFlag(Calendar.getInstance().getTimeInMillis());
                    String new_ads_info = JSON.toJSONString(target);
                    ads_info.encode(position.name(), new_ads_info);
                    return true;
                }

                // Example: clicks 2 of 5 but shows 10 of 10 gives false, because either limit
                // alone is enough to block.
                if (clickTimes >= clickLimit || showTimes >= showLimit) {
                    target.setCanShow(false);
                    String new_ads_info = JSON.toJSONString(target);
                    ads_info.encode(position.name(), new_ads_info);
                    return false;
                } else {
                    target.setCanShow(true);
                    String new_ads_info = JSON.toJSONString(target);
                    ads_info.encode(position.name(), new_ads_info);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Counts are added before the check, so canShow reflects the new totals. If the stored flag is
     * from an earlier day, the check then zeroes the counts that were just added.
     */
    public static void updateAdShowConfigShow(AdsCacheData.Position position, int addShowTimes) {
        updateAdShowConfig(position, addShowTimes, -1, -1L);
        checkAdShowConfig(position);
    }

    public static void updateAdShowConfigClick(AdsCacheData.Position position, int addClickTimes) {
        updateAdShowConfig(position, -1, addClickTimes, -1L);
        checkAdShowConfig(position);
    }

    /**
     * Restamping with now before the check means the check never takes the day-reset path, so
     * counts carried from an earlier day stay and are judged against the limits.
     */
    public static void updateAdShowConfigTime(AdsCacheData.Position position) {
        updateAdShowConfig(position, -1, -1, Calendar.getInstance().getTimeInMillis());
        checkAdShowConfig(position);
    }

    // -1 means "leave this field unchanged"
    private static void updateAdShowConfig(AdsCacheData.Position position, int addShowTimes, int addClickTimes, long currentTimeMillis) {
        MMKV ads_info = MMKV.mmkvWithID("p_admob_ads_settings");

        // A missing record is left missing, so counts only build up once a record already exists
        // under the position name.
        PositionAdsInfo old = JSON.parseObject(ads_info.decodeString(position.name()), PositionAdsInfo.class);
        if (old == null) {
            return;
        }
        if (addClickTimes != -1) {
            old.setAdsClickTimes(old.getAdsClickTimes() + addClickTimes);
        }
        if (addShowTimes != -1) {
            old.setAdsShowTimes(old.getAdsShowTimes() + addShowTimes);
        }
        if (currentTimeMillis != -1L) {
            old.setAdsShowTimeFlag(currentTimeMillis);
        }

        String new_ads_info = JSON.toJSONString(old);
        ads_info.encode(position.name(), new_ads_info);
        LogUtils.Companion.d("ADS_POSITION_CONFIG", "--NEW--" + position.name() + "---" + new_ads_info);

    }

    /**
     * Maps numeric position codes to enum names. Codes 3 and 9, negatives and any other unlisted
     * value fall back to SPLASHAD, so an unknown code cannot be told apart from 0.
     */
    public static String positionNumber2String(int num) {
        switch (num) {
            case 0:
                return AdsCacheData.Position.SPLASHAD.name();
            case 1:
                return AdsCacheData.Position.CONNECTAD.name();
            case 2:
                return AdsCacheData.Position.DISCONNECTAD.name();
            case 4:
                return AdsCacheData.Position.MAINBANNERAD.name();
            case 5:
                return AdsCacheData.Position.EMBEDAD.name();
            case 6:
                return AdsCacheData.Position.CONNECTREPORTAD.name();
            case 7:
                return AdsCacheData.Position.LOCALAD.name();
            case 8:
                return AdsCacheData.Position.BACKAD.name();
            case 10:
                return AdsCacheData.Position.OPENAD.name();
        }
        return AdsCacheData.Position.SPLASHAD.name();
    }


}
