/*
 * Drives each printer plugin through the flow the JavaScript side uses: configure through the
 * printer app's setup screen, startService, print a small HTML bill, then Destroy.
 * PrinterApps.install gives each plugin a PrinterService whose what, request and printed fields
 * show what the plugin sent. Tests also check the toasts and the Cordova answers that follow.
 * Printing goes through WebViewImageActivity, whose result MainActivity passes back to the plugin;
 * a Two inch setting yields 384-pixel images and Three yields 576. The shadow application records
 * started, bound, stopped and unbound services for the checks.
 */
package com.rennero.EarnSmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.rennero.host.PrinterApps;
import com.rennero.host.PrinterService;
import com.rennero.host.PrinterSetupActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PrinterPluginsTest extends AppTestBase {
    /**
     * One small HTML bill is printed by every test.
     */
    private static final String BILL = "<h3>Bill 7</h3><p>Coffee ........ 30.00</p>";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ShadowApplication app;

    @Before
    public void start() {
        // A fresh activity per test, so its plugins are newly created for each test.
        controller = startMain();
        main = controller.get();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    private static Answers call(CordovaPlugin plugin, String action, Object... args) throws Exception {
        Answers answers = new Answers();
        // execute must return true, meaning the plugin handles the action; the action name serves
        // as the failure message, and the args become the JSON array's elements in order.
        assertTrue(action, plugin.execute(action, new JSONArray((Object) args), answers));
        // Runs posted main-thread work, so answers sent later on the looper are collected before
        // returning.
        ShadowLooper.idleMainLooper();
        return answers;
    }

    /** The call's one answer, as status:message. */
    private static String answer(Answers answers) {
        // Exactly one result must have been sent; StatusMessages turns the status number into
        // text, giving for example "Error:Cancelled" or "OK:OK".
        assertEquals(1, answers.results.size());
        PluginResult result = answers.results.get(0);
        return PluginResult.StatusMessages[result.getStatus()] + ":" + result.getStrMessage();
    }

    /** configure: the printer app's setup screen opens, the user sets a printer up, the plugin answers it as JSON. */
    private void configure(CordovaPlugin plugin, String action, PrinterService printer) throws Exception {
        Answers answers = new Answers();
        // The plugin is expected to open the setup screen for a result; its answer arrives only
        // after PrinterApps.answer hands that result back.
        plugin.execute(action, new JSONArray(), answers);
        PrinterSetupActivity setup = PrinterApps.open(main, PrinterSetupActivity.class);
        setup.choose("POS-58", "00:11:22:33:44:55", "Two");
        PrinterApps.answer(main, setup);
        // The newest message must parse as the chosen printer's JSON, and vendor must be the
        // installed printer app's package.
        JSONObject chosen = new JSONObject(answers.last());
        assertEquals("POS-58", chosen.getString("printer_name"));
        assertEquals("00:11:22:33:44:55", chosen.getString("mac_address"));
        assertEquals("Two", chosen.getString("printer_inch"));
        assertEquals(printer.component.getPackageName(), chosen.getString("vendor"));
    }

    /** print: the image activity renders the bill; its result goes back through MainActivity to the plugin. */
    private Answers print(CordovaPlugin plugin, String action, Object... args) throws Exception {
        Answers answers = call(plugin, action, args);
        // Opens the bill image activity the plugin started and returns its result to MainActivity,
        // which passes it on to the plugin.
        PrinterApps.answer(main, PrinterApps.open(main, WebViewImageActivity.class));
        return answers;
    }

    /** print, with the bill image gone before the printer app reads it. */
    private Answers printWithTheImageGone(CordovaPlugin plugin, String action, Object... args) throws Exception {
        Answers answers = call(plugin, action, args);
        WebViewImageActivity image = PrinterApps.open(main, WebViewImageActivity.class);
        // Lets the page load and the delay pass, so the activity has set image_path in its result
        // before the file is removed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The delete must succeed, which shows the image was written; the printer app then has no
        // file to read.
        assertTrue(new File(shadowOf(image).getResultIntent().getStringExtra("image_path")).delete());
        PrinterApps.answer(main, image);
        return answers;
    }

    /** The activity `action` opened ends with `resultCode` and `data`; answers the call's answers. */
    private Answers ends(CordovaPlugin plugin, String action, int resultCode, Intent data, Object... args) throws Exception {
        Answers answers = call(plugin, action, args);
        // Replays the activity the plugin started as if it had ended with this code and data; no
        // real activity runs.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, resultCode, data);
        ShadowLooper.idleMainLooper();
        return answers;
    }

    /** The image activity's failure flags show as toasts and answer errors; it gives unknown_error only with a printer name, so that answer is handed back. */
    private void assertFailuresShowAsToasts(CordovaPlugin plugin, String action) throws Exception {
        // Four is an inch value the image activity rejects, and empty content in PRINT_PDF mode
        // fails the PDF step.
        assertShownAsError("Unsupported/Invalid printer configurations", print(plugin, action, "Four", BILL, ""));
        assertShownAsError("Error while trying to save/print PDF", print(plugin, action, "PRINT_PDF", "", ""));
        assertShownAsError("Error while trying to perform the expected action",
                ends(plugin, action, Activity.RESULT_OK, new Intent().putExtra("unknown_error", true), "Two", BILL, ""));
    }

    private static void assertShownAsError(String text, Answers answers) {
        // The same text must appear both as the latest toast and as the error answer's message.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals("Error:" + text, answer(answers));
    }

    /** The printer app's reply, shown as a toast, answers the print call. */
    private static void assertReplyAnswers(Answers print) {
        // The success message equals the toast text, whatever the printer app replied.
        assertEquals("OK:" + ShadowToast.getTextOfLatestToast(), answer(print));
    }

    /** The user backs out of the setup screen: an error. The bill screen ends without a result after a PDF mode: success. */
    private void assertEndingWithoutResultAnswers(CordovaPlugin plugin, String configure, String print, Object... args) throws Exception {
        assertEquals("Error:Cancelled", answer(ends(plugin, configure, Activity.RESULT_CANCELED, null)));
        assertEquals("OK:OK", answer(ends(plugin, print, Activity.RESULT_CANCELED, null, args)));
    }

    private static void assertToastStartsWith(String start) {
        // Uses the toast text as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    /** startService: Robolectric lists a bind among the started services, so a start and a bind are two intents. */
    private void assertStartedAndBound(PrinterService printer, int intents) {
        // intents is 2 for plugins that both start and bind and 1 for those that only bind; every
        // recorded intent must target the installed printer service.
        assertEquals(intents, app.getAllStartedServices().size());
        for (Intent started : app.getAllStartedServices()) assertEquals(printer.component, started.getComponent());
        // Exactly one binding must exist, even after repeated startService calls.
        assertEquals(1, app.getBoundServiceConnections().size());
    }

    /** Destroy: stopService, and an unbind, without which a bound service keeps running. */
    private void assertStopped(PrinterService printer) {
        // The stopped component must be the printer's, with exactly one unbind recorded.
        assertEquals(printer.component, app.getNextStoppedService().getComponent());
        assertEquals(1, app.getUnboundServiceConnections().size());
    }

    /** startService again, then the app's activity goes: no binding is left. */
    private void assertUnboundWhenTheAppGoes(CordovaPlugin plugin) throws Exception {
        call(plugin, "startService");
        // Tearing the activity down must release the binding made just before, even without
        // Destroy.
        controller.pause().stop().destroy();
        assertTrue(app.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void ngxPrinterSendsTheBitmapAndPathWithNameAndInchOfAMacNamedPrinter() throws Exception {
        // Each plugin is found by its Cordova service name and gets its own installed printer app.
        CordovaPlugin plugin = plugin(main, "NGXPrinter");
        PrinterService printer = PrinterApps.install(plugin);
        configure(plugin, "print_configure", printer);
        call(plugin, "startService");
        // Two intents, because this plugin both starts and binds the printer service.
        assertStartedAndBound(printer, 2);
        Answers printed = print(plugin, "print_bill", "AA:BB:CC:DD:EE:FF", "Two", BILL);
        // The expected code in what differs per plugin; here the request carries the MAC-style
        // name, the inch setting and the image path.
        assertEquals(1000, printer.what);
        assertEquals("AA:BB:CC:DD:EE:FF", printer.request.getString("printer_name"));
        assertEquals("Two", printer.request.getString("printer_inch"));
        assertTrue(printer.request.getString("img_path").endsWith("bill.jpg"));
        // A Two inch setting gives a 384-pixel-wide image, and the toast begins with that width.
        assertEquals(384, printer.printed.getWidth());
        assertToastStartsWith("Printed 384x");
        assertReplyAnswers(printed);
        // POS-58 and SAVE_PDF select a PDF mode for the cancelled bill screen, so that cancel
        // answers OK:OK.
        assertEndingWithoutResultAnswers(plugin, "print_configure", "print_bill", "POS-58", "SAVE_PDF", BILL);
        call(plugin, "Destroy");
        assertStopped(printer);
    }

    @Test
    public void melneLiaStartsItsServiceOnceAndSendsTheImageLocation() throws Exception {
        CordovaPlugin plugin = plugin(main, "MelneLia");
        PrinterService printer = PrinterApps.install(plugin);
        configure(plugin, "Configure", printer);
        call(plugin, "startService");
        call(plugin, "startService");
        // Still two intents and one binding after two startService calls, so the second call adds
        // nothing.
        assertStartedAndBound(printer, 2);
        // This plugin takes no printer name, only the inch setting and the bill.
        print(plugin, "printbill", "Three", BILL);
        assertEquals(101, printer.what);
        assertTrue(printer.request.getString("IMAGE_LOCATION").endsWith("bill.jpg"));
        assertEquals(576, printer.printed.getWidth());
        assertEquals("Printed Successfully", ShadowToast.getTextOfLatestToast());
        // With the image deleted, the printer app's reply is shown as a toast.
        printWithTheImageGone(plugin, "printbill", "Three", BILL);
        assertEquals("Response: Nothing to print", ShadowToast.getTextOfLatestToast());
        call(plugin, "Destroy");
        assertStopped(printer);
        int started = app.getAllStartedServices().size();
        call(plugin, "startService");
        // After Destroy, startService works again, and a new start and bind add two more intents.
        assertEquals(started + 2, app.getAllStartedServices().size());
    }

    @Test
    public void rugtekPrinterSendsTheImagePathAfterTheAppWasLeftAndUnbindsOnDestroy() throws Exception {
        CordovaPlugin plugin = plugin(main, "RugtekPrinter");
        PrinterService printer = PrinterApps.install(plugin);
        configure(plugin, "print_configure", printer);
        call(plugin, "startService");
        assertStartedAndBound(printer, 2);
        // The activity goes through pause, stop, restart and resume between binding and printing;
        // the print must still reach the service.
        controller.pause().stop().restart().resume();
        print(plugin, "print_bill", "Three", BILL);
        assertEquals(112, printer.what);
        // Only the image path is sent, with no name or inch.
        assertEquals(Set.of("img_path"), printer.request.keySet());
        assertEquals(576, printer.printed.getWidth());
        assertToastStartsWith("Printed 576x");
        call(plugin, "Destroy");
        assertStopped(printer);
        assertUnboundWhenTheAppGoes(plugin);
    }

    @Test
    public void otherPrintersBindsOnlyAndSendsTheBitmapOrShowsWhyNot() throws Exception {
        CordovaPlugin plugin = plugin(main, "OtherPrinters");
        PrinterService printer = PrinterApps.install(plugin);
        configure(plugin, "print_configure", printer);
        // Printing before startService fails with an error toast and answer, since nothing is
        // bound yet.
        assertShownAsError("Service not connected", print(plugin, "print_bill", "Two", BILL, "Bill 7"));
        call(plugin, "startService");
        // One intent, because this plugin only binds.
        assertStartedAndBound(printer, 1);
        print(plugin, "print_bill", "Three", BILL, "Bill 7");
        // showedToast searches all toasts, since the later Printed toast replaces this one as the
        // latest.
        assertTrue(ShadowToast.showedToast("Print process has been initiated"));
        assertEquals(101, printer.what);
        // The bitmap itself travels in the request bundle under print_bitmap, 576 pixels wide for
        // Three inch.
        assertEquals(576, printer.request.getParcelable("print_bitmap", Bitmap.class).getWidth());
        assertToastStartsWith("Printed 576x");
        assertFailuresShowAsToasts(plugin, "print_bill");
        call(plugin, "Destroy");
        assertStopped(printer);
        assertUnboundWhenTheAppGoes(plugin);
    }

    @Test
    public void tscPrinterSendsNameAndPathAndAsksForARetryWhenThePrinterCannotPrint() throws Exception {
        CordovaPlugin plugin = plugin(main, "TSCPrinter");
        PrinterService printer = PrinterApps.install(plugin);
        configure(plugin, "print_configure", printer);
        call(plugin, "startService");
        assertStartedAndBound(printer, 2);
        controller.pause().stop().restart().resume();
        Answers printed = print(plugin, "print_bill", "POS-58", "Two", BILL);
        assertEquals(1000, printer.what);
        // Only the printer name and the image path are sent.
        assertEquals(Set.of("printer_name", "img_path"), printer.request.keySet());
        assertEquals(384, printer.printed.getWidth());
        assertToastStartsWith("Printed 384x");
        assertReplyAnswers(printed);
        // With the image gone, this plugin answers an error asking for a retry instead of success.
        assertShownAsError("Retry and check the printer", printWithTheImageGone(plugin, "print_bill", "POS-58", "Two", BILL));
        assertEndingWithoutResultAnswers(plugin, "print_configure", "print_bill", "POS-58", "SAVE_PDF", BILL);
        call(plugin, "Destroy");
        assertStopped(printer);
        assertUnboundWhenTheAppGoes(plugin);
    }

    @Test
    public void tvsPrinterBindsOnceAndSendsTheBitmapOrShowsWhyNot() throws Exception {
        CordovaPlugin plugin = plugin(main, "TVSPrinter");
        PrinterService printer = PrinterApps.install(plugin);
        configure(plugin, "configure", printer);
        call(plugin, "startService");
        call(plugin, "startService");
        // Two startService calls give one intent and one binding: this plugin binds once and does
        // not start the service.
        assertStartedAndBound(printer, 1);
        Answers printed = print(plugin, "printbill", "Two", BILL);
        assertEquals(101, printer.what);
        assertEquals(384, printer.request.getParcelable("print_bitmap", Bitmap.class).getWidth());
        assertToastStartsWith("Printed 384x");
        assertReplyAnswers(printed);
        assertFailuresShowAsToasts(plugin, "printbill");
        assertEndingWithoutResultAnswers(plugin, "configure", "printbill", "SAVE_PDF", BILL);
        // This plugin takes the lower-case destroy action, unlike the Destroy used by the others.
        call(plugin, "destroy");
        assertStopped(printer);
    }
}
