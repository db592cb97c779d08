/*
 * Stands in for the print spooler, which Robolectric lacks (PrintManager.print does nothing without a
 * print service). print() runs the document adapter as the spooler does (start, layout, write the document
 * to a spool file, finish) and queues the job; jobs() lists the queued jobs with their documents.
 */
package com.rennero.host;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PrintManager.class)
public class PrintSpooler {
    public record Job(String name, PrintDocumentInfo document, File file) {}

    private static final List<Job> JOBS = new ArrayList<>();
    @RealObject private PrintManager manager;

    public static List<Job> jobs() {
        return JOBS;
    }

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        // Unlike PrintManager, which passes the adapter to the system print dialog and returns at
        // once, this stub runs the whole adapter cycle on the calling thread before returning.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print-job-" + (JOBS.size() + 1) + ".pdf");
        adapter.onStart();
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo document, boolean changed) {
                try (ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode("w"))) {
                    adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, new CancellationSignal(),
                            new PrintDocumentAdapter.WriteResultCallback() {
                                @Override
                                public void onWriteFinished(PageRange[] pages) {
                                    JOBS.add(new Job(name, document, file));
                                }
                            });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }, null);
        adapter.onFinish();
        PrintJobInfo info = new PrintJobInfo();
        info.setLabel(name);
        info.setAttributes(attributes);
        // The returned job stays queued; nothing moves it on to printing or completion as a real
        // print service would.
        info.setState(PrintJobInfo.STATE_QUEUED);
        return ReflectionHelpers.callConstructor(PrintJob.class,
                ClassParameter.from(PrintJobInfo.class, info), ClassParameter.from(PrintManager.class, manager));
    }
}
