package printer2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Clock readings and day boundaries in the device's time zone. Milliseconds and seconds are both
 * counted from the epoch.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static long getNowMillis() {
        return System.currentTimeMillis();
    }

    public static long getNowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The current time in seconds, as the shift requests send it.
     */
    public static long getCurrentDateTime() {
        return getNowSeconds();
    }

    /**
     * Local date and time, "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * The last millisecond of the day that lies the given number of days after the given time.
     */
    public static long endOfDayOffset(long millis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight at the start of today, in milliseconds.
     */
    public static long getTodayStart() {
        return Money.startOfDay(getNowMillis());
    }

    /**
     * Midnight at the start of yesterday, in milliseconds.
     */
    public static long getYesterdayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTodayStart());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTimeInMillis();
    }
}
