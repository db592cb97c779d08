/*
 * Tests WebViewImageActivity on its own, using the intent extras the printer plugins send:
 * printer_inch, printer_name, content and filename. Image modes write a bitmap and return its path
 * as image_path. SAVE_PDF stores a PDF under Downloads, PRINT_PDF stores one and also starts a
 * print job, and PRINT_PDF_ONLY only starts the job. Bad input finishes with one error flag set to
 * true. MediaStoreStandIn and PrintSpooler expose the saved rows and the print jobs that the tests
 * read.
 */
package com.rennero.EarnSmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.rennero.host.MediaStoreStandIn;
import com.rennero.host.PrintSpooler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class WebViewImageActivityTest extends AppTestBase {
    private static final String BILL = "<h3>Bill 42</h3><p>Tea x2 ........ 40.00</p><p>Total ........................................ 40.00</p>";
    private MediaStoreStandIn mediaStore;

    @Before
    public void installMediaStore() {
        // Installed before each test, so the saved rows start empty each time.
        mediaStore = MediaStoreStandIn.install();
    }

    /** Opens the activity as the printer plugins do and lets the page load and the 2 s delay pass. */
    private static ActivityController<WebViewImageActivity> render(String inch, String name, String content) {
        Intent intent = new Intent().putExtra("printer_inch", inch).putExtra("printer_name", name)
                .putExtra("content", content).putExtra("filename", "Bill 42");
        ActivityController<WebViewImageActivity> controller = Robolectric.buildActivity(WebViewImageActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return controller;
    }

    private static int imageWidth(WebViewImageActivity activity) {
        // The activity must already be finishing; the width is decoded from the saved file, not
        // taken from the view.
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("image_path")).getWidth();
    }

    private static String header(File file) throws IOException {
        // Reads the first five bytes only, enough to compare with %PDF-; a file shorter than that
        // throws.
        return new String(Files.readAllBytes(file.toPath()), 0, 5);
    }

    @Test
    public void billImageIsAsWideAsThePaperOrThePageForNixAndBts() {
        // For ordinary printer names, Two gives 384 pixels and Three gives 576.
        assertEquals(384, imageWidth(render("Two", "POS-58", BILL).get()));
        assertEquals(576, imageWidth(render("Three", "POS-80", BILL).get()));
        // NIX and BTS printer names get the page's own captured width instead, and the check that
        // it differs from 384 keeps this case distinct.
        for (String name : new String[] {"NIX-58", "BTS-80"}) {
            WebViewImageActivity activity = render("Two", name, BILL).get();
            int pageWidth = activity.webview.capturePicture().getWidth();
            assertTrue(pageWidth != 384);
            assertEquals(pageWidth, imageWidth(activity));
        }
    }

    @Test
    public void savePdfSavesTheWholeBillToDownloadsUnderUniqueNamesAndFinishes() throws IOException {
        // Thirty extra lines make the page taller than 600, so the PDF height shows the whole bill
        // is kept.
        String tallBill = BILL + "<p>Tea x1 ........ 20.00</p>".repeat(30);
        int height = 0;
        // Saving the same bill twice makes the second file bill (1).pdf instead of overwriting the
        // first.
        for (int i = 0; i < 2; i++) {
            WebViewImageActivity activity = render("SAVE_PDF", "", tallBill).get();
            assertTrue(activity.isFinishing());
            height = activity.webview.capturePicture().getHeight();
        }
        assertTrue(height > 600);
        assertEquals(2, mediaStore.rows().size());
        assertEquals("bill.pdf", mediaStore.rows().get(0).getAsString("_display_name"));
        assertEquals("bill (1).pdf", mediaStore.rows().get(1).getAsString("_display_name"));
        for (ContentValues row : mediaStore.rows()) {
            assertEquals("Download", row.getAsString("relative_path"));
            String pdf = Files.readString(MediaStoreStandIn.file(row).toPath(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF-"));
            // The PDF page's height equals the captured page height, so the whole bill fits on one
            // tall page.
            assertTrue(pdf.contains("/MediaBox [0 0 793 " + height + "]"));
        }
        assertEquals("PDF has been successfully saved to Downloads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printPdfSavesThePdfAndStartsAPrintJobThenFinishesOnReturn() throws IOException {
        int jobs = PrintSpooler.jobs().size();
        ActivityController<WebViewImageActivity> controller = render("PRINT_PDF", "", BILL);
        assertEquals("bill.pdf", mediaStore.rows().get(0).getAsString("_display_name"));
        assertEquals(jobs + 1, PrintSpooler.jobs().size());
        PrintSpooler.Job job = PrintSpooler.jobs().get(jobs);
        // The job name is the app name followed by Print Test, and the document name comes from
        // the filename extra.
        assertEquals(controller.get().getString(R.string.app_name) + " Print Test", job.name());
        assertEquals("Bill 42", job.document().getName());
        assertEquals("%PDF-", header(job.file()));
        // The activity stays open while printing and finishes only when it resumes afterwards.
        assertFalse(controller.get().isFinishing());
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void printPdfOnlyStartsAPrintJobWithoutSaving() throws IOException {
        int jobs = PrintSpooler.jobs().size();
        render("PRINT_PDF_ONLY", "", BILL);
        assertEquals(jobs + 1, PrintSpooler.jobs().size());
        assertEquals("%PDF-", header(PrintSpooler.jobs().get(jobs).file()));
        // In this mode nothing is written to the media store.
        assertTrue(mediaStore.rows().isEmpty());
    }

    @Test
    public void aFailureAnswersItsFlag() {
        // Each row holds inch, name, content and the expected flag. Four fails with
        // invalid_printer, and so does an empty name with empty content. Empty content fails with
        // print_save_error under SAVE_PDF and with unknown_error under Two with a name.
        String[][] cases = {
                {"Four", "POS-58", BILL, "invalid_printer"},
                {"Two", "", "", "invalid_printer"},
                {"SAVE_PDF", "POS-58", "", "print_save_error"},
                {"Two", "POS-58", "", "unknown_error"}};
        for (String[] c : cases) {
            WebViewImageActivity activity = render(c[0], c[1], c[2]).get();
            assertTrue(activity.isFinishing());
            Intent result = shadowOf(activity).getResultIntent();
            // The result holds exactly one extra, that flag, and it must be true.
            assertEquals(c[3], 1, result.getExtras().size());
            assertTrue(c[3], result.getBooleanExtra(c[3], false));
        }
    }
}
