/* Stand-in for AndroidPicker's DateUtils (cn.qqtheme.framework; no registry serves it): parses "yyyy-MM-dd HH:mm:ss". */
package cn.qqtheme.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /** The date, or null when the text is not "yyyy-MM-dd HH:mm:ss". */
    public static Date parseDate(String dateStr) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }
}
