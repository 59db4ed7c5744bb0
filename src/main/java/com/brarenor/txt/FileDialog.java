/*
 * Lets the user walk the file system from the START_PATH extra, pick or type a file name, and hand
 * the name, its folder and the chosen encoding back to the caller. onCreate fills the name field
 * from PATHNAME, wires the list clicks and calls show. show rewrites both the shared folder field
 * and the adapter's entries. A click on ".." or on a "name/" entry calls show again, while any
 * other entry only fills the name field. resultonclick reads folder and the name field when a
 * button is pressed, so the returned parent is the folder shown then, which may not be the one the
 * name was picked in.
 */
package com.brarenor.txt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File browser. Shows START_PATH, folders first, and returns the chosen action (MainActivity.OPEN,
 * SAVE, SAVESD or IMP) with RESULT_PATH_PARENT, RESULT_PATH and CODE.
 */
public class FileDialog extends AppCompatActivity {

    /**
     * The folder now listed. Only show sets it; the click listener and resultonclick read it as
     * the parent of the returned path.
     */
    private File folder;
    private ArrayAdapter<String> adapter;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog);
        name = findViewById(R.id.name);
        if (getIntent().getStringExtra("PATHNAME") != null) {
            name.setText(getIntent().getStringExtra("PATHNAME"));
        }
        // Entries are plain strings: ".." goes up, a trailing "/" marks a folder, and anything
        // else is a file name. The click listener relies on this marking.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = adapter.getItem(position);
                // show adds ".." only when the folder has a parent, so getParentFile here is never
                // null.
                if (item.equals("..")) {
                    show(folder.getParentFile());
                } else if (item.endsWith("/")) {
                    // Strips the "/" that show appended, e.g. "sub/" opens folder/sub.
                    show(new File(folder, item.substring(0, item.length() - 1)));
                } else {
                    name.setText(item);
                }
            }
        });
        // START_PATH is required, because new File(null) throws NullPointerException.
        show(new File(getIntent().getStringExtra("START_PATH")));
    }

    // Lists the folders (ending in "/") and then the files of dir, each group by name.
    private void show(File dir) {
        folder = dir;
        ((TextView) findViewById(R.id.path)).setText(dir.getPath());
        // listFiles returns null when dir cannot be listed; the empty array then leaves only ".",
        // if any, in the list.
        File[] children = dir.listFiles();
        children = children == null ? new File[0] : children;
        // One case-insensitive sort serves both passes below, so folders and files each keep name
        // order, e.g. "B.txt" before "c.txt".
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.clear();
        if (dir.getParentFile() != null) {
            adapter.add("..");
        }
        for (File child : children) {
            if (child.isDirectory()) {
                adapter.add(child.getName() + "/");
            }
        }
        for (File child : children) {
            if (!child.isDirectory()) {
                adapter.add(child.getName());
            }
        }
    }

    // Open, Save, Save SD and Print buttons.
    public void resultonclick(View view) {
        String fileName = name.getText().toString();
        // An empty name sends nothing back and keeps the dialog open.
        if (fileName.isEmpty()) {
            return;
        }
        int id = view.getId();
        // Any button other than open, save or savesd, which here is Print, falls through to IMP.
        int action = id == R.id.open ? MainActivity.OPEN : id == R.id.save ? MainActivity.SAVE : id == R.id.savesd ? MainActivity.SAVESD : MainActivity.IMP;
        Intent result = new Intent();
        result.putExtra("RESULT_PATH_PARENT", folder.getPath());
        result.putExtra("RESULT_PATH", fileName);
        // CODE is the text of the selected encoding entry, not its position.
        result.putExtra("CODE", ((Spinner) findViewById(R.id.code)).getSelectedItem().toString());
        // The action itself is the result code, so the caller tells the buttons apart by
        // resultCode rather than by an extra.
        setResult(action, result);
        finish();
    }
}
