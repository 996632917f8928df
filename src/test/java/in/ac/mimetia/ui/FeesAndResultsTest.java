/*
 * Signs in and exercises the Fee and Results pages of GridList, the FeeDetails screen and the PDFs
 * they save. Fee tabs are found through their FeeListFragment's section_number and read with
 * rowTexts. A tapped fee row leads to FeeDetails, where the receipt button, or opening a
 * miscellaneous fee, saves a PDF in the Download folder. Saved PDFs are checked two ways: the
 * confirmation dialog's positive button must start an ACTION_VIEW intent with a FileProvider
 * content URI, and the file's text is read back with PdfBox. Other tests cover a server answering
 * 404, SectionHeaderAdapter following range inserts, and repeated and missing results.
 */
package in.ac.mimetia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;

import in.ac.mimetia.R;
import in.ac.mimetia.ScreenTestBase;
import in.ac.mimetia.adapter.SectionHeaderAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fees and receipts, the results PDF, and opening a saved PDF. */
public class FeesAndResultsTest extends ScreenTestBase {

    /**
     * Set by open, so later steps can reuse the signed-in student's id and token.
     */
    private Dashboard dashboard;

    private GridList open(String username, String password, String page) throws Exception {
        dashboard = signIn(username, password);
        return start(GridList.class, "REDOX", page, "id", dashboard.getIntent().getStringExtra("id"), "token", dashboard.getIntent().getStringExtra("token"));
    }

    private static RecyclerView tab(GridList fee, int section) throws Exception {
        ((ViewPager) fee.findViewById(R.id.container)).setCurrentItem(section);
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // The fragment manager holds fragments for several pages, so the right one is picked
            // by its section_number; it only counts once its list has rows.
            for (Fragment fragment : fee.getSupportFragmentManager().getFragments())
                if (fragment instanceof FeeListFragment && fragment.getArguments().getInt("section_number") == section && fragment.getView() != null)
                    list[0] = (RecyclerView) fragment.getView();
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** Reads the saved PDF's text back; also checks that a logo image stands on it. */
    private static String pdfText(File file) throws Exception {
        try (PDDocument document = PDDocument.load(file)) {
            // A logo drawn as an image appears as an XObject in the first page's resources; an
            // empty set fails here.
            assertTrue(document.getPage(0).getResources().getXObjectNames().iterator().hasNext());
            return new PDFTextStripper().getText(document);
        }
    }

    private File openSavedPdf(AlertDialog saved, File expected) throws Exception {
        assertEquals("Pdf has been saved in Download folder in storage", message(saved));
        assertNoProgress();
        press(saved, DialogInterface.BUTTON_POSITIVE);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The URI maps external storage to the external root and encodes spaces as %20, which is
        // undone here so names like Term I.pdf compare.
        assertEquals("content://in.ac.mimetia.provider/external/Download/" + expected.getName(), viewer.getDataString().replace("%20", " "));
        // Without the read grant, the viewer could not open a content URI owned by this app.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(expected.exists());
        return expected;
    }

    private static void assertNoProgress() {
        // Checks every dialog shown so far, so a ProgressDialog left showing from a request fails
        // the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    private static File download(String name) {
        // Resolves into the temp storage that ScreenTestBase set as the public directory.
        return new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void feeTabsListInstallmentsAndMiscellaneousFees() throws Exception {
        GridList fee = open("MIM1001", "secret1", "Fee");
        TabLayout tabs = fee.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Due", tabs.getTabAt(0).getText());
        assertEquals("Paid", tabs.getTabAt(1).getText());
        assertEquals("All", tabs.getTabAt(2).getText());
        // Row 0 of a tab is the General header and row 2 the Miscellaneous header, so rows 1 and 3
        // are fees; the circle is hidden on due rows and shown on paid ones.
        assertEquals(View.GONE, row(tab(fee, 0), 1).findViewById(R.id.circle).getVisibility());
        assertEquals(View.GONE, row(tab(fee, 0), 3).findViewById(R.id.circle).getVisibility());
        assertEquals(View.VISIBLE, row(tab(fee, 1), 1).findViewById(R.id.circle).getVisibility());
        String due = rowTexts(tab(fee, 0));
        // (?s) lets .* cross newlines, so the pattern checks the order of the pieces while
        // allowing other texts between them.
        assertTrue(due, due.matches("(?s)General\n.*October\n.*₹ 0/-\n.*DUE\n.*10-Oct-2026\n.*₹ 250/-\n.*Miscellaneous\n.*Picnic\n.*₹ 600/-\n.*"));
        assertFalse(due.contains("April"));
        String paid = rowTexts(tab(fee, 1));
        assertTrue(paid, paid.matches("(?s)General\n.*April\n.*₹ 5500/-\n.*PAID\n.*Miscellaneous\n.*Annual Day costume\n.*₹ 350/-\n.*"));
        assertFalse(paid.contains("Picnic"));
        // The All tab's count minus its two section headers leaves four fees, the two due ones
        // plus the two paid ones.
        assertEquals(4, tab(fee, 2).getAdapter().getItemCount() - 2);
    }

    @Test
    public void offlinePaymentModeHasPaidAlone() throws Exception {
        GridList fee = open("MIM2002", "secret2", "Fee");
        TabLayout tabs = fee.findViewById(R.id.tabs);
        // For MIM2002 only a single Paid tab appears, so section 0 is the paid list.
        waitFor(() -> tabs.getTabCount() == 1);
        assertEquals("Paid", tabs.getTabAt(0).getText());
        String paid = rowTexts(tab(fee, 0));
        assertTrue(paid, paid.contains("April") && paid.contains("₹ 9000/-"));
        assertFalse(paid.contains("October"));
        assertFalse(paid.contains("Miscellaneous"));
    }

    @Test
    public void installmentCardsAndTheirReceipt() throws Exception {
        GridList fee = open("MIM1001", "secret1", "Fee");
        waitFor(() -> ((TabLayout) fee.findViewById(R.id.tabs)).getTabCount() == 3);
        // Row 1 of the Due tab is the October installment.
        row(tab(fee, 0), 1).performClick();
        FeeDetails details = follow(FeeDetails.class);
        RecyclerView cards = details.findViewById(R.id.fee_details_list);
        waitFor(() -> cards.getChildCount() == 2);
        View card = cards.getChildAt(0);
        View expandable = card.findViewById(R.id.expandableLayout1);
        ImageView icon = card.findViewById(R.id.icon_plus);
        // The expand button shows the layout and swaps the plus icon for minus; the second press
        // below reverses both.
        card.findViewById(R.id.expand_button1).performClick();
        assertEquals(View.VISIBLE, expandable.getVisibility());
        assertEquals(R.drawable.ic_minus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Component rows load after expanding; the three rows give 4500 + 250 = 4750.
        waitFor(() -> ((RecyclerView) card.findViewById(R.id.fee_component_list)).getChildCount() == 3);
        assertShows(card, "Fee Details- 1", "Tuition", "₹ 4500", "FINE", "₹ 250", "TOTAL", "₹ 4750");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        card.findViewById(R.id.expand_button1).performClick();
        assertEquals(View.GONE, expandable.getVisibility());
        assertEquals(R.drawable.ic_plus, shadowOf(icon.getDrawable()).getCreatedFromResId());

        card.findViewById(R.id.fee_receipt).performClick();
        // The receipt's file name starts with the student id and carries the installment number.
        File receipt = openSavedPdf(waitForDialog(), download("MIM1001INS2fee_receipt-0.pdf"));
        String text = pdfText(receipt);
        // The receipt writes the component with a thousands separator, 4,500, but the total with
        // two decimals, 4750.00.
        assertTrue(text, text.contains("Receipt No: R-FD2") && text.contains("Tuition: 4,500") && text.contains("Total: 4750.00"));
        details.findViewById(R.id.back).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void paidMiscellaneousFeeGivesItsReceiptAndErrorsShow() throws Exception {
        GridList fee = open("MIM1001", "secret1", "Fee");
        waitFor(() -> ((TabLayout) fee.findViewById(R.id.tabs)).getTabCount() == 3);
        // Row 3 of Paid is a miscellaneous fee; FeeDetails saves its receipt as soon as it opens,
        // with no button press.
        row(tab(fee, 1), 3).performClick();
        follow(FeeDetails.class);
        File receipt = openSavedPdf(waitForDialog(), download("MIM1001M1fee_receipt_misc.pdf"));
        assertTrue(pdfText(receipt).contains("Fee: Annual Day costume"));

        // This code and unqid get the no-receipt message instead of a PDF.
        start(FeeDetails.class, "REDOX", "Fee Details", "feeType", "miscellaneous", "code", "MX", "details", "{\"miscellaneousFeeUnqid\":\"MU2\"}",
                "id", dashboard.getIntent().getStringExtra("id"), "token", dashboard.getIntent().getStringExtra("token"));
        assertEquals("No receipt for this fee.", message(waitForDialog()));

        // Without a stored student the receipt is made all the same, without the fee logo.
        start(FeeDetails.class, "REDOX", "Fee Details", "feeType", "miscellaneous", "code", "M1", "details", "{\"miscellaneousFeeUnqid\":\"MU1\"}",
                "token", dashboard.getIntent().getStringExtra("token"));
        // Without an id extra the file name is the code alone: M1fee_receipt_misc.pdf instead of
        // MIM1001M1fee_receipt_misc.pdf above.
        assertEquals("Pdf has been saved in Download folder in storage", message(waitForDialog()));
        assertTrue(download("M1fee_receipt_misc.pdf").exists());
    }

    @Test
    public void notFoundRepliesCloseTheProgressDialog() throws Exception {
        GridList results = open("MIM1001", "secret1", "Results");
        RecyclerView terms = results.findViewById(R.id.grid);
        waitFor(() -> terms.getChildCount() == 2);
        // A second HTTP server on a free loopback port answers every path with 404, and the app is
        // pointed at it through the property.
        HttpServer notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notFound.createContext("/", exchange -> {
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        notFound.start();
        System.setProperty("mimetia.server", "http://127.0.0.1:" + notFound.getAddress().getPort());
        try {
            terms.getChildAt(0).performClick();
            // Passes once no shown dialog is still showing, so a progress dialog left open after
            // the 404 ends in the timeout.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            start(FeeDetails.class, "REDOX", "Fee Details", "feeType", "miscellaneous", "code", "M1", "details", "{\"miscellaneousFeeUnqid\":\"MU1\"}",
                    "id", dashboard.getIntent().getStringExtra("id"), "token", dashboard.getIntent().getStringExtra("token"));
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            // Stopped in finally, so its port and thread do not outlive a failing test.
            notFound.stop(0);
        }
    }

    @Test
    public void feeSectionsFollowRangeChangesOfTheirList() {
        int[] count = {0};
        // A bare adapter whose count the test sets; no RecyclerView shows it, so
        // onCreateViewHolder is not called.
        RecyclerView.Adapter<RecyclerView.ViewHolder> fees = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        };
        SectionHeaderAdapter sections = new SectionHeaderAdapter(app, R.layout.sections, R.id.section_text, fees);
        sections.setHeaders(new SectionHeaderAdapter.HeaderItem[]{new SectionHeaderAdapter.HeaderItem(0, "General")});
        fees.notifyDataSetChanged();
        // With no fees, the General header is not counted, so the count is 0.
        assertEquals(0, sections.getItemCount());
        count[0] = 2;
        fees.notifyItemRangeInserted(0, 2);
        // After two fees are inserted the count is two plus one header, 3, which needs
        // SectionHeaderAdapter to follow notifyItemRangeInserted and not only
        // notifyDataSetChanged.
        assertEquals(3, sections.getItemCount());
    }

    @Test
    public void resultTermMakesTheReportPdf() throws Exception {
        GridList results = open("MIM1001", "secret1", "Results");
        RecyclerView terms = results.findViewById(R.id.grid);
        waitFor(() -> terms.getChildCount() == 2);
        assertShows(terms, "Term I", "Term II");
        terms.getChildAt(0).performClick();
        File report = openSavedPdf(waitForDialog(), download("Term I.pdf"));
        String text = pdfText(report);
        // Subject and grade are separated by three spaces in the extracted PDF text.
        assertTrue(text, text.contains("Mimetia Public School") && text.contains("English   grade: A1") && text.contains("Science   grade: B1"));

        // A second tap on the same term shows a dialog again; its negative button closes it and
        // starts no viewer.
        terms.getChildAt(0).performClick();
        AlertDialog again = waitForDialog();
        press(again, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(again.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        terms.getChildAt(1).performClick();
        // The second term gets the no-result message, and no progress dialog may stay showing.
        assertEquals("No result for this term.", message(waitForDialog()));
        assertNoProgress();
    }
}
