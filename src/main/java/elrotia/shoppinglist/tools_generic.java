/*
 * Shared helpers that hold only a context. They convert stored UTC time strings to local strings
 * and back, format prices and quantities with US symbols, look up drawables with a fallback, and
 * start activities with the "ID" or "TEXT" extras that the editors read. They also share text,
 * refresh widgets and request permissions. The two time methods are meant as a pair: getTimeUTC
 * before storing and getTimeLocal after reading, both in DATE_TIME_FORMAT.
 */
package elrotia.shoppinglist;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the activities and adapters. The constructor only keeps the context, because
 * activities build their tools in field initialisers, before they are attached.
 */
public class tools_generic
{
    /**
     * Nineteen characters long, which is why a stored purchase time is checked for length 19.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Context myContext;

    public tools_generic(Context context)
    {
        myContext = context;
    }

    /**
     * A stored UTC "yyyy-MM-dd HH:mm:ss" time as local time in the same format, or "" when it does
     * not parse (the callers' own parse then fails).
     */
    public String getTimeLocal(String timeUTC)
    {
        try
        {
            // Example: with a default zone of UTC+9, "2026-01-10 23:30:00" comes back as
            // "2026-01-11 08:30:00", which can move a purchase onto the next day.
            return convertTime(timeUTC, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
        }
        catch (ParseException e)
        {
            return "";
        }
    }

    /**
     * Unlike getTimeLocal, a parse failure propagates here, so the caller decides what happens to
     * bad input.
     */
    public String getTimeUTC(String timeLocal) throws ParseException
    {
        return convertTime(timeLocal, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * Parses in one zone and formats in the other, both with Locale.US so the digits stay ASCII
     * whatever the device locale. For example, local "00:05:00" in UTC+9 becomes "15:05:00" on the
     * previous day.
     */
    private static String convertTime(String time, TimeZone from, TimeZone to) throws ParseException
    {
        SimpleDateFormat fromFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        fromFormat.setTimeZone(from);
        SimpleDateFormat toFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        toFormat.setTimeZone(to);
        return toFormat.format(fromFormat.parse(time));
    }

    // A dot as decimal separator, since the edit fields are read back with Float.parseFloat
    public String getPriceFormat(float price, int decimals)
    {
        // The width is built into the pattern. For example, price 2.5 with 4 decimals gives "%.4f"
        // and so "2.5000".
        return String.format(Locale.US, "%." + decimals + "f", price);
    }

    public String getQtyFormat(float qty)
    {
        // At most three decimals, with trailing zeros dropped: 2 gives "2" and 1.5 gives "1.5".
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(qty);
    }

    /**
     * The drawable of that name, or the default store image when there is none.
     */
    public Bitmap getBitmap(String imageName)
    {
        // getIdentifier returns 0 when no drawable has that name, and that is what triggers the
        // fallback.
        int id = myContext.getResources().getIdentifier(imageName, "drawable", myContext.getPackageName());
        if (id == 0)
        {
            id = R.drawable.store;
        }
        return BitmapFactory.decodeResource(myContext.getResources(), id);
    }

    public void openActivity(Class<?> activityClass)
    {
        myContext.startActivity(new Intent(myContext, activityClass));
    }

    public void openActivityWithID(Class<?> activityClass, int id)
    {
        Intent intent = new Intent(myContext, activityClass);
        intent.putExtra("ID", id);
        myContext.startActivity(intent);
    }

    public void openActivityWithText(Class<?> activityClass, String text)
    {
        Intent intent = new Intent(myContext, activityClass);
        intent.putExtra("TEXT", text);
        myContext.startActivity(intent);
    }

    public void initAdView(AdView adView)
    {
        adView.loadAd();
    }

    public void shareText(String title, String body)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        myContext.startActivity(Intent.createChooser(sendIntent, title));
    }

    // Asks every placed widget of that provider class to update itself
    public void updateWidget(Class<?> providerClass)
    {
        // When no widget is placed, the array is empty and the broadcast still goes out, with
        // nothing to update.
        int[] ids = AppWidgetManager.getInstance(myContext).getAppWidgetIds(new ComponentName(myContext, providerClass));
        Intent intent = new Intent(myContext, providerClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        myContext.sendBroadcast(intent);
    }

    /**
     * True when the permission is granted. Otherwise it is asked for under requestCode, and the
     * activity's onRequestPermissionsResult gets the answer.
     */
    public boolean hasPermission(String permission, int requestCode, Activity activity)
    {
        if (ContextCompat.checkSelfPermission(myContext, permission) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        // The request runs asynchronously, so false here means only "not yet"; the caller must
        // retry after the result arrives.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
