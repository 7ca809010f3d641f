// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class KDDateUtils {

    public static Date today() {
        return toDate(LocalDate.now());
    }

    /**
     * The first day of the month that lies the given number of months from this one.
     */
    public static Date getTheMonthStart(int months) {
        return toDate(LocalDate.now().withDayOfMonth(1).plusMonths(months));
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
