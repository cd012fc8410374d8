/*
 * Builds and shows a long custom toast: a rounded bar in a solid color, holding the app's launcher
 * icon beside bold white text, near the bottom center of the screen. The success and error helpers
 * only choose the background color and pass everything else through to showColoredToast.
 */
package com.gartarel.common.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    /**
     * The padding, corner radius, icon size, margin and y offset below are raw pixels.
     * setTextSize(16) is in scaled pixels, so the text grows with the user's font setting but the
     * rest does not.
     */
    public static void showColoredToast(Context context, String message, String hexColor) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(32, 20, 32, 20);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // پس‌زمینه رنگی + گوشه گرد
        GradientDrawable drawable = new GradientDrawable();
        // Color.parseColor accepts strings such as "#2E7D32" and throws IllegalArgumentException
        // for text it cannot parse, so a bad hexColor fails here before any toast is shown.
        drawable.setColor(Color.parseColor(hexColor));
        drawable.setCornerRadius(24);
        layout.setBackground(drawable);

        // آیکن از لانچر اپلیکیشن
        ImageView icon = new ImageView(context);
        // The icon comes from the application's own info, so every toast shows the launcher icon
        // whichever screen calls it.
        Drawable appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        icon.setImageDrawable(appIcon);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(64, 64);
        iconParams.setMargins(0, 0, 20, 0);
        icon.setLayoutParams(iconParams);

        // متن
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTypeface(null, Typeface.BOLD);
        text.setTextSize(16);

        // ترکیب
        layout.addView(icon);
        layout.addView(text);

        // نمایش Toast
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        // Offset 120 lifts the toast 120 pixels above the bottom edge, horizontally centered.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
        toast.show();
    }

    public static void showSuccessToast(Context ctx, String msg) {
        showColoredToast(ctx, msg, "#2E7D32"); // سبز
    }

    public static void showErrorToast(Context ctx, String msg) {
        showColoredToast(ctx, msg, "#D32F2F"); // قرمز
    }
}
