package product.clicklabs.jugnoo.driver.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Plan dates come from the server in UTC, as "2024-05-31T18:30:00.000Z".
 */
public class DateOperations {
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static Date parseUtc(String utc) {
        if (utc == null) return null;
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utc);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The local date of a plan's UTC time, as "01 Jun 2024"; null when it can't be read.
     */
    public static String utcToLocalForPlans(String utc) {
        Date date = parseUtc(utc);
        return date == null ? null : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);
    }

    /**
     * Days from date to the UTC time end, a started day counting whole (negative when end is
     * earlier); 0 when end can't be read.
     */
    public static long diffTwoDays(String end, Date date) {
        Date endDate = parseUtc(end);
        return endDate == null ? 0 : (long) Math.ceil((endDate.getTime() - date.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static long diffTwoDays(String end, String start) {
        Date startDate = parseUtc(start);
        return startDate == null ? 0 : diffTwoDays(end, startDate);
    }
}
