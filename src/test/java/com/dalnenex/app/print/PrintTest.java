package com.dalnenex.app.print;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.Globals;
import com.dalnenex.app.main.SelectPrinterActivity;
import com.dalnenex.app.main.ShowMenu;
import com.dalnenex.app.main.SignInTest;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.utility.Formatter;
import com.dalnenex.app.utility.PrefManager;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    private static final String PRINTER_MAC = "AC:3F:A4:12:34:56";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Signs OFFICER1 in, grants Bluetooth and returns the page's printing object. */
    private static WebviewActivity.PrintBridge signedInPage() throws Exception {
        TestSupport.backend();
        WebviewActivity main = SignInTest.signIn(TestSupport.launch().get()).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        return (WebviewActivity.PrintBridge) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("Printer");
    }

    private static void printParking(WebviewActivity.PrintBridge page) {
        page.printParking("John Smith", "P-2002", "O-8", "Parking in fire lane", "Ford", "Focus", "ABC123", "Blue", "NY",
                "12/2025", "Main Street Mall", "Towed", "City Tow", "555-0199", "Officer Lee", "NYPD",
                "Fire lane at entrance", "03/15/2024 1430");
    }

    /** The screen the main screen opened last. */
    private static Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Every status PrintActivity shows from now on. */
    private static List<String> statuses(PrintActivity screen) {
        List<String> shown = new ArrayList<>();
        ((TextView) screen.findViewById(R.id.statusText)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    @Test
    public void newUserChoosesZebraAndPrintsACitationToTheStandInPrinter() throws Exception {
        System.setProperty(BluetoothPrinterConnection.MAC_SETTING, PRINTER_MAC);
        System.setProperty(BluetoothPrinterConnection.DIR_SETTING, folder.getRoot().getPath());
        WebviewActivity.PrintBridge page = signedInPage();

        // No printer kind saved: the officer is asked for one, and must choose before saving
        printParking(page);
        Intent select = opened();
        assertEquals(SelectPrinterActivity.class.getName(), select.getComponent().getClassName());
        SelectPrinterActivity chooser = Robolectric.buildActivity(SelectPrinterActivity.class, select).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        chooser.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Please select one option", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        chooser.findViewById(R.id.rbZebra).performClick();
        chooser.findViewById(R.id.btnSave).performClick();
        assertTrue(chooser.isFinishing());

        // Zebra saved: the citation's CPCL text goes to the printer at the MAC the officer enters
        printParking(page);
        Intent zebra = opened();
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, zebra).setup().get();
        ((EditText) print.findViewById(R.id.macInput)).setText(PRINTER_MAC);
        List<String> shown = statuses(print);
        print.findViewById(R.id.printButton).performClick();
        assertTrue(TestSupport.waitUntil(() -> shown.contains("Not Connected"), 10000));
        assertTrue(shown.contains("Printer Language CPCL"));
        // The print's thread ends with it
        assertTrue(TestSupport.waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(PrintActivity.class.getName() + "$")), 5000));
        File printout = new File(folder.getRoot(), "printout.txt");
        String text = new String(Files.readAllBytes(printout.toPath()));
        assertEquals(zebra.getStringExtra(ShowMenu.ITEMSELECT), text);
        assertTrue(text.startsWith("! U1 setvar \"device.languages\" \"line_print\"\r\n"));
        assertTrue(text.contains("|            2024-03-15 14:30:00            |\r\n"));
        assertTrue(text.contains("             Acme Security\r\n             555-0100\r\n"));

        // The MAC that printed is offered again after a restart
        Globals.macAddress = "";
        TestSupport.launch();
        PrintActivity again = Robolectric.buildActivity(PrintActivity.class, zebra).setup().get();
        EditText mac = again.findViewById(R.id.macInput);
        assertEquals(PRINTER_MAC, mac.getText().toString());

        // Where no printer answers: a communication error, and nothing printed
        mac.setText("00:11:22:33:44:55");
        List<String> failed = statuses(again);
        again.findViewById(R.id.printButton).performClick();
        assertTrue(TestSupport.waitUntil(() -> failed.contains("Not Connected"), 10000));
        assertTrue(failed.contains("Comm Error! Disconnecting"));
        assertEquals(text, new String(Files.readAllBytes(printout.toPath())));
    }

    /** Prints on a new PrintNewActivity to the one listed printer and returns the bytes its socket got. */
    private static String printOn(Intent intent, BluetoothDevice device) throws Exception {
        assertEquals(PrintNewActivity.class.getName(), intent.getComponent().getClassName());
        PrintNewActivity screen = Robolectric.buildActivity(PrintNewActivity.class, intent).setup().get();
        Spinner printers = screen.findViewById(R.id.spPrinters);
        assertEquals(2, printers.getCount());
        assertEquals("Ticket printer", printers.getItemAtPosition(1));
        printers.setSelection(1);
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))
                .getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                sink.transferTo(received);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        reader.start();
        screen.findViewById(R.id.btnPrint).performClick();
        reader.join(10000);
        assertFalse(reader.isAlive());
        assertTrue(TestSupport.waitUntil(screen::isFinishing, 5000));
        return received.toString(StandardCharsets.ISO_8859_1.name());
    }

    @Test
    public void genericPrinterGetsWarningAndViolationTicketsAsEscPos() throws Exception {
        WebviewActivity.PrintBridge page = signedInPage();
        new PrefManager(RuntimeEnvironment.getApplication()).setSelectedPrinter("NON_ZEBRA");
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Ticket printer");
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, 1664)));
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:DD");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(printer, headset)));

        page.printWarning("John Smith", "W-1001", "Blocking driveway;Double parking", "O-7", "Lot B near the gate", "Pat", "Doe",
                "Q", "D1234567", "NJ", "01/02/1980", "1 Main St", "Apt 2", "Springfield", "NY", "10001", "Main Street Mall",
                "03/15/2024 1430", "No", "Unit 5", "Yes", "Acme Security", "50.00");
        String warning = printOn(opened(), printer);
        assertTrue(warning.contains("\u001Ba\u0001\u001B!\u0038VIOLATION\n"));
        assertTrue(warning.contains("\u001Ba\u0001\u001B!\u0008 YOU ARE IN VIOLATION OF RULES/LAWS"));
        assertTrue(warning.contains("       Last Name: Doe\r\n      First Name: Pat\r\n     Middle Name: Q\r\n"));
        assertTrue(warning.contains("       Address 2: Apt 2\r\n            City: Springfield\r\n           State: NY\r\n"));
        assertTrue(warning.contains("     Blocking driveway\n    Double parking\n"));
        assertTrue(warning.contains("Amount of Fine: $ 50.00\r\n"));
        assertTrue(warning.contains("    OFFICER: John Smith\r\n             Acme Security\r\n             555-0100\r\n"));

        ShadowBluetoothDevice.reset();
        printParking(page);
        String violation = printOn(opened(), printer);
        assertTrue(violation.contains(" YOU ARE IN VIOLATION OF PARKING RULES/LAWS"));
        assertTrue(violation.contains("|            2024-03-15 14:30:00            |\r\n"));

        // The printer goes away mid-job: the job's connection is closed, and printing may be tried again
        ShadowBluetoothDevice.reset();
        printParking(page);
        PrintNewActivity screen = Robolectric.buildActivity(PrintNewActivity.class, opened()).setup().get();
        ((Spinner) screen.findViewById(R.id.spPrinters)).setSelection(1);
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        shadowOf(socket).getOutputStreamSink().close();
        screen.findViewById(R.id.btnPrint).performClick();
        assertTrue(TestSupport.waitUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled() && !socket.isConnected(), 10000));

        // A bold, double-height, centred line
        assertArrayEquals(new byte[]{0x1B, 0x61, 0x01}, Formatter.centerAlign());
        assertArrayEquals(new byte[]{0x1B, 0x21, 0x18}, new Formatter().bold().height().get());
    }
}
