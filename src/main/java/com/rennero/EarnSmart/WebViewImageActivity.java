/*
 * Renders an HTML bill from the launching intent in a WebView and, two seconds after the page
 * finishes, captures it into a bitmap whose width depends on the "printer_inch" mode. Depending on
 * that mode it either saves a JPEG and returns its path, or builds a one-page PDF and saves it, or
 * passes the WebView to the system print service, or does the last two together. Failures come
 * back as boolean extras on a RESULT_OK intent, so the caller must check extras rather than the
 * result code. isPaused is set in onPause and read in onResume, so the activity closes itself on
 * its first return to the foreground.
 */
package com.rennero.EarnSmart;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WebViewImageActivity extends Activity {
    /**
     * Set in onPause and cleared in onResume; it is how the activity finishes after any
     * interruption, such as another screen covering it.
     */
    boolean isPaused;
    WebView webview;
    /**
     * Fixed names, so each JPEG save replaces the previous file at the createFileInstance
     * location; only the MediaStore PDF copy gets a unique name.
     */
    private static final String IMAGE_FILE_NAME = "bill.jpg";
    private static final String PDF_FILE_NAME = "bill.pdf";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_image);
        Intent intent = getIntent();
        webview = findViewById(R.id.web_view_image);
        // Required: createbillimage calls contains on this value without a null check, so a
        // missing extra throws there.
        String printer_inch = intent.getStringExtra("printer_inch");
        String printer_name = "";
        if (intent.getStringExtra("printer_name") != null) {
            printer_name = intent.getStringExtra("printer_name");
        }
        // An absent or empty extra stays empty here, and printPDF then replaces it with "BILL" as
        // the print document name.
        String filename = "";
        if(intent.getStringExtra("filename") != null && intent.getStringExtra("filename").length() > 0) {
            filename = intent.getStringExtra("filename");
        }
        String content = intent.getStringExtra("content");
        createbillimage(printer_inch, printer_name, content, filename);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (isPaused) {
            isPaused = false;
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Returns true unconditionally, so the guarded code in createPdf and printPDF always runs, and
     * printPDF always takes its first branch.
     */
    public static boolean isAtLeastKitKat() {
        return true;
    }

    public static boolean isAtLeastLollipop() {
        return true;
    }


    /**
     * Chooses between app-specific and shared storage in createFileInstance and gates the
     * MediaStore write in savePdfToMediaStore.
     */
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Widths are matched with contains, checked in the order Three, Two, PDF, so "PRINT_PDF" gives
     * 793 and a mode matching none of them leaves 0.
     */
    public void createbillimage (String printer_inch, String printer_name, String content, String filename) {
        int imageWidth = 0;

        if (printer_inch.contains("Three")) {
            imageWidth = 576;
        } else if (printer_inch.contains("Two")) {
            imageWidth = 384;
        } else if (printer_inch.contains("PDF")) {
            imageWidth = 793;
        }

        webview.setMinimumWidth(imageWidth);
        webview.setInitialScale(100);

        webview.getSettings().setUseWideViewPort(true);

        webview.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    super.onPageStarted(view, url, favicon);
                } catch (Exception e) {
                    Log.d("PrinterLog", "exception onPageStarted   " + e);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Waits 2000 ms after onPageFinished before capturing; the Handler posts to the
                // looper of the thread running the callback. The runnable reads printer_name,
                // printer_inch and filename from the enclosing method.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    // The captured picture's height sets the bitmap height, so the whole rendered
                    // page is kept rather than only the visible part.
                    Picture picture = webview.capturePicture();
                    int imageWidth = 0;

                    // Printer names containing NIX or BTS use the rendered page width instead of
                    // the fixed mode width.
                    if(printer_name.contains("NIX") || printer_name.contains("BTS")) {
                            imageWidth = picture.getWidth();
                    } else {

                        if (printer_inch.contains("Three")) {
                            imageWidth = 576;
                        } else if (printer_inch.contains("Two")) {
                            imageWidth = 384;
                        } else if (printer_inch.contains("PDF")) {
                            imageWidth = 793;
                        }
                    }
                        try {
                            // A zero width, for example when printer_inch is "Four", makes
                            // createBitmap throw, and the catch below reports that as
                            // invalid_printer.
                            Bitmap b = Bitmap.createBitmap(
                                    imageWidth, picture.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(b);
                            picture.draw(c);
                            // The file is resolved in every mode, but only the image branch writes
                            // to it.
                            File file = createFileInstance(IMAGE_FILE_NAME);
                            // Exact mode names select the action. A value containing PDF that is
                            // none of these three writes nothing, and the activity stays open.
                            if (printer_inch.contains("PDF")) {
                                if(printer_inch.equalsIgnoreCase("PRINT_PDF")) {
                                    createPdf(b);
                                    // This prints the WebView content through the print service,
                                    // not the saved PDF. The activity is not finished here, so
                                    // onPause and onResume close it.
                                    printPDF(webview, filename);
                                } else if(printer_inch.equalsIgnoreCase("SAVE_PDF")) {
                                    createPdf(b);
                                    finish();
                                } else if(printer_inch.equalsIgnoreCase("PRINT_PDF_ONLY")) {
                                    printPDF(webview, filename);
                                }
                            } else {
                                savebillimage(b, file);
                            }

                        } catch (Exception e) {
                            // PDF modes report print_save_error. Other modes report
                            // invalid_printer when the width is 0 or the name is blank, and
                            // unknown_error otherwise.
                            Intent intent = new Intent();
                            if (printer_inch.equalsIgnoreCase("PRINT_PDF") || printer_inch.equalsIgnoreCase("SAVE_PDF") || printer_inch.equalsIgnoreCase("PRINT_PDF_ONLY")) {
                                intent.putExtra("print_save_error", true);
                            } else if (imageWidth == 0 || printer_name.isBlank()) {
                                intent.putExtra("invalid_printer", true);
                            } else {
                                intent.putExtra("unknown_error", true);
                            }
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * From Android Q on, the file goes in the app-specific external files directory; earlier
     * versions use the root of external storage. No directories are created and existing files are
     * not checked.
     */
    private File createFileInstance(String fileName) {
        File file;
        if (isAtLeastQ()) {
            file = new File(getExternalFilesDir(null).toString(), fileName);
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName);
        }

        return file;
    }


    /**
     * Builds a single page 793 wide and max(600, bitmap height) tall, then draws the bitmap
     * unscaled at the top-left corner. For example, a 1200-tall bitmap gives a 793x1200 page,
     * while a 300-tall bitmap gives 793x600 with white below it.
     */
    private void createPdf(Bitmap bitmap) {
        if (isAtLeastKitKat()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            PdfDocument pdfDocument = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(793, Math.max(600, bitmap.getHeight()), 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);

            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            pdfDocument.finishPage(page);
            // The same document is written twice: first to Downloads through MediaStore (Q and
            // later only), then to the createFileInstance path. The success toast for that second
            // write shows only below Q, because the MediaStore step already shows one on Q and
            // later.
            savePdfToMediaStore(pdfDocument, PDF_FILE_NAME);
            File file = createFileInstance(PDF_FILE_NAME);
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                pdfDocument.writeTo(outputStream);
                if(!isAtLeastQ()) {
                    Toast.makeText(this, "PDF has been successfully saved", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Unfortunately, unable to save the PDF", Toast.LENGTH_SHORT).show();
            }
            // Closing must come after both writeTo calls, since writing needs the document open.
            pdfDocument.close();
        }
    }

    /**
     * The adapter comes from the activity's webview field and is named after filename, or "BILL"
     * when that is null or empty. Printing starts only when both the manager and the adapter
     * exist, and uses default print attributes.
     */
    private void printPDF(WebView mWebView, String filename) {
        if (isAtLeastKitKat()) {
            PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
            String jobName = this.getString(R.string.app_name) + " Print Test";
            PrintDocumentAdapter printAdapter = null;
            // Get a print adapter instance
            if (isAtLeastLollipop()) {
                if(filename == null || filename.length() <= 0) {
                    filename = "BILL";
                }
                printAdapter = webview.createPrintDocumentAdapter(filename);
            } else if (isAtLeastKitKat()) {
                printAdapter = mWebView.createPrintDocumentAdapter();
            }

            if (null != printManager && null != printAdapter)
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns its absolute path in the "image_path"
     * extra. An IOException instead shows a toast and returns unknown_error; the activity finishes
     * either way.
     */
    public void savebillimage(Bitmap newbitmap, File file) {
        try {

            FileOutputStream fos = new FileOutputStream(file);
            newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();

            Intent intent = new Intent();
            intent.putExtra("image_path", file.getAbsolutePath());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (IOException e) {
            Toast.makeText(this, "Unable to save the image for printing", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            setResult(Activity.RESULT_OK, new Intent().putExtra("unknown_error", true));
            finish();
        }
    }

    /**
     * Works only on Q and later. It inserts a PDF entry under Downloads with a name not already
     * taken, then streams the document into it. A null insert result skips the write and shows a
     * toast.
     */
    private void savePdfToMediaStore(PdfDocument pdfDoc, String fileName) {
        if (isAtLeastQ()) {
            ContentResolver resolver = getContentResolver();
            String uniqueFileName = getUniqueFileName(resolver, fileName);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, uniqueFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

            Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            if (uri != null) {
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    pdfDoc.writeTo(outputStream);
                    Toast.makeText(this, "PDF has been successfully saved to Downloads", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Unfortunately, encountered an issue while attempting to save the PDF to the Downloads folder.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Unable to create the PDF file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds an increasing counter until no match is found. If "bill.pdf" and "bill (1).pdf" both
     * exist, the result is "bill (2).pdf". Every ".pdf" anywhere in the name is stripped to form
     * the base.
     */
    private String getUniqueFileName(ContentResolver resolver, String fileName) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String baseName = fileName.replace(".pdf", "");
        int count = 1;
        String uniqueFileName = fileName;

        while (fileExists(resolver, uri, uniqueFileName) || fileExistsInFileSystem(uniqueFileName)) {
            uniqueFileName = baseName + " (" + count + ").pdf";
            count++;
        }

        return uniqueFileName;
    }

    /**
     * Matches DISPLAY_NAME exactly across the whole external files collection, with no folder
     * filter, so a file of that name in any folder counts. A null cursor is treated as not found.
     */
    private boolean fileExists(ContentResolver resolver, Uri uri, String fileName) {
        boolean exists = false;
        String[] projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME};
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        String[] selectionArgs = new String[]{fileName};

        try (Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null) {
                exists = cursor.getCount() > 0;
            }
        }

        return exists;
    }

    /**
     * Checks the public Downloads directory on disk, which covers files the MediaStore query might
     * not list.
     */
    private boolean fileExistsInFileSystem(String fileName) {
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadsFolder, fileName);
        return file.exists();
    }
}
