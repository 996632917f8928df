/*
 * Holds the three texts of one marked calendar day, with a single static list for all of them.
 */
package in.ac.mimetia.utilities;

import java.util.ArrayList;

/**
 * One marked day of the calendar: title is its "yyyy-MM-dd" date, subtitle what is shown for it.
 */
public class InfoItem {

    /**
     * One list shared by the whole process; nothing here fills or clears it, so callers own its
     * contents and order.
     */
    public static ArrayList<InfoItem> items = new ArrayList<>();
    public String title;
    public String subtitle;
    public String description;

    public InfoItem(String title, String subtitle, String description) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }
}
