/*
 * Static helpers shared by the app's screens: logout confirmation, an expiry countdown label,
 * email checking, QR bitmap rendering, a server refresh of the user's QR status, date formatting,
 * keyboard hiding, a time-salted MD5 key and locale switching. lookUpQRCode and getQRCode meet
 * through the persisted User: the lookup writes validity, status, code and expiry into it, and
 * getQRCode renders whatever code it holds. applyLanguage sets the JVM default locale, which
 * dateFormat then picks up. The private color helpers only feed the ripple builders.
 */
package com.privilia.healthworks.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.privilia.healthworks.SplashActivity;
import com.privilia.healthworks.interfaces.LookUpQRCodeListener;
import com.privilia.healthworks.model.CodeStatus;
import com.privilia.healthworks.model.RequestBody;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.service.APIClient;
import com.google.gson.JsonObject;
import com.google.zxing.EncodeHintType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.glxn.qrgen.android.QRCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Global {

    /**
     * On Yes, every stored preference is cleared, SplashActivity starts and the calling activity
     * finishes; No only closes the dialog.
     */
    public static void logout(final Activity context) {
        new AlertDialog.Builder(context)
                .setMessage("Are you sure that you want to log out?")
                .setNegativeButton("No", (d, w) -> d.dismiss())
                .setPositiveButton("Yes", ((dialog, w) -> {
                    SharedPrefHelper.clearAll();
                    context.startActivity(new Intent(context, SplashActivity.class));
                    context.finish();
                }))
                .create().show();
    }

    /**
     * Splits the time left until timestamp (epoch ms) into whole days, remaining hours and
     * remaining minutes, omitting zero parts. Example: 93,900,000 ms left gives 1 day, 2 hrs, 5
     * min, so "Expires in 1 day 2 hrs 5 min". Under one minute but above zero yields just "Expires
     * in"; zero or less yields "Expired".
     */
    public static String getExpiredLabel(long timestamp) {
        long now = new Date().getTime();
        long diffTimestamp = timestamp - now;
        // Integer division truncates, so leftover seconds are dropped, not rounded.
        long expiredDay = diffTimestamp / (24 * 3600 * 1000);
        long expiredHour = (diffTimestamp - (expiredDay * 24 * 3600 * 1000)) / (3600 * 1000);
        long expiredMin = (diffTimestamp - (expiredDay * 24 * 3600 * 1000) - (expiredHour * 3600 * 1000)) / (60 * 1000);
        String expiredString = "";
        if (diffTimestamp > 0) {
            expiredString = "Expires in";
            if (expiredDay > 0)
                if (expiredDay == 1)
                    expiredString += " " + expiredDay + " day";
                else
                    expiredString += " " + expiredDay + " days";
            if (expiredHour > 0)
                if (expiredHour == 1)
                    expiredString += " " + expiredHour + " hr";
                else
                    expiredString += " " + expiredHour + " hrs";
            if (expiredMin > 0)
                expiredString += " " + expiredMin + " min";

        } else {
            expiredString = "Expired";
        }

        return expiredString;
    }

    /**
     * The whole string must match: letters, digits, dot, underscore or hyphen before @, one
     * alphanumeric domain label, one or more dots, then a lowercase ending; so a domain with two
     * labels before the ending, or an uppercase ending, fails. Null or empty returns false before
     * the regex runs.
     */
    public static boolean validateEmail(String email) {
        return !TextUtils.isEmpty(email) && email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z]+");
    }

    /**
     * Returns an 800 by 800 bitmap with a one-module margin, or null when no user is saved or its
     * code is empty.
     */
    public static Bitmap getQRCode() {
        User user = User.load();
        if (user == null) {
            return null;
        } else {
            if (TextUtils.isEmpty(user.getQrCode())) return null;
        }

        return QRCode.from(user.getQrCode())
                .withSize(800, 800)
                .withHint(EncodeHintType.MARGIN, 1)
                .bitmap();
    }

    /**
     * Requires a logged-in user, because User.load() is dereferenced without a null check.
     */
    public static void lookUpQRCode(final LookUpQRCodeListener listener) {
        RequestBody body = new RequestBody();
        body.userid = User.load().getId();
        body.workloc = User.load().getLocationCode();
        // Asynchronous; the listener is called later and may be null.
        APIClient.appService().lookUpUser(body).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Only a 200 with a body changes the user; other codes or a null body still reach
                // onComplete, so onComplete does not mean data changed.
                if (response.code() == 200) {
                    JsonObject resultObj = response.body();
                    if (resultObj != null) {
                        boolean isValid = false;
                        String qrCode = "";
                        Date expireDate = null;
                        String status = CodeStatus.NONE.getValue();
                        if (resultObj.get("valid") != null && !resultObj.get("valid").isJsonNull()) {
                            isValid = resultObj.get("valid").getAsBoolean();
                        }
                        if (resultObj.get("qrcode") != null && !resultObj.get("qrcode").isJsonNull()) {
                            qrCode = resultObj.get("qrcode").getAsString();
                        }
                        if (resultObj.get("expireson") != null && !resultObj.get("expireson").isJsonNull()) {
                            // The text is parsed in the default time zone and locale; a value that
                            // does not parse is logged and expireDate stays null.
                            try {
                                expireDate = dateFormat(Constants.DATE_FORMAT3).parse(resultObj.get("expireson").getAsString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        if (resultObj.get("status") != null && !resultObj.get("status").isJsonNull()) {
                            status = resultObj.get("status").getAsString();
                        }

                        // Valid, status and qrcode are written even when they fell back to their
                        // defaults, but expireAt changes only when a date parsed, so an earlier
                        // expiry survives a missing or bad one.
                        User user = User.load();
                        user.setValid(isValid);
                        user.setStatus(status);
                        user.setQrCode(qrCode);
                        if (expireDate != null)
                            user.setExpireAt(expireDate.getTime());
                        user.save();

                    }
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures arrive here; non-200 HTTP codes go to onResponse.
                if (listener != null) {
                    listener.onError(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * A new instance per call means none is shared between threads.
     */
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat dateFormat(String tmpl) {
        return new SimpleDateFormat(tmpl, Locale.getDefault());
    }

    /**
     * The context must be an Activity because it is cast; with no focused view a new View is used
     * so getWindowToken has a view to ask.
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = ((Activity) context).getCurrentFocus();
        if (v == null)
            v = new View(context);

        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    0);
        }
    }

    /**
     * Hashes the bytes in the default charset and returns 32 lowercase hex characters; masking
     * with 0xFF turns negative bytes into 0 to 255, and padding makes byte 0x0A "0a" not "a".
     * Returns an empty string if MD5 is unavailable.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                StringBuilder hex = new StringBuilder(Integer.toHexString(b & 0xFF));
                while (hex.length() < 2) {
                    hex.insert(0, "0"); // pad with leading zero if needed
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The GMT time, to the second, is appended to API_KEY before hashing, so the result changes
     * every second and depends on the device clock.
     */
    public static String getAPIKey() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        String currentTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
        return md5(Constants.API_KEY + currentTime);
    }

    /**
     * The language flag defaults to true, meaning US English; false selects Spanish for Spain.
     * Only the returned context carries the new configuration, so callers have to use it instead
     * of the one passed in.
     */
    public static Context applyLanguage(Context context) {
        Locale spanish = new Locale("es", "ES");
        Locale english = Locale.US;
        Locale locale = SharedPrefHelper.getPref(Constants.prefLanguage, true) ? english : spanish;

        Configuration overrideConfiguration = context.getResources().getConfiguration();
        Locale.setDefault(locale);
        overrideConfiguration.setLocale(locale);
        return context.createConfigurationContext(overrideConfiguration);
    }

    /**
     * setCornerRadii takes eight values, an x and y radius per corner clockwise from top-left; the
     * empty state set matches every view state.
     */
    public static Drawable getBackgroundDrawable(int color, float[] cornerRadius) {

        final GradientDrawable shape = new GradientDrawable();

        shape.setCornerRadii(cornerRadius);
        shape.setColor(color);

        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{}, shape);
        return states;
    }

    public static Drawable getBackgroundDrawable(int color, int radius) {

        final GradientDrawable shape = new GradientDrawable();

        shape.setCornerRadius(radius);
        shape.setColor(color);

        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{}, shape);
        return states;
    }

    /**
     * The ripple color is the fill shifted by 0.4; the mask, a rounded rectangle of the same
     * radius, keeps the ripple inside the corners.
     */
    public static Drawable getRippleDrawable(int fillColor, int cornerRadius) {
        ColorStateList colorStateList = ColorStateList.valueOf(lightenOrDarken(fillColor, 0.4));

        final GradientDrawable content =
                new GradientDrawable();
        content.setCornerRadius(cornerRadius);
        content.setColor(fillColor);
        Drawable mask = getRippleMask(fillColor, cornerRadius);
        return new RippleDrawable(colorStateList, content, mask);
    }

    /**
     * Adds a 1 px stroke in strokeColor and shifts the ripple color by 0.45.
     */
    public static Drawable getRippleDrawable(int fillColor, int strokeColor, int cornerRadius) {
        ColorStateList colorStateList = ColorStateList.valueOf(lightenOrDarken(fillColor, 0.45));

        final GradientDrawable content =
                new GradientDrawable();
        content.setCornerRadius(cornerRadius);
        content.setColor(fillColor);
        content.setStroke(1, strokeColor);
        Drawable mask = getRippleMask(fillColor, cornerRadius);
        return new RippleDrawable(colorStateList, content, mask);
    }

    /**
     * Picks lighten when canLighten allows it, darken otherwise.
     */
    private static int lightenOrDarken(int fillColor, double fraction) {
        if (canLighten(fillColor, fraction)) {
            return lighten(fillColor, fraction);
        }
        return darken(fillColor, fraction);
    }

    /**
     * The same radius fills all eight slots, one x and y pair per corner; null inset arguments
     * give a solid rounded rectangle.
     */
    private static Drawable getRippleMask(int fillColor, int cornerRadius) {
        float[] radii = new float[8];
        Arrays.fill(radii, cornerRadius);
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable mask = new ShapeDrawable(shape);
        Paint paint = mask.getPaint();
        paint.setColor(fillColor);
        return mask;
    }

    private static boolean canLighten(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return canLightenComponent(red, fraction)
                && canLightenComponent(green, fraction)
                && canLightenComponent(blue, fraction);
    }

    private static boolean canLightenComponent(int colorComponent, double fraction) {
        int red = Color.red(colorComponent);
        int green = Color.green(colorComponent);
        int blue = Color.blue(colorComponent);
        return 255 - (red + red * fraction) > 0
                && 255 - (green + green * fraction) > 0
                && 255 - (blue + blue * fraction) > 0;
    }

    /**
     * Each RGB component is multiplied by 1 plus fraction and capped at 255, e.g. 100 at 0.4
     * becomes 140, 200 at 0.45 becomes 255; alpha is kept.
     */
    private static int lighten(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = lightenColor(red, fraction);
        green = lightenColor(green, fraction);
        blue = lightenColor(blue, fraction);
        int alpha = Color.alpha(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Each RGB component is multiplied by 1 minus fraction, floored at 0 and truncated, e.g. 200
     * at 0.4 becomes 120; alpha is kept.
     */
    private static int darken(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = darkenColor(red, fraction);
        green = darkenColor(green, fraction);
        blue = darkenColor(blue, fraction);
        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }

    private static int darkenColor(int color, double fraction) {
        return (int) Math.max(color - (color * fraction), 0);
    }

    private static int lightenColor(int color, double fraction) {
        return (int) Math.min(color + (color * fraction), 255);
    }

}
