package com.brarenor.txt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/** The editor's own jobs, each through MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private LNeditText editor;

    @Before
    public void freshProcess() {
        MainActivity.modif = false;
        MainActivity.fileName = null;
    }

    private void start(String... preferences) {
        start(Robolectric.buildActivity(MainActivity.class), preferences);
    }

    private ActivityController<MainActivity> start(ActivityController<MainActivity> controller, String... preferences) {
        android.content.SharedPreferences.Editor ini = RuntimeEnvironment.getApplication().getSharedPreferences("INI", 0).edit();
        for (int i = 0; i < preferences.length; i += 2) {
            ini.putString(preferences[i], preferences[i + 1]);
        }
        ini.commit();
        activity = controller.setup().get();
        editor = activity.findViewById(R.id.lneditText);
        return controller;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int background() {
        return ((ColorDrawable) activity.findViewById(R.id.activity_main).getBackground()).getColor();
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    // Texts that the editor draws on a canvas, and so its line numbers.
    private List<String> drawn() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        editor.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private int colourAt(int index) {
        ForegroundColorSpan[] spans = editor.getText().getSpans(index, index + 1, ForegroundColorSpan.class);
        return spans.length == 0 ? 0 : spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void startsWithItsLayoutMenuAndSavedLook() {
        start("FOND", "NOIR", "SIZE", "20");
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.findViewById(R.id.LinearLayout1));
        assertEquals(Color.BLACK, background());
        assertEquals(Color.WHITE, editor.getCurrentTextColor());
        assertEquals(sp(20), editor.getTextSize(), 0.01);
        assertFalse(activity.findViewById(R.id.Ub).isEnabled());
        assertFalse(activity.findViewById(R.id.Rd).isEnabled());
        PopupMenu popup = new PopupMenu(activity, editor);
        activity.onCreateOptionsMenu(popup.getMenu());
        assertEquals(5, popup.getMenu().size());
        for (int id : new int[]{R.id.action_settings, R.id.file, R.id.autorise, R.id.nouveau, R.id.exit}) {
            assertNotNull(popup.getMenu().findItem(id).getTitle());
        }
    }

    @Test
    public void undoesAndRedoesEdits() {
        start();
        editor.getText().append("Hello");
        editor.getText().append(" world");
        assertTrue(activity.findViewById(R.id.Ub).isEnabled());
        click(R.id.Ub);
        assertEquals("Hello", editor.getText().toString());
        assertEquals(5, editor.getSelectionStart());
        assertTrue(activity.findViewById(R.id.Rd).isEnabled());
        click(R.id.Ub);
        assertEquals("", editor.getText().toString());
        assertFalse(activity.findViewById(R.id.Ub).isEnabled());
        click(R.id.Rd);
        assertEquals("Hello", editor.getText().toString());
        assertTrue(activity.findViewById(R.id.Ub).isEnabled());
        assertTrue(activity.findViewById(R.id.Rd).isEnabled());
        editor.getText().append("!");
        assertFalse(activity.findViewById(R.id.Rd).isEnabled());
        click(R.id.Ub);
        assertEquals("Hello", editor.getText().toString());
        click(R.id.Ub);
        assertEquals("", editor.getText().toString());
    }

    @Test
    public void numbersTheLinesOnlyWhenAsked() {
        start("LINE", "1");
        int padding = editor.getPaddingLeft();
        editor.setText("alpha\nbeta\ngamma");
        assertTrue(drawn().containsAll(List.of("1", "2", "3")));
        assertTrue(editor.getPaddingLeft() > padding);
        MainActivity.line = "0";
        assertFalse(drawn().contains("1"));
        assertEquals(padding, editor.getPaddingLeft());
    }

    @Test
    public void appliesAndKeepsTheSettings() {
        ActivityController<MainActivity> controller = start(Robolectric.buildActivity(MainActivity.class));
        click(R.id.setting1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("16", request.getStringExtra("SIZE"));
        Maintenance settings = Robolectric.buildActivity(Maintenance.class, request).setup().get();
        ((CheckBox) settings.findViewById(R.id.noir)).setChecked(true);
        ((EditText) settings.findViewById(R.id.size)).setText("24");
        ((Spinner) settings.findViewById(R.id.color)).setSelection(4);
        ((CheckBox) settings.findViewById(R.id.colorjava)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.line)).setChecked(true);
        settings.findViewById(R.id.ok).performClick();
        assertTrue(settings.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        int red = Color.parseColor("#E01010");
        assertEquals(Color.BLACK, background());
        assertEquals(sp(24), editor.getTextSize(), 0.01);
        assertEquals(red, editor.getCurrentTextColor());
        editor.setText("int x");
        assertEquals(ContextCompat.getColor(activity, R.color.colorVert), colourAt(0));
        assertTrue(drawn().contains("1"));

        controller.destroy();
        start();
        assertEquals(Color.BLACK, background());
        assertEquals(sp(24), editor.getTextSize(), 0.01);
        assertEquals(red, editor.getCurrentTextColor());
        assertEquals("1", MainActivity.line);
    }

    @Test
    public void searchesBothWaysWhateverTheCase() {
        start();
        editor.setText("Alpha beta ALPHA gamma");
        ((EditText) activity.findViewById(R.id.editText2)).setText("alpha");
        editor.setSelection(0);
        click(R.id.next1);
        assertEquals(0, editor.getSelectionStart());
        assertEquals(5, editor.getSelectionEnd());
        click(R.id.next1);
        assertEquals(11, editor.getSelectionStart());
        click(R.id.next1);
        assertEquals(0, editor.getSelectionStart());
        click(R.id.prev1);
        assertEquals(11, editor.getSelectionStart());
        click(R.id.prev1);
        assertEquals(0, editor.getSelectionStart());
        ((EditText) activity.findViewById(R.id.editText2)).setText("delta");
        click(R.id.next1);
        assertEquals(0, editor.getSelectionStart());
        assertEquals(5, editor.getSelectionEnd());
    }

    @Test
    public void goesToTheTypedLine() {
        start();
        editor.setText("one\ntwo\nthree");
        editor.setSelection(2);
        click(R.id.go1);
        assertEquals(2, editor.getSelectionStart());
        ((EditText) activity.findViewById(R.id.numeditText)).setText("3");
        click(R.id.go1);
        assertEquals(8, editor.getSelectionStart());
        ((EditText) activity.findViewById(R.id.numeditText)).setText("0");
        click(R.id.go1);
        assertEquals(0, editor.getSelectionStart());
    }

    @Test
    public void coloursJavaByItsRulesOnlyWhenAsked() {
        start("COLORJAVA", "1");
        editor.setText("public String n = 12; if");
        assertEquals(ContextCompat.getColor(activity, R.color.colorBleu), colourAt(0));
        assertEquals(ContextCompat.getColor(activity, R.color.colorJaune), colourAt(7));
        assertEquals(Color.CYAN, colourAt(18));
        assertEquals(ContextCompat.getColor(activity, R.color.colorRouge), colourAt(22));
        assertEquals(0, colourAt(14));
        start("COLORJAVA", "0");
        editor.setText("public int");
        assertEquals(0, editor.getText().getSpans(0, 10, ForegroundColorSpan.class).length);
    }

    @Test
    public void newClearsAndAsksFirstWhenChanged() {
        start();
        editor.setText("draft");
        MainActivity.modif = false;
        click(R.id.new1);
        assertEquals("", editor.getText().toString());
        editor.setText("draft");
        click(R.id.new1);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("draft", editor.getText().toString());
        click(R.id.new1);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", editor.getText().toString());
        editor.setText("more");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nouveau));
        assertEquals(activity.getString(R.string.no_name), MainActivity.fileName);
        assertEquals("", editor.getText().toString());
    }

    @Test
    public void exitsAndAsksFirstWhenChanged() {
        start();
        click(R.id.exit1);
        assertTrue(activity.isFinishing());
        start();
        editor.setText("draft");
        click(R.id.exit1);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        assertTrue(activity.isFinishing());
    }
}
