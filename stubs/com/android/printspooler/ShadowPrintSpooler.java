/*
 * Stand-in for the device's print spooler (no part of the app): a Robolectric shadow of
 * PrintManager.print that drives the adapter the way the system does, onStart, onLayout, then
 * onWrite into a file that it keeps, and onFinish, and keeps the job's name.
 */
package com.android.printspooler;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(PrintManager.class)
public class ShadowPrintSpooler {

    public static String jobName;
    public static File document;

    @Implementation
    protected PrintJob print(String printJobName, final PrintDocumentAdapter adapter, PrintAttributes attributes) {
        jobName = printJobName;
        try {
            document = File.createTempFile("print", ".pdf");
            document.deleteOnExit();
            final ParcelFileDescriptor destination = ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_WRITE);
            final CancellationSignal signal = new CancellationSignal();
            adapter.onStart();
            adapter.onLayout(null, attributes != null ? attributes : new PrintAttributes.Builder().build(), signal, new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, signal, new PrintDocumentAdapter.WriteResultCallback() {
                    });
                }
            }, new Bundle());
            destination.close();
            adapter.onFinish();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
