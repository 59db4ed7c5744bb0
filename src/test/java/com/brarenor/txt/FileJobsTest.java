/*
 * Drives MainActivity end to end under Robolectric. It writes files into a temporary folder,
 * starts MainActivity, and plays the user's taps on its buttons, the FileDialog it launches, the
 * system pickers and the confirmation dialogs. It then checks the bytes that land on disk.
 * ExternalStorageProvider, pointed at the temporary folder, answers the document and tree URIs, so
 * SD card writes go to real files under card. MainActivity's settings are static fields, so setUp
 * resets them and tests set folderPath, fileName and treeUri directly before pressing buttons.
 */
package com.brarenor.txt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.printspooler.ShadowPrintSpooler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reading, writing and printing files through FileDialog, the document pickers and the SD card tree. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File card; // the SD card's root, volume ABCD-1234 of the documents provider stand-in
    /**
     * The tree id "ABCD-1234:" is the volume root, so writeFilesd2 takes ABCD-1234 as the volume
     * and paths below it as folders.
     */
    private final Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "ABCD-1234:");
    private MainActivity activity;
    private EditText editor;

    @Before
    public void setUp() throws IOException {
        // Static fields keep their values between activities, so each test starts from a known
        // state.
        MainActivity.modif = false;
        MainActivity.fileName = null;
        MainActivity.code = "UTF-8";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider resolves ids under this folder, so "ABCD-1234:notes/letter.txt" is the file
        // letter.txt in card.
        ExternalStorageProvider.storage = tmp.getRoot();
        // card is tmp/ABCD-1234/notes, so folderPath contains the volume name that writeFilesd2
        // cuts at.
        card = tmp.newFolder("ABCD-1234", "notes");
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // Registers the provider under its authority so that the resolver can open the document
        // URIs.
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
    }

    private ActivityController<MainActivity> start(Intent intent) {
        // setup runs the activity up to resumed, so its views exist when start returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        editor = activity.findViewById(R.id.lneditText);
        return controller;
    }

    private File write(File file, String text, String code) throws IOException {
        Files.write(file.toPath(), text.getBytes(code));
        return file;
    }

    private static String read(File file, String code) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), code);
    }

    private static Uri document(String id) {
        return DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, id);
    }

    private static void answer(int button) {
        // AlertDialog button clicks post their work to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs that work before the asserts that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The file button's FileDialog, on folder, with the name and the encoding at position code.
    private FileDialog fileDialog(File folder, String name, int code) {
        // FileDialog starts in this folder; the test checks START_PATH equals it.
        MainActivity.folderPath = folder.getPath();
        activity.findViewById(R.id.file1).performClick();
        // peek leaves the request queued, so press can still take it with getNext.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Built from the exact Intent that MainActivity sent, so it sees START_PATH and PATHNAME.
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, request).setup().get();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((Spinner) dialog.findViewById(R.id.code)).setSelection(code);
        return dialog;
    }

    // Presses the button of the FileDialog and hands its result to MainActivity.
    private void press(FileDialog dialog, int button) {
        dialog.findViewById(button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The dialog's result code is the chosen action, so MainActivity reacts as on a real
        // return.
        shadowOf(activity).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    // Picks a document in the system picker that MainActivity started last.
    private Intent pick(Uri uri) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers with the uri as data, as a picker does.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return request;
    }

    private void documents(int item, String name) {
        activity.findViewById(R.id.drive1).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) dialog.getView()).setText(name);
        // Items 1, 2 and 3 start open, save over and create in the tests below.
        dialog.clickOnItem(item);
    }

    @Test
    public void browsesFoldersAndPicksAFile() throws IOException {
        start(null);
        new File(card, "sub").mkdir();
        write(new File(card, "sub/inner.txt"), "", "UTF-8");
        write(new File(card, "b.txt"), "", "UTF-8");
        // The current fileName is sent as PATHNAME to prefill the name field.
        MainActivity.fileName = "b.txt";
        FileDialog dialog = fileDialog(card, "", 0);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(card.getPath(), request.getStringExtra("START_PATH"));
        assertEquals("b.txt", request.getStringExtra("PATHNAME"));
        ListView list = dialog.findViewById(R.id.list);
        // ".." comes first because card has a parent, then folders before files.
        assertEquals("..", list.getItemAtPosition(0));
        assertEquals("sub/", list.getItemAtPosition(1));
        // Entering "sub/" lists only ".." and inner.txt.
        list.performItemClick(null, 1, 1);
        assertEquals(2, list.getCount());
        assertEquals("inner.txt", list.getItemAtPosition(1));
        // After going back up, position 2 is b.txt, after ".." and "sub/".
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals("b.txt", ((EditText) dialog.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void opensAFileInItsEncoding() throws IOException {
        start(null);
        write(new File(card, "latin.txt"), "déjà vu", "ISO-8859-1");
        // Position 1 decodes the Latin-1 bytes. The trailing \n comes from ReadFile's line
        // separator.
        press(fileDialog(card, "latin.txt", 1), R.id.open);
        assertEquals("déjà vu\n", editor.getText().toString());
        press(fileDialog(card, "missing.txt", 1), R.id.open);
        // A missing file opens as empty text rather than failing.
        assertEquals("", editor.getText().toString());
    }

    @Test
    public void savesAFileInItsEncoding() throws IOException {
        start(null);
        editor.setText("Grüße");
        // Position 3 writes UTF-16, which is read back the same way.
        press(fileDialog(card, "out.txt", 3), R.id.save);
        assertEquals("Grüße", read(new File(card, "out.txt"), "UTF-16"));
    }

    @Test
    public void savesToTheSdCardOverOrBeside() throws IOException {
        start(null);
        press(fileDialog(card, "new.txt", 0), R.id.savesd); // no tree granted: nothing written
        assertFalse(new File(card, "new.txt").exists());
        MainActivity.treeUri = tree;
        write(new File(card, "a.txt"), "old text on the card", "UTF-8");
        editor.setText("card text");
        press(fileDialog(card, "a.txt", 0), R.id.savesd);
        // The positive answer overwrites the chosen document.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("card text", read(new File(card, "a.txt"), "UTF-8"));
        editor.setText("beside");
        press(fileDialog(card, "a.txt", 0), R.id.savesd);
        // The negative answer creates a new document beside it. The provider names it "a (1).txt",
        // and a.txt keeps its text.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("beside", read(new File(card, "a (1).txt"), "UTF-8"));
        assertEquals("card text", read(new File(card, "a.txt"), "UTF-8"));
    }

    @Test
    @Config(shadows = ShadowPrintSpooler.class)
    public void printsATextFileAsPdf() throws IOException {
        start(null);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 100; i++) {
            // 100 lines of "line i (i)": more than the 61 rows of a page, and each line has
            // parentheses to escape.
            text.append("line ").append(i).append(" (").append(i).append(")\n");
        }
        write(new File(card, "doc.v1.txt"), text.toString(), "UTF-8");
        // An existing file that is not .txt, used for the refusal below.
        write(new File(card, "doc.md"), "# title", "UTF-8");
        press(fileDialog(card, "doc.v1.txt", 0), R.id.print);
        assertEquals("Txt Document", ShadowPrintSpooler.jobName);
        // Read as ISO-8859-1 so each byte maps to one char and the ASCII structure can be
        // searched.
        String pdf = read(ShadowPrintSpooler.document, "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));
        // 100 rows need two pages.
        assertTrue(pdf.contains("/Count 2 "));
        assertTrue(pdf.contains("(line 1 \\(1\\)) Tj"));
        assertTrue(pdf.indexOf("(line 100 \\(100\\)) Tj") > pdf.indexOf("7 0 obj"));
        press(fileDialog(card, "doc.md", 0), R.id.print);
        assertEquals(activity.getString(R.string.notxt), ShadowToast.getTextOfLatestToast());
        press(fileDialog(card, "gone.txt", 0), R.id.print);
        // A missing name gives the nosuchfile toast instead of a print job.
        assertEquals(activity.getString(R.string.nosuchfile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickSavesAsTxtUnderEmulatedStorage() throws IOException {
        start(null);
        activity.findViewById(R.id.save1).performClick();
        // With no file name set, the quick save shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        File storage = tmp.newFolder("emulated", "0");
        MainActivity.folderPath = storage.getPath();
        MainActivity.fileName = "notes.md";
        editor.setText("quick");
        activity.findViewById(R.id.save1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The .md name is saved as notes.txt under emulated storage.
        assertEquals("quick", read(new File(storage, "notes.txt"), "UTF-8"));
        // A successful save vibrates for 50 ms and plays one tone.
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void quickSavesThroughTheTreeOutsideEmulatedStorage() throws IOException {
        File card1 = write(new File(card, "c.txt"), "card", "UTF-8");
        start(null);
        // Opening from card, outside emulated storage, sends the quick save through the tree.
        press(fileDialog(card, "c.txt", 0), R.id.open);
        editor.setText("no tree");
        activity.findViewById(R.id.save1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(MainActivity.modif); // nothing written: still to save, and no tone
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        MainActivity.treeUri = tree;
        activity.findViewById(R.id.save1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // With the tree granted, the same save overwrites c.txt on the card.
        assertEquals("no tree", read(card1, "UTF-8"));
        assertFalse(MainActivity.modif);
    }

    @Test
    public void opensWhatAnotherAppSharesAndSavesItBack() throws IOException {
        File letter = write(new File(card, "letter.txt"), "Dear all", "UTF-8");
        // Starts as another app would, with a document URI to view.
        start(new Intent(Intent.ACTION_VIEW, document("ABCD-1234:notes/letter.txt")));
        assertEquals("Dear all\n", editor.getText().toString());
        assertEquals("letter.txt", MainActivity.fileName);
        File storage = tmp.newFolder("emulated", "0");
        MainActivity.folderPath = storage.getPath(); // what Android 10+ gives after ACTION_VIEW
        editor.setText("Hi");
        activity.findViewById(R.id.save1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The save goes back to the shared document, not into folderPath.
        assertEquals("Hi", read(letter, "UTF-8"));
        assertFalse(new File(storage, "letter.txt").exists());
        // A new document drops the shared one, so the next quick save lands in folderPath as
        // untitled.txt.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nouveau));
        editor.setText("Ho");
        activity.findViewById(R.id.save1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ho", read(new File(storage, "untitled.txt"), "UTF-8"));
        assertEquals("Hi", read(letter, "UTF-8"));
    }

    @Test
    public void opensSavesAndCreatesThroughTheDocumentPickers() throws IOException {
        File picked = write(new File(card, "picked.txt"), "from picker", "UTF-8");
        start(null);
        editor.setText("unsaved");
        documents(1, "");
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick leaves the editor unchanged.
        shadowOf(activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals("unsaved", editor.getText().toString());
        documents(1, "");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(document("ABCD-1234:notes/picked.txt")).getAction());
        assertEquals("from picker\n", editor.getText().toString());

        editor.setText("saved over");
        documents(2, "");
        // Item 2 also starts ACTION_OPEN_DOCUMENT and, once confirmed, writes the editor over the
        // picked document.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(document("ABCD-1234:notes/picked.txt")).getAction());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("saved over", read(picked, "UTF-8"));

        documents(3, "fresh.txt");
        Intent create = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Item 3 asks the picker to create a document titled with the typed name.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("fresh.txt", create.getStringExtra(Intent.EXTRA_TITLE));
        // Creates the document a picker would return; MainActivity then writes the editor's text
        // into it.
        pick(DocumentsContract.createDocument(activity.getContentResolver(), document("ABCD-1234:notes"), "text/plain", "fresh.txt"));
        assertEquals("saved over", read(new File(card, "fresh.txt"), "UTF-8"));

        documents(3, "");
        // With no name typed, item 3 starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void keepsTheGrantedSdCardTree() {
        ActivityController<MainActivity> controller = start(null);
        // Adds a mounted primary volume rooted at tmp before the autorise item runs.
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", tmp.getRoot(), "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.autorise));
        pick(tree);
        assertEquals(tree, MainActivity.treeUri);
        // The grant is persisted, so it outlives the activity.
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        controller.destroy();
        // With the static field cleared, a fresh start must restore the tree from the persisted
        // grant.
        MainActivity.treeUri = null;
        start(null);
        assertEquals(tree, MainActivity.treeUri);
    }
}
