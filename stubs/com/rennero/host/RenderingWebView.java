/*
 * Stands in for the system WebView's renderer, which Robolectric lacks (its WebView draws nothing:
 * capturePicture() and createPrintDocumentAdapter() give null). On top of Robolectric's ShadowWebView:
 * a page loaded as data finishes loading (the client's onPageStarted/onPageFinished run on the main
 * looper, as after performSuccessfulPageLoadClientCallbacks()); capturePicture() draws the page's text
 * line by line, black on white, as wide as the view or its widest line; the print adapter writes that
 * picture as a one-page PDF.
 */
package com.rennero.host;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.text.Html;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RenderingWebView extends ShadowWebView {
    private static final int MARGIN = 8;
    @RealObject private WebView view;

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    protected Picture capturePicture() {
        LoadDataWithBaseURL page = getLastLoadDataWithBaseURL();
        // Only the page's text is drawn: Html.fromHtml drops the markup, so the styles, images and
        // layout that a real WebView renders never appear in this picture, and each remaining
        // newline becomes its own line of 20 px black text.
        String text = page == null || page.data == null ? "" : Html.fromHtml(page.data, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        String[] lines = text.isEmpty() ? new String[0] : text.split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        float widest = 0;
        for (String line : lines) widest = Math.max(widest, paint.measureText(line));
        Picture picture = new Picture();
        if (lines.length == 0) return picture;
        int width = Math.max(view.getWidth(), (int) Math.ceil(widest) + 2 * MARGIN);
        int height = (int) Math.ceil(lines.length * paint.getFontSpacing()) + 2 * MARGIN;
        Canvas canvas = picture.beginRecording(width, height);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], MARGIN, MARGIN + (i + 1) * paint.getFontSpacing() - paint.descent(), paint);
        }
        picture.endRecording();
        return picture;
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                 LayoutResultCallback callback, Bundle extras) {
                // This stub always reports exactly one page and ignores the new attributes' media
                // size, and onWrite ignores the requested page ranges, whereas the real WebView
                // adapter paginates the content to fit the chosen paper.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                                WriteResultCallback callback) {
                Picture picture = capturePicture();
                PdfDocument pdf = new PdfDocument();
                PdfDocument.Page page = pdf.startPage(
                        new PdfDocument.PageInfo.Builder(picture.getWidth(), picture.getHeight(), 1).create());
                page.getCanvas().drawPicture(picture);
                pdf.finishPage(page);
                try {
                    pdf.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                    callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
                pdf.close();
            }
        };
    }
}
