/*
 * Edits the display settings. onCreate fills the checkboxes, the size field and two spinners from
 * string extras, and okonclick reads them back into a result Intent. Every value, positions
 * included, travels as a string. The font spinner lists the file names in /system/fonts in sorted
 * order, so a stored font position indexes that sorted list. The color sent back is looked up in
 * R.array.color_values by the color spinner's position, so that array must line up with the
 * spinner's entries.
 */
package com.brarenor.txt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Settings screen. Shows the settings that MainActivity sends (FOND, SIZE, POSFONT, COLOR,
 * POSCOLOR, COLORJAVA, LINE) and returns them, with FONT, under RESULT_OK.
 */
public class Maintenance extends AppCompatActivity {

    private String[] fonts; // font files in /system/fonts
    private CheckBox noir, colorjava, line;
    private EditText size;
    private Spinner font, color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance);
        noir = findViewById(R.id.noir);
        size = findViewById(R.id.size);
        font = findViewById(R.id.font);
        color = findViewById(R.id.color);
        colorjava = findViewById(R.id.colorjava);
        line = findViewById(R.id.line);

        fonts = new File("/system/fonts").list();
        // list returns null when the folder cannot be read; the empty array then leaves the font
        // spinner empty.
        fonts = fonts == null ? new String[0] : fonts;
        // Sorting keeps a stored position pointing at the same font as long as the folder's
        // contents do not change.
        Arrays.sort(fonts);
        font.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, fonts));

        Intent intent = getIntent();
        noir.setChecked("NOIR".equals(intent.getStringExtra("FOND")));
        size.setText(intent.getStringExtra("SIZE"));
        select(font, intent.getStringExtra("POSFONT"));
        select(color, intent.getStringExtra("POSCOLOR"));
        colorjava.setChecked("1".equals(intent.getStringExtra("COLORJAVA")));
        line.setChecked("1".equals(intent.getStringExtra("LINE")));
    }

    private static void select(Spinner spinner, String position) {
        // parseInt throws on a null or non-numeric extra, so POSFONT and POSCOLOR must be sent. A
        // position past the end is ignored and the spinner keeps its default.
        int index = Integer.parseInt(position);
        if (index < spinner.getCount()) {
            spinner.setSelection(index);
        }
    }

    public void okonclick(View view) {
        int posfont = font.getSelectedItemPosition();
        int poscolor = color.getSelectedItemPosition();
        String textSize = size.getText().toString();
        Intent result = new Intent();
        result.putExtra("FOND", noir.isChecked() ? "NOIR" : "BLANC");
        // An empty size field sends back the size that came in.
        result.putExtra("SIZE", textSize.isEmpty() ? getIntent().getStringExtra("SIZE") : textSize);
        // An empty font spinner reports -1. It is sent as position 0 with an empty FONT.
        result.putExtra("POSFONT", String.valueOf(Math.max(posfont, 0)));
        result.putExtra("FONT", posfont < 0 ? "" : fonts[posfont]);
        result.putExtra("COLOR", getResources().getStringArray(R.array.color_values)[poscolor]);
        result.putExtra("POSCOLOR", String.valueOf(poscolor));
        result.putExtra("COLORJAVA", colorjava.isChecked() ? "1" : "0");
        result.putExtra("LINE", line.isChecked() ? "1" : "0");
        setResult(RESULT_OK, result);
        finish();
    }
}
