/*
 * Static helpers shared by the screens, holding one piece of state: the single progress dialog.
 * The dialog helpers pair up, a show followed later by hideProgressDialogIfShowing, as Drawer's
 * callbacks do. The date helpers turn server text into display text and fall back to the input
 * when it can't be parsed. The PDF builders turn a reply's JSON text into lines and logos, and
 * share writePdf, which draws one page into Downloads.
 */
package in.ac.mimetia.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import in.ac.mimetia.service.response.OtpResponse;

/**
 * Shared helpers of the screens: progress dialogs, toasts, resources, dates, the school's own
 * data, and the files the app saves (album images and PDFs).
 */
public class AppUtils {

    /** The servers send dates as "yyyy-MM-dd", optionally followed by a time. */
    private static final String SERVER_DATE = "yyyy-MM-dd";
    /**
     * Shared by all screens; showing a new dialog first dismisses the old one, so at most one is
     * up. Being static, it keeps its Activity context until hidden.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        showProgress(context, "Please wait...");
    }

    public static void showVersionProgressDialog(Context context) {
        showProgress(context, "Checking for updates...");
    }

    private static void showProgress(Context context, String message) {
        hideProgressDialogIfShowing();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Back can't close it; only hideProgressDialogIfShowing removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialogIfShowing() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared even when it wasn't showing, so a second hide does nothing.
        progressDialog = null;
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo gives null when there is no network, which counts as not connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package doesn't normally fail, so the checked exception
            // becomes an unchecked one instead of a case callers must handle.
            throw new IllegalStateException(e);
        }
    }

    /** The device's Android id, or its serial where the id is not set. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : Build.SERIAL;
    }

    /** The school this app belongs to, shipped as the asset school.json. */
    public static OtpResponse.DataNew loadSchoolData(Context context) {
        // try-with-resources closes the asset stream even when parsing fails; any read or JSON
        // error becomes an IllegalStateException naming the asset rather than a partial record.
        try (InputStream in = context.getAssets().open("school.json")) {
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), OtpResponse.DataNew.class);
        } catch (Exception e) {
            throw new IllegalStateException("school.json", e);
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 reads the 16 digest bytes as a positive number, and %032x pads with leading
            // zeros; a digest starting with a zero byte would otherwise print fewer than 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "January" or "Jan" gives 1; an unknown name gives 0. */
    public static int monthNameToNumber(String month) {
        // US month names keep the result the same whatever the device's language.
        String[] names = new DateFormatSymbols(Locale.US).getMonths();
        for (int i = 0; i < 12; i++) {
            // Needs at least three letters and matches by prefix: "Mar" and "March" both give 3,
            // "Ma" gives 0 because two letters are rejected, and "Marchx" gives 0 since no name
            // starts with it.
            if (month != null && month.length() >= 3 && names[i].toLowerCase(Locale.US).startsWith(month.toLowerCase(Locale.US)))
                return i + 1;
        }
        return 0;
    }

    /** A server date in the given pattern; the text comes back as it is when it can't be read. */
    public static String formatTimestamp(String date, String pattern) {
        // parse reads only the leading date and ignores trailing text, so a date followed by a
        // time still converts; with pattern "dd MMM" the result is the day and short month name.
        return convertDateFormat(date, SERVER_DATE, pattern);
    }

    /**
     * Returns the current time when parsing fails, so a bad value can't be told apart from now.
     */
    public static Date parseTimestamp(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (Exception e) {
            return new Date();
        }
    }

    public static String convertDateFormat(String date, String from, String to) {
        try {
            // SimpleDateFormat is lenient by default, so a day of 32 rolls into the next month
            // instead of failing.
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (Exception e) {
            // Any failure, null input included, returns the input unchanged.
            return date;
        }
    }

    /** Saves the image as a JPEG into the "School Album" folder of the external storage. */
    public static File saveBitmapToAlbum(Context context, Bitmap bitmap, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "School Album");
        // The mkdirs result is ignored; if the folder can't be made, opening the file fails and
        // null is returned.
        folder.mkdirs();
        // A second save under the same name overwrites the earlier image.
        File file = new File(folder, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The result reply as a report: the school's icon and logo at the top, then each subject. */
    public static File createPdfWithLogos(Context context, String response, String name) {
        List<Bitmap> logos = new ArrayList<>();
        // Throws when school.json can't be read, before any file is written.
        OtpResponse.DataNew school = loadSchoolData(context);
        for (String asset : new String[]{school.getIcon(), school.getSchoolLogo()}) {
            // A logo that fails to open is skipped, so the page may show one logo or none.
            try (InputStream in = context.getAssets().open(asset)) {
                logos.add(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add(school.getTitle());
        lines.add(name);
        try {
            // Only data.BLOCK1 is read; a reply without it throws here and the PDF keeps just the
            // school title and the name.
            JSONArray subjects = new JSONObject(response).getJSONObject("data").getJSONArray("BLOCK1");
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject subject = subjects.getJSONObject(i);
                String line = subject.optString("subjectName");
                // Example: an entry with subjectName Maths, grade A and marks 80 prints "Maths
                // grade: A   marks: 80"; maxMarks is left out because that key is missing.
                for (String key : new String[]{"grade", "marks", "maxMarks"})
                    if (subject.has(key))
                        line += "   " + key + ": " + subject.getString(key);
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writePdf(context, name, logos, lines);
    }

    /** The receipt reply as a PDF: the logo at the top, then each field of the reply's data. */
    public static File createPdfWithBitmap(Context context, String response, String name, Bitmap logo) {
        List<Bitmap> logos = new ArrayList<>();
        if (logo != null)
            logos.add(logo);
        List<String> lines = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            // One "key: value" line per top-level key of data; a nested object or array prints as
            // its JSON text.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                lines.add(key + ": " + data.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writePdf(context, name, logos, lines);
    }

    private static File writePdf(Context context, String name, List<Bitmap> logos, List<String> lines) {
        // Has to run before PDFBox loads its fonts and resources on Android.
        PDFBoxResourceLoader.init(context);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // Goes to the public Downloads folder; a PDF of the same name there is replaced.
        File file = new File(folder, name + ".pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            // PDF coordinates start at the bottom left; a default PDPage is US Letter, 792 points
            // high, so top is 752, 40 points below the upper edge.
            float top = page.getMediaBox().getHeight() - 40;
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                float x = 40;
                for (Bitmap logo : logos) {
                    PDImageXObject image = LosslessFactory.createFromImage(document, logo);
                    // Each logo is drawn 60 by 60 points with its lower edge 60 below top,
                    // stepping 80 to the right: the first at x 40, the second at 120.
                    content.drawImage(image, x, top - 60, 60, 60);
                    x += 80;
                }
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 11);
                content.setLeading(16);
                // Text starts 80 below top when there are logos, clearing the 60-point images by
                // 20, or at top otherwise; the 16-point leading puts each line on its own row, all
                // on this one page.
                content.newLineAtOffset(40, top - (logos.isEmpty() ? 0 : 80));
                for (String line : lines) {
                    // Characters outside printable ASCII become spaces, so showText with the
                    // standard Helvetica font doesn't throw on characters it can't encode.
                    content.showText(line.replaceAll("[^\\x20-\\x7E]", " "));
                    content.newLine();
                }
                content.endText();
            }
            // Saved inside the try, so the document is closed either way; any failure returns
            // null, which callers must check before showing the file.
            document.save(file);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
