package u;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the plan messages.
 */
public class ServerDateFormatter {

    /**
     * Turns a server date, "yyyy-MM-dd HH:mm:ss", into text such as "March 05, 2024". withTime
     * adds the time of day, withYear the year, and shortMonth abbreviates the month name. A date
     * that cannot be read gives an empty text.
     */
    public static String format(String date, boolean withTime, boolean withYear, boolean shortMonth) {
        String pattern = (shortMonth ? "MMM" : "MMMM") + " dd" + (withYear ? ", yyyy" : "")
                + (withTime ? " HH:mm" : "");
        try {
            Date value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return new SimpleDateFormat(pattern, Locale.US).format(value);
        } catch (Exception e) {
            return "";
        }
    }
}
