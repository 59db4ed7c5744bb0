/*
 * Runs the editor screen of a plain-text editor: one LNeditText holds the document, and buttons,
 * menu items and dialogs load it from, or write it to, file paths, content Uris and a granted
 * document tree. Settings are read from the "INI" SharedPreferences in onCreate, edited through
 * the Maintenance activity and written back in onDestroy. Each file or settings flow starts an
 * activity for result, and onActivityResult picks its block by request code, and for FileDialog
 * also by result code. The static fileName, folderPath and code fields and the uri field carry the
 * current document's location between these flows, and saveonclick picks its write path from them.
 * A TextWatcher marks the text modified and can colour Java-like tokens, while a TextUndoRedo,
 * rebuilt after each load or clear, drives the undo and redo buttons through textAction.
 */
package com.brarenor.txt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TextUndoRedo.TextChangeInfo, and every TextUndoRedo built here is given this
 * activity, so the history object holds a reference through which textAction can be reached.
 */
public class MainActivity extends AppCompatActivity implements TextUndoRedo.TextChangeInfo {


    /**
     * The document being edited; every read, save, search, highlight and undo flow in this class
     * works on its text.
     */
    LNeditText lnedtexte; // Edit text moi
    LinearLayout mainLayout;
    Button exitButton, newButton, saveButton, settingsButton, undoButton, redoButton;
    TextView textview5, textview3;
    EditText nueditexte, searchText;
    /**
     * Set to 0 after the dark background is applied and 1 after the light one; a fond value other
     * than NOIR or BLANC leaves it untouched.
     */
    int theme;
    /**
     * Static, so the current document's name and parent directory outlive this instance within the
     * process; onDestroy resets only fileName to null.
     */
    public static String fileName, folderPath; //chemin fichier TXT
    /**
     * Result codes that FileDialog returns under request code FILES; onActivityResult reads, saves
     * by path, saves through the tree or prints depending on which one arrives.
     */
    public static int OPEN = 1, SAVE = 2, SAVESD = 5, IMP = 4; //actions sauvegradé
    /**
     * Request codes for the settings activity and FileDialog. FILES shares the value 4 with IMP,
     * but one is compared against requestCode and the other against resultCode, so they do not
     * clash.
     */
    int MNT = 3, FILES = 4;
    LinearLayout layoutbouton;
    /**
     * Document tree granted under REQUESCODE_AUTORISE; its Uri is stored as "SDCARD" in onDestroy
     * and turned back into documentFile in onCreate.
     */
    public static Uri treeUri;
    public static DocumentFile documentFile;
    /**
     * Request codes for the system document UI flows, each handled by its own block in
     * onActivityResult.
     */
    private static final int REQUESCODE_AUTORISE = 42, REQUESCODE_OPEN = 44, REQUESCODE_SAVE = 46, REQUESCODE_NEW = 48;
    /**
     * Unsaved-changes flag: the text watcher sets it on every edit, including text loaded with
     * setText after the watcher is installed. It is cleared by the save paths that report success,
     * by clearing the editor through the new button and when exit is confirmed.
     */
    public static boolean modif = false;

    private static SharedPreferences sharedPreferences;
    /**
     * Defaults only; onCreate overwrites both from preferences, where a missing size falls back to
     * "16" rather than this "14".
     */
    public static String fond = "BLANC";
    public static String size = "14";
    String posfont = "0";
    String font;
    String color;

    String poscolor = "0";
    String colorjava = "0";
    /**
     * Encoding name handed to FileHelper for path-based reads and writes; replaced by the CODE
     * extra whenever FileDialog returns a result.
     */
    public static String code = "UTF-8"; // type encodage
    /**
     * Only round-trips between the preferences, the Maintenance extras and the value Maintenance
     * sends back; no other code in this class reads it.
     */
    public static String line = "0";

    private Context context;
    /**
     * Path of the app's external "temp" files directory; print exports write PDFs there and
     * onDestroy empties it.
     */
    private String temp = null;
    /**
     * Set when the document arrived as a content Uri through ACTION_VIEW; fileonclick then starts
     * the file dialog in the app's own files directory instead of folderPath.
     */
    private boolean flaguri=false;

    /**
     * Undo/redo history bound to lnedtexte; a fresh instance replaces it after each load or reset,
     * so undo does not reach back into the previous document.
     */
    private TextUndoRedo TUR;

    /**
     * Content Uri of a document received through ACTION_VIEW; from Android Q saveonclick writes
     * back to it, and the file-dialog and new-document flows set it to null.
     */
    Uri uri;


    /**
     * Loads settings, binds views, applies the theme and, for ACTION_VIEW, reads the passed
     * document before the text watcher is added. Because the watcher comes after that setText,
     * opening a document this way does not itself set modif; the undo history is built again at
     * the end so it starts from the loaded text.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent= getIntent();
        String action = intent.getAction();

        final ActionBar actionBar = getSupportActionBar();
        context = getApplicationContext();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.txt32);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // All settings live in the private "INI" preferences file and are written back key by key
        // in onDestroy.
        sharedPreferences = getSharedPreferences("INI", MODE_PRIVATE);
        // When no grant was stored the parsed Uri has an empty string form, so documentFile is
        // only built for a previously saved tree.
        treeUri = Uri.parse(sharedPreferences.getString("SDCARD", ""));

        if (treeUri.toString().length() > 0) {
            documentFile = DocumentFile.fromTreeUri(this, treeUri);
        }
        fond = sharedPreferences.getString("FOND", "BLANC");
        size = sharedPreferences.getString("SIZE", "16");
        posfont = sharedPreferences.getString("POSFONT", "0");
        font = sharedPreferences.getString("FONT", "");
        poscolor = sharedPreferences.getString("POSCOLOR", "0");
        color = sharedPreferences.getString("COLOR", "#000000");
        colorjava = sharedPreferences.getString("COLORJAVA", "0");

        line = sharedPreferences.getString("LINE", "0");

        mainLayout = findViewById(R.id.activity_main);
        lnedtexte = findViewById(R.id.lneditText);
        searchText = findViewById(R.id.editText2);
        nueditexte = findViewById(R.id.numeditText);
        textview5 = findViewById(R.id.textView5);
        textview3 = findViewById(R.id.textView3);
        layoutbouton = findViewById(R.id.LinearLayout1);


        newButton = findViewById(R.id.new1);
        saveButton = findViewById(R.id.save1);
        exitButton = findViewById(R.id.exit1);
        settingsButton = findViewById(R.id.setting1);
        undoButton = findViewById(R.id.Ub);
        redoButton = findViewById(R.id.Rd);
        // Runtime storage permission is only requested from Android M, where such prompts exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermission();
        }

        // getExternalFilesDir returns null when shared storage is unavailable, and requireNonNull
        // then makes onCreate throw.
        temp = Objects.requireNonNull(getApplicationContext().getExternalFilesDir("temp")).getPath();
        //text undo redo
        TUR = new TextUndoRedo(lnedtexte, this);
        // A stored fond other than NOIR or BLANC applies neither theme and leaves theme at its
        // default 0.
        if (fond.equals("NOIR")) {
            fondnoir();
            theme = 0;
        }
        if (fond.equals("BLANC")) {
            fondclair();
            theme = 1;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the storage root is derived by walking up from the app's external
            // files directory: on the usual .../Android/data/<package>/files layout three
            // getParentFile calls reach Android, and getParent yields the directory above it.
            folderPath = Objects.requireNonNull(Objects.requireNonNull(Objects.requireNonNull(Objects.requireNonNull(getApplicationContext().getExternalFilesDir(null)).getParentFile()).getParentFile()).getParentFile()).getParent();
        } else {
            folderPath = Environment.getExternalStorageDirectory().getPath();
        }
        String callingPackage = getPackageManager().getNameForUid(Binder.getCallingUid());

        if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
            if (uri != null) {
                // Rewrites the launching intent with the MIME type the content resolver reports
                // for this Uri.
                intent.setDataAndType(uri, getContentResolver().getType(uri));
                String scheme = uri.getScheme();
                if (scheme != null && scheme.equals("file")) {
                    File file = new File(Objects.requireNonNull(uri.getPath()));
                }

                if (scheme != null && scheme.equals("content")) {

                    getApplicationContext().grantUriPermission(callingPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The display name becomes fileName, which saveonclick needs since it does
                    // nothing while fileName is null. If the cursor has no row, fileName keeps its
                    // previous value.
                    final Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (cursor.moveToFirst()) fileName = cursor.getString(nameIndex);
                        cursor.close();
                    }

                    flaguri=true;
                    // Before Q the media _data column gives a real path whose parent becomes
                    // folderPath; if no parent can be found, requireNonNull throws inside the try
                    // and folderPath keeps the value computed above.
                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                        File file=new File(getRealPathFromURI(uri));
                        try {
                            folderPath = Objects.requireNonNull(file.getCanonicalFile().getParentFile()).getPath();
                        } catch (Exception ignored) {
                        }
                    }
                }

                //lecture fichier
                lnedtexte.setText(ReadFileUri(uri));

            }

        }

        // Showing and then immediately hiding the soft keyboard leaves it closed when the editor
        // first appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(lnedtexte, InputMethodManager.SHOW_IMPLICIT);
            imm.hideSoftInputFromWindow(lnedtexte.getWindowToken(), 0);
        }


        // size is stored as a string; a value Float.parseFloat rejects makes onCreate throw.
        lnedtexte.setTextSize(Float.parseFloat(size));

        // Fonts are loaded by file name from /system/fonts; if that fails the name is cleared, so
        // onDestroy stores an empty font and later starts skip loading it.
        if (!font.equals("")) {
            try {
                lnedtexte.setTypeface(Typeface.createFromFile("/system/fonts/" + font));
            } catch (Exception ex) {
                font = "";
            }
        }
        // Marks the document modified on each edit and, when the COLORJAVA setting is "1",
        // recolours Java-like tokens across the whole text.
        lnedtexte.addTextChangedListener(new TextWatcher() {

            // Pairs a compiled token pattern with the foreground colour its matches receive.
            class ColorScheme {

                final Pattern pattern;
                final int color;

                ColorScheme(final Pattern pattern, final int color) {
                    this.pattern = pattern;
                    this.color = color;
                }
            }

            // Five schemes applied in order: keywords, common class names and boolean literals,
            // primitive types, control-flow words, and numbers such as 42 or 3.14. Word patterns
            // are bounded by \b, so "int" does not match inside "print".
            ColorScheme[] schemes = {
                    new ColorScheme(Pattern.compile("\\b(package|extends|Activity|class|import|public|private|protected|void|new|static|final|abstract|synchronized|interface|try|catch|finally|this|super|implements|null)\\b"), ContextCompat.getColor(context, R.color.colorBleu)),
                    new ColorScheme(Pattern.compile("\\b(View|TextView|EditText|LinearLayout|CharSequence|Image|File|Integer|String|ImageView|Context|Environment|Objects|findViewById|Color|true|false|List|ArrayList|Array)\\b"), ContextCompat.getColor(context, R.color.colorJaune)),
                    new ColorScheme(Pattern.compile("\\b(char|short|int|long|double|float|const|volatile|byte|boolean|native|enum)\\b"), ContextCompat.getColor(context, R.color.colorVert)),
                    new ColorScheme(Pattern.compile("\\b(assert|if|else|switch|case|goto|for|while|do|continue|throw|throws|break|default|return)\\b"), ContextCompat.getColor(context, R.color.colorRouge)),
                    new ColorScheme(Pattern.compile("\\b([+-]?([0-9]*[.])?[0-9]+)\\b"), Color.CYAN)
            };

            @Override
            public void afterTextChanged(final Editable s) {
                // Set before the highlighting check, so every edit counts as a modification
                // whether or not colouring is enabled.
                modif = true;
                // Highlighting rescans the whole text on each change: all ForegroundColorSpans are
                // removed first so edited-away tokens lose their colour, then each pattern adds
                // one span per match. Spans are exclusive at both ends, so characters typed right
                // next to a match do not take on its colour.
                if (colorjava.equals("1")) {
                    removeSpans(s);
                    for (final ColorScheme scheme : schemes) {
                        final Matcher matcher = scheme.pattern.matcher(s);
                        while (matcher.find()) {
                            s.setSpan(new ForegroundColorSpan(scheme.color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            // Removes every ForegroundColorSpan over the full text, whichever code added it.
            void removeSpans(final Editable s) {
                final CharacterStyle[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
                for (final CharacterStyle span : spans) {
                    s.removeSpan(span);
                }
            }
        });

        //text undo redo
        TUR = new TextUndoRedo(lnedtexte, this);
        textAction();

    }

    // enregistrement fichier apres Document Provider
    private boolean saveDocument(Uri uri) {
        // Overwrites the document at uri with the editor text, encoded by getBytes with the
        // platform default charset. Mode "wt" truncates first, so a shorter text leaves no tail of
        // the old content. Returns false when no descriptor comes back or any step throws.
        ParcelFileDescriptor pfd;
        try {
            pfd = getContentResolver().openFileDescriptor(uri, "wt");
            if (pfd != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                fileOutputStream.write(Objects.requireNonNull(lnedtexte.getText()).toString().getBytes());
                fileOutputStream.close();
                pfd.close();
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    // enregistrement nouveau fichier apres Document Provider
    private boolean alterDocument(Uri uri) {
        // Same truncating write as saveDocument, used by the picker save flows; a null descriptor
        // makes requireNonNull throw, which is caught and reported as false.
        try {
            String textec = Objects.requireNonNull(lnedtexte.getText()).toString();
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "wt");
            FileOutputStream fileOutputStream = new FileOutputStream(Objects.requireNonNull(pfd).getFileDescriptor());
            fileOutputStream.write(textec.getBytes());
            fileOutputStream.close();
            pfd.close();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    // lecture fichier apres Document provider
    private String ReadFileUri(Uri uri) {
        // Reads the document line by line and rejoins the lines with the system line separator,
        // adding one after the last line as well, so "a\r\nb" comes back as "a\nb\n" on Android.
        // Decoding uses InputStreamReader's default charset. If opening or reading fails, whatever
        // was read so far is returned, possibly an empty string.
        StringBuilder fileContents = new StringBuilder();
        FileInputStream fs = null;
        InputStreamReader is = null;
        BufferedReader reader = null;
        ParcelFileDescriptor pfd = null;
        try {
            // requireNonNull turns a null descriptor into an exception handled like any other read
            // failure.
            pfd = Objects.requireNonNull(getContentResolver().openFileDescriptor(uri, "r"));
            fs = new FileInputStream(pfd.getFileDescriptor());
            is = new InputStreamReader(fs);
            reader = new BufferedReader(is);
            String line;
            while ((line = reader.readLine()) != null) {
                fileContents.append(line).append(System.getProperty("line.separator"));
            }
        } catch (Exception ignored) {
        } finally {
            // Each close is guarded on its own, so a stream that is null or fails to close does
            // not stop the others from being closed.
            try {
                reader.close();
            } catch (Exception ignored) {
            }
            try {
                is.close();
            } catch (Exception ignored) {
            }
            try {
                fs.close();
            } catch (Exception ignored) {
            }
            try {
                pfd.close();
            } catch (Exception ignored) {
            }

        }
        return fileContents.toString();
    }

    /**
     * Looks up the MediaStore _data column for the Uri and returns that path, or "" when the query
     * yields no cursor, no row or no such column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        final String[] proj = {MediaStore.Images.Media.DATA};
        String result = "";
        Cursor cursor = getContentResolver().query(contentUri,  proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index > -1)
                result = cursor.getString(column_index);
            cursor.close();
            return result;
        }
        if (cursor != null) cursor.close();
        return "";
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reapplies the current theme from the static fond once the views have restored their
        // saved state.
        super.onRestoreInstanceState(Objects.requireNonNull(savedInstanceState));

        if (fond.equals("NOIR")) {
            fondnoir();
            theme = 0;
        }
        if (fond.equals("BLANC")) {
            fondclair();
            theme = 1;
        }
    }

    /**
     * Case-insensitive backward search starting just before the selection, wrapping to the last
     * match in the text when nothing earlier exists. Example: in "abc abc" with 4..7 selected, the
     * search starts at index 3 and selects 0..3; repeating finds nothing before index 0 and wraps
     * to 4..7.
     */
    protected void searchPrevious() {

        String motdemande = searchText.getText().toString();
        String texteain = String.valueOf(lnedtexte.getText());
        int actuelleplace = lnedtexte.getSelectionStart(); // position premier caractere selectionné
        int positioncar = actuelleplace - 1; // position curseur -1(si positioncur est à la même place que le mot on ne le prend pas en compte)
        String motdemandesansmaj = motdemande.toLowerCase(); // mot demande sans majuscules
        String texteain2 = texteain.toLowerCase(); // text sans majuscules
        int position = texteain2.lastIndexOf(motdemandesansmaj, positioncar);
        if (position > -1) {
            lnedtexte.setSelection(position, position + (motdemandesansmaj.length()));
            // Focus is moved to the editor so the selection is shown even while the search field
            // has focus.
            if (!lnedtexte.isFocused()) {
                lnedtexte.requestFocus();
            }
        } else {
            position = texteain2.lastIndexOf(motdemandesansmaj);
            if (position > -1) {
                lnedtexte.setSelection(position, position + (motdemandesansmaj.length()));
                if (!lnedtexte.isFocused()) {
                    lnedtexte.requestFocus();
                }
            }
        }
    }

    /**
     * Case-insensitive forward search from the selection end, so the current match is skipped,
     * wrapping to the first occurrence. Example: in "abc abc" with 0..3 selected, indexOf starts
     * at 3 and selects 4..7; from there nothing follows and it wraps back to 0..3.
     */
    protected void searchNext() {

        String motdemande = searchText.getText().toString();
        String texteain = String.valueOf(lnedtexte.getText());
        int positioncar = lnedtexte.getSelectionEnd(); // position fin de la sélection
        String motdemandesansmaj = motdemande.toLowerCase(); // mot demande sans majuscules
        String texteain2 = texteain.toLowerCase(); // text sans majuscules
        int position = texteain2.indexOf(motdemandesansmaj, positioncar);
        if (position > -1) {
            lnedtexte.setSelection(position, position + (motdemandesansmaj.length()));
            if (!lnedtexte.isFocused()) {
                lnedtexte.requestFocus();
            }
        } else {
            position = texteain2.indexOf(motdemandesansmaj);
            if (position > -1) {
                lnedtexte.setSelection(position, position + (motdemandesansmaj.length()));
                if (!lnedtexte.isFocused()) {
                    lnedtexte.requestFocus();
                }
            }
        }
    }

    public void onclicknext(View view) {
        searchNext();
    }

    public void onclickprev(View view) {
        searchPrevious();
    }

    // aller a la ligne
    public void goonclick(View view) {
        // Moves the cursor to the start of the 1-based line number typed in nueditexte; 0 and 1
        // both give offset 0, and a number past the end stops at the start of the last line. An
        // empty field returns here, and a non-numeric entry makes Integer.parseInt throw.
        if (nueditexte.getText().toString().equals("")) {
            return;
        }

        int compteur = 0; // debut du texte pour la ligne 0
        String[] s = String.valueOf(lnedtexte.getText()).split("\\r?\\n");  // recuprére tous le text et le spliter par ligne

        lnedtexte.requestFocus();
        // Each step after the first adds the previous line's length plus one for its newline.
        // Example: "a\nbb\nccc" with input 3 adds 1+1 then 2+1, giving offset 5, the start of
        // "ccc".
        for (int i = 0; i < Integer.parseInt(nueditexte.getText().toString()); i++) {
            if (i < s.length) {
                if (i > 0) {
                    compteur += s[i - 1].length() + 1; // ajoute toujours precedent
                } else {
                    compteur = 0; // pour avoir le 1er retour
                }

            }
        }
        // Text made only of line breaks splits into an empty array, and then the cursor is not
        // moved.
        if (s.length > 0) {
            lnedtexte.setSelection(compteur);
        }
    }

    /**
     * apply queues the write, so onDestroy does not wait for the disk on each key.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void getPermission() {

        // Only the write permission is checked, but when it is missing both read and write are
        // requested together with request code 1.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Opens Maintenance with the current settings as extras; edited values come back under request
     * code MNT and are applied in onActivityResult.
     */
    public void settingsonclick(View view) {

        // menu paramétre
        Intent adminIntent = new Intent(MainActivity.this, Maintenance.class);
        adminIntent.putExtra("FOND", fond);
        adminIntent.putExtra("SIZE", size);
        adminIntent.putExtra("POSFONT", posfont);
        adminIntent.putExtra("COLOR", color);
        adminIntent.putExtra("POSCOLOR", poscolor);
        adminIntent.putExtra("COLORJAVA", colorjava);
        adminIntent.putExtra("LINE", line);
        MainActivity.this.startActivityForResult(adminIntent, MNT);
    }

    /**
     * Clears the editor and resets the history; when the text is modified and non-empty it asks
     * first, and only OK clears the text.
     */
    public void newonclick(View view) {
        if (modif) {
            if (!String.valueOf(lnedtexte.getText()).isEmpty()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.enregistrement);
                alertDialogBuilder.setMessage(R.string.noenrg);
                alertDialogBuilder.setIcon(R.drawable.icon);
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lnedtexte.setText("");
                        modif = false;
                    }
                });

                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                lnedtexte.setText("");
                modif = false;
            }
        } else {
            lnedtexte.setText("");
            modif = false;
        }
        //text undo redo
        TUR = new TextUndoRedo(lnedtexte, this);
        textAction();

    }

    /**
     * Starts FileDialog under request code FILES with the current file name and a start folder:
     * folderPath, unless the document came through a content Uri, otherwise the app's external
     * files directory. The first START_PATH put is replaced by one of the later ones.
     */
    public void fileonclick(View view) {
        // ouvrir fichier text
        Intent FileIntent = new Intent(MainActivity.this, FileDialog.class);
        FileIntent.putExtra("START_PATH", Objects.requireNonNull(getApplicationContext().getExternalFilesDir(null)).getAbsolutePath());
        if (fileName != null) {
            FileIntent.putExtra("PATHNAME", fileName);
        }
        if (folderPath != null && !flaguri) {
            FileIntent.putExtra("START_PATH", folderPath);
            flaguri=false;
        } else {
            FileIntent.putExtra("START_PATH", Objects.requireNonNull(getApplicationContext().getExternalFilesDir(null)).getAbsolutePath());
        }
        startActivityForResult(FileIntent, FILES);

    }

    /**
     * Offers actions through the system document UI: the list index chooses Cancel, Open, Save
     * over an existing document, or Save new under the name typed in the dialog's field. Results
     * return to onActivityResult under the REQUESCODE_* codes.
     */
    public void driveonclick(View view) {
        final EditText txtUrl = new EditText(this);
        txtUrl.setHint("New filename");
        txtUrl.setText(R.string.no_name);

        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setTitle(R.string.adrive);
        alertbuilder.setIcon(R.drawable.icon);

        // The text field is placed in the dialog so its content can serve as the suggested title
        // for "Save new".
        alertbuilder.setCancelable(true);
        alertbuilder.setView(txtUrl);

        alertbuilder.setItems(new CharSequence[]
                        {"Cancel", "Open", "Save", "Save new"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                break;
                            case 1:
                                // Open. The editor is cleared under REQUESCODE_OPEN once a document
                                // is picked, so cancelling the picker keeps the text.
                                {
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                    intent.setType("*/*");
                                    startActivityForResult(intent, REQUESCODE_OPEN);
                                }
                                break;
                            case 2:
                                // Save
                                {
                                    // Saving first picks an existing document with
                                    // ACTION_OPEN_DOCUMENT; overwriting it is confirmed only when
                                    // the result arrives under REQUESCODE_SAVE.
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                    intent.setType("*/*");
                                    startActivityForResult(intent, REQUESCODE_SAVE);
                                }
                                break;
                            case 3:
                                // Save new
                                if (!txtUrl.getText().toString().isEmpty()) {
                                    // An empty name starts no request; the typed name is passed as
                                    // the suggested title of a new text/plain document.
                                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TITLE, txtUrl.getText().toString());
                                    startActivityForResult(intent, REQUESCODE_NEW);
                                }
                                break;
                        }
                    }
                });
        AlertDialog alertDialog = alertbuilder.create();
        alertDialog.show();
        //text undo redo
        TUR = new TextUndoRedo(lnedtexte, this);
        textAction();
    }


    /**
     * Finishes the activity, asking first when the text is modified and non-empty; OK discards the
     * changes and leaves.
     */
    public void sortieonclick(View view) {
        if (modif) {
            if (!String.valueOf(lnedtexte.getText()).isEmpty()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.enregistrement);
                alertDialogBuilder.setMessage(R.string.noenrg);
                alertDialogBuilder.setIcon(R.drawable.icon);
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modif = false;
                        finish();
                    }
                });

                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                modif = false;
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * Vibrates for i milliseconds, through VibrationEffect from Android O and the older
     * millisecond call before it.
     */
    @SuppressLint("MissingPermission")
    private void vib(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) Objects.requireNonNull(getSystemService(VIBRATOR_SERVICE))).vibrate(VibrationEffect.createOneShot(i, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            ((Vibrator) Objects.requireNonNull(getSystemService(VIBRATOR_SERVICE))).vibrate(i);
        }
    }

    /**
     * Plays a confirmation tone for i milliseconds and releases the generator on the main looper
     * after the same delay, so it is freed once the tone has run.
     */
    private void son(int i) {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 500);
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_CONFIRM, i);
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, i);
    }

    /**
     * Saves to the current file after confirmation; it does nothing while fileName is null, so a
     * name must first come from ACTION_VIEW, the file dialog or the new-document menu item.
     */
    public void saveonclick(View view) {
        if (fileName != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.enregistrement);
            alertDialogBuilder.setMessage(R.string.messagenrg);
            alertDialogBuilder.setIcon(R.drawable.icon);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The name is forced to a .txt extension before writing: "notes" becomes
                    // "notes.txt", "notes.md" becomes "notes.txt", and "a.b.txt" stays as it is.
                    int lastIndexOfPoint = fileName.lastIndexOf(".");
                    //pas de point
                    if (lastIndexOfPoint == -1) {
                        fileName += ".txt";
                    } else {
                        if (!fileName.endsWith(".txt")) {
                            fileName = fileName.substring(0, lastIndexOfPoint) + ".txt";
                        }
                    }
                    // From Q onward, a document opened from another app is written back through
                    // its content Uri. Other paths under emulated primary storage are written
                    // directly, and other locations go through the granted tree.
                    boolean saved;
                    // Example: with folderPath "/storage/emulated/0/Documents" and uri null,
                    // indexOf("emulated") is 9, so the direct path write is chosen. The index must
                    // be above 0, so a path that starts with "emulated" does not count.
                    if (folderPath.indexOf("emulated") > 0 && (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
                        saved = FileHelper.dsaveToFile(folderPath, fileName, code, String.valueOf(lnedtexte.getText()));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                            saved = saveDocument(uri);
                        } else {
                            saved = FileHelper.writeFilesd2(getApplicationContext(), treeUri, folderPath, fileName, code, String.valueOf(lnedtexte.getText()), true);
                        }
                    }
                    // Only a write reported as successful clears modif and gives the 50 ms
                    // vibration and 150 ms tone.
                    if (saved) {
                        modif = false;
                        vib(50);
                        son(150);
                    }
                }
            });

            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    // undo
    public void undoonclick(View view) {
        dispatchUndoEvent();
    }

    // redo
    public void redoonclick(View view) {
        dispatchRedoEvent();
    }

    //imprimer
    public void print(final File file) {

        // Get the print manager.
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Set required print job name to appear in queue and in print dialog, here using the application name.
        String jobName = getString(R.string.app_name) + " Document";

        // Start a print job, passing in a PrintDocumentAdapter implementation to handle the generation of a print document.
        if (printManager != null) {
            // Prints the given file as an already finished document: onLayout reports a document
            // without a page count, and onWrite copies the file's bytes unchanged to the print
            // destination.
            printManager.print(jobName, new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                    // Respond to cancellation request.
                    if (cancellationSignal.isCanceled()) {
                        callback.onLayoutCancelled();
                        return;
                    }

                    // Return print information to print framework.
                    PrintDocumentInfo info = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

                    // Signal that the layout is complete.
                    callback.onLayoutFinished(info, true);
                }

                // Copies in 1 KB chunks and reports ALL_PAGES whatever ranges were asked for; any
                // exception is passed to onWriteFailed with its message.
                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                    InputStream inputs = null;
                    OutputStream outputs = null;
                    try {
                        inputs = new FileInputStream(file);
                        outputs = new FileOutputStream(destination.getFileDescriptor());
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        // Copy input to output
                        while ((bytesRead = inputs.read(buf)) > 0) {
                            outputs.write(buf, 0, bytesRead);
                        }
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (Exception ex) {
                        callback.onWriteFailed(ex.getMessage());
                    } finally {
                        // close both steams
                        try {
                            if (inputs != null) {
                                inputs.close();
                            }
                            if (outputs != null) {
                                outputs.close();
                            }
                        } catch (Exception ignored) {
                        }

                    }
                }

            }, null);
        }
    }

    /**
     * Inserts a MediaStore image row carrying only imageFileName as display name; any failure is
     * ignored.
     */
    private void galleryAddPhotoAboveApi28(String imageFileName, String imagePath) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {

        }
    }

    /**
     * Handles the results of all activities started here; the request codes, plus the result codes
     * for FileDialog, are distinct, so at most one block matches a given result.
     */
    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //autorise
        if (requestCode == REQUESCODE_AUTORISE && data != null) {

            // Takes a persistable read/write grant on the chosen tree so it stays usable after
            // restarts; treeUri is then stored as "SDCARD" in onDestroy.
            Uri inititalUri = data.getData();
            if (inititalUri != null) {
                DocumentFile pickedDir = DocumentFile.fromTreeUri(this, inititalUri);
                int modeFlags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
                grantUriPermission(getPackageName(), inititalUri, modeFlags);
                getContentResolver().takePersistableUriPermission(inititalUri, modeFlags);
                documentFile = pickedDir;
                treeUri = inititalUri;
            }

        }
        // open
        if (requestCode == REQUESCODE_OPEN && data != null) {
            // The text is cleared before loading and the history rebuilt afterwards, so undo
            // starts from the loaded document; a failed read leaves an empty editor.
            lnedtexte.setText("");
            lnedtexte.setText(ReadFileUri(data.getData()));
            TUR = new TextUndoRedo(lnedtexte, this);
            textAction();
        }

        // save
        if (requestCode == REQUESCODE_SAVE && data != null) {
            // The picked document is overwritten only after the user confirms, and modif clears
            // only if alterDocument succeeds.
            final Uri uri = data.getData();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.enregistrement);
            alertDialogBuilder.setMessage(R.string.ecrase);
            alertDialogBuilder.setIcon(R.drawable.icon);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alterDocument(uri)) modif=false;
                }
            });

            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        // new
        if (requestCode == REQUESCODE_NEW && data != null) {
            // pour new
            if (alterDocument(data.getData())) modif=false;
        }
        // ouvrir avec explorer file
        if (requestCode == FILES && resultCode == OPEN && data != null) {
            // FileDialog returns the parent directory, the file name and the chosen encoding;
            // clearing uri makes saveonclick use the path-based branches for this file.
            folderPath = data.getStringExtra("RESULT_PATH_PARENT"); // repertoire parent du fichier
            fileName = data.getStringExtra("RESULT_PATH");// fichier
            uri = null;
            code = data.getStringExtra("CODE"); // code page
            lnedtexte.setText(FileHelper.ReadFile(folderPath, fileName, code));
            //undo redo
            TUR = new TextUndoRedo(lnedtexte, this);
            textAction();
        }

        // sauvegarder avec explorer file
        if (requestCode == FILES && resultCode == SAVE && data != null) {
            folderPath = data.getStringExtra("RESULT_PATH_PARENT"); // repertoire parent du fichier
            fileName = data.getStringExtra("RESULT_PATH");// fichier
            uri = null;
            code = data.getStringExtra("CODE"); // code page
            FileHelper.saveToFile(folderPath, fileName, code, String.valueOf(lnedtexte.getText()));

            // Before Q the media scanner is asked to index the written file so other apps can see
            // it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(folderPath, fileName))));
            }

        }

        // sauvegarder avec explorer file sur sdcard
        if (requestCode == FILES && resultCode == SAVESD && data != null) {
            folderPath = data.getStringExtra("RESULT_PATH_PARENT"); // repertoire parent du fichier
            fileName = data.getStringExtra("RESULT_PATH");// fichier
            uri = null;
            // An existing file gets a choice: Overwrite calls writeFilesd2 with true and Create
            // new with false; a file that does not exist yet is written with false directly.
            File f = new File(folderPath + "/" + fileName);
            code = data.getStringExtra("CODE"); // code page
            if (f.exists()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.enregistrement);
                alertDialogBuilder.setMessage(R.string.message);
                alertDialogBuilder.setIcon(R.drawable.icon);
                alertDialogBuilder.setPositiveButton("Overwrite", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ecrase le fichier
                        FileHelper.writeFilesd2(getApplicationContext(), treeUri, folderPath, fileName, code, String.valueOf(lnedtexte.getText()), true);
                    }
                });

                alertDialogBuilder.setNegativeButton("Create new", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //creation nouveau fichier
                        FileHelper.writeFilesd2(getApplicationContext(), treeUri, folderPath, fileName, code, String.valueOf(lnedtexte.getText()), false);
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                FileHelper.writeFilesd2(getApplicationContext(), treeUri, folderPath, fileName, code, String.valueOf(lnedtexte.getText()), false);
            }


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(folderPath, fileName))));
            }

        }

        // pour impression
        if (requestCode == FILES && resultCode == IMP && data != null) {
            // Printing goes through a PDF: only .txt files are exported into temp, and the PDF
            // named after the part before the first dot is printed, so "notes.txt" gives
            // temp/notes.pdf. If the export leaves no such file, nothing is printed.
            folderPath = data.getStringExtra("RESULT_PATH_PARENT"); // repertoire parent du fichier
            fileName = data.getStringExtra("RESULT_PATH");// fichier
            File f = new File(folderPath + "/" + fileName);
            if (f.exists()) {

                if (fileName.endsWith(".txt")) {
                    //exporter en PDF
                    FileHelper.exportPdf(temp, folderPath, fileName);
                    File f2;
                    if (fileName.lastIndexOf(".") == -1) {
                        f2 = new File(temp + "/" + fileName + ".pdf");
                    } else {
                        f2 = new File(temp + "/" + fileName.substring(0, fileName.indexOf('.')) + ".pdf");
                    }
                    if (f2.exists()) {
                        //impression
                        print(f2);
                    }

                } else {
                    Toast.makeText(this, getString(R.string.notxt), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.nosuchfile), Toast.LENGTH_LONG).show();
            }
        }


        // Applies the settings Maintenance returns: size and font take effect at once, colorjava
        // applies from the next edit, and the theme is reapplied, which also picks up the new text
        // colour.
        if (requestCode == MNT && resultCode == Activity.RESULT_OK && data != null) {
            fond = data.getStringExtra("FOND");
            size = data.getStringExtra("SIZE");
            posfont = data.getStringExtra("POSFONT");
            font = data.getStringExtra("FONT");
            color = data.getStringExtra("COLOR");
            poscolor = data.getStringExtra("POSCOLOR");
            lnedtexte.setTextSize(Float.parseFloat(size));
            lnedtexte.setTypeface(Typeface.createFromFile("/system/fonts/" + font));
            colorjava = data.getStringExtra("COLORJAVA");
            line = data.getStringExtra("LINE");
            if (fond.equals("NOIR")) {
                fondnoir();
                fond = "NOIR";
                theme = 0;
            }
            if (fond.equals("BLANC")) {
                fondclair();
                fond = "BLANC";
                theme = 1;
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Menu versions of the buttons plus the tree grant and a new document. The file item passes
     * folderPath whenever it is set, unlike fileonclick, which also checks flaguri.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings: {
                // menu paramétre
                Intent adminIntent = new Intent(context, Maintenance.class);
                adminIntent.putExtra("FOND", fond);
                adminIntent.putExtra("SIZE", size);
                adminIntent.putExtra("POSFONT", posfont);
                adminIntent.putExtra("COLOR", color);
                adminIntent.putExtra("POSCOLOR", poscolor);
                adminIntent.putExtra("COLORJAVA", colorjava);
                adminIntent.putExtra("LINE", line);
                MainActivity.this.startActivityForResult(adminIntent, MNT);
                return true;
            }
            case R.id.file: {
                // ouvrir fichier text
                Intent FileIntent = new Intent(context, FileDialog.class);
                FileIntent.putExtra("START_PATH", Objects.requireNonNull(getApplicationContext().getExternalFilesDir(null)).getAbsolutePath());
                if (fileName != null) {
                    FileIntent.putExtra("PATHNAME", fileName);
                }
                if (folderPath != null) {
                    FileIntent.putExtra("START_PATH", folderPath);
                } else {
                    FileIntent.putExtra("START_PATH", Objects.requireNonNull(getApplicationContext().getExternalFilesDir(null)).getAbsolutePath());
                }
                MainActivity.this.startActivityForResult(FileIntent, FILES);
                return true;
            }
            case R.id.autorise: {
                //autorise acces directory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q the tree picker opens on the primary storage volume; earlier versions
                    // use the generic ACTION_OPEN_DOCUMENT_TREE intent.
                    StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    Intent intent = Objects.requireNonNull(sm).getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                    startActivityForResult(intent, REQUESCODE_AUTORISE);
                } else {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(i, REQUESCODE_AUTORISE);
                }
                return true;
            }
            case R.id.nouveau: {
                // Unlike newonclick, this clears the text without asking and names the document
                // no_name, so saveonclick can proceed.
                fileName = getString(R.string.no_name);
                uri = null;
                lnedtexte.setText("");
                //text undo redo
                TUR = new TextUndoRedo(lnedtexte, this);
                textAction();
                return true;
            }
            case R.id.exit: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    void dispatchUndoEvent() {
        TUR.exeUndo();
    }

    void dispatchRedoEvent() {
        TUR.exeRedo();
    }

    /**
     * Deletes only the direct children of dir; File.delete fails on non-empty subdirectories, and
     * a non-directory argument is left alone. If listFiles returns null, requireNonNull throws.
     */
    void DeleteAll(File dir) {
        if (dir.isDirectory())
        {
            for(File child : Objects.requireNonNull(dir.listFiles())) {
                new File(dir, child.getName()).delete();
            }
        }
    }

    //fond noir
    void fondnoir() {
        // Dark theme: white text on black, with the custom text colour applied unless it is
        // exactly "#000000", which would not show on this background.
        mainLayout.setBackgroundColor(Color.parseColor("#000000"));
        lnedtexte.setTextColor(Color.parseColor("#ffffff"));
        nueditexte.setTextColor(Color.parseColor("#ffffff"));
        textview3.setTextColor(Color.parseColor("#ffffff"));
        textview5.setTextColor(Color.parseColor("#ffffff"));

        lnedtexte.setHintTextColor(Color.LTGRAY);
        searchText.setHintTextColor(Color.LTGRAY);

        if (!color.equals("#000000")) {
            lnedtexte.setTextColor(Color.parseColor(color));
            searchText.setTextColor(Color.parseColor(color));
        }
    }

    // fond clair
    void fondclair() {
        // Light theme: dark text on a light grey background; the custom colour is skipped only
        // when it is exactly "#FFFFFF".
        mainLayout.setBackgroundColor(Color.parseColor("#E6E7F0"));
        lnedtexte.setTextColor(Color.parseColor("#000000"));
        nueditexte.setTextColor(Color.parseColor("#000000"));
        textview3.setTextColor(Color.parseColor("#000000"));
        textview5.setTextColor(Color.parseColor("#000000"));

        lnedtexte.setHintTextColor(Color.GRAY);
        searchText.setHintTextColor(Color.GRAY);

        if (!color.equals("#FFFFFF")) {
            lnedtexte.setTextColor(Color.parseColor(color));
            searchText.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Persists every setting and the tree Uri, resets the static fileName and empties the temp
     * directory used for print exports; the next onCreate reads these keys back.
     */
    @Override
    public void onDestroy() {
        fileName=null;
        SavePreferences("FOND", fond);
        SavePreferences("SIZE", size);
        SavePreferences("POSFONT", posfont);
        SavePreferences("FONT", font);
        SavePreferences("COLOR", color);
        SavePreferences("POSCOLOR", poscolor);
        SavePreferences("COLORJAVA", colorjava);
        SavePreferences("LINE", line);
        // treeUri is set here in every case, since onCreate always parses one from preferences.
        SavePreferences("SDCARD",treeUri.toString());
        DeleteAll(new File(temp));
        super.onDestroy();

    }

    // permet aux interface d'appeler une méthode sur l’Activity
    @Override
    public void textAction() {

        // Enables the undo and redo buttons from the current history; it runs after each TUR
        // rebuild here, and each TextUndoRedo gets this activity as its TextChangeInfo.
        undoButton.setEnabled(TUR.canUndo());
        redoButton.setEnabled(TUR.canRedo());

    }
}
