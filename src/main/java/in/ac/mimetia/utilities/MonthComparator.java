/*
 * A comparator that sorts attendance months oldest first, for use with Collections.sort or a
 * sorted list.
 */
package in.ac.mimetia.utilities;

import java.util.Comparator;

import in.ac.mimetia.service.response.OtpResponse;

/**
 * Orders attendance months by year, then by month.
 */
public class MonthComparator implements Comparator<OtpResponse.DataNew> {

    @Override
    public int compare(OtpResponse.DataNew first, OtpResponse.DataNew second) {
        // The years are parsed as integers, so a year that is not a number throws
        // NumberFormatException. Months are compared only when the years are equal, by the numbers
        // AppUtils.monthNameToNumber gives for them.
        int byYear = Integer.compare(Integer.parseInt(first.getYear()), Integer.parseInt(second.getYear()));
        return byYear != 0 ? byYear : Integer.compare(AppUtils.monthNameToNumber(first.getMonth()), AppUtils.monthNameToNumber(second.getMonth()));
    }
}
