/*
 * Records every edit of the field as a change (start, before, after) through a TextWatcher, and
 * replays changes backward or forward. history and done act as a cursor. Undo moves done down and
 * reverses that change, redo reapplies the change at done and moves up, and a fresh edit discards
 * everything from done onward. The watcher is kept in the field's tag so that the next instance
 * can unhook it.
 */
package com.brarenor.txt;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo history of an EditText's text, recorded from the moment it is built. A new one
 * takes the field over from the previous one, so each history starts empty.
 */
public class TextUndoRedo {

    // Told after each recorded change and after each undo or redo.
    public interface TextChangeInfo {
        void textAction();
    }

    // One change: at start, the text before was replaced by the text after.
    private static class Change {
        final int start;
        final String before, after;

        Change(int start, String before, String after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    private final EditText editText;
    private final TextChangeInfo info;
    private final List<Change> history = new ArrayList<>();
    private int done = 0; // changes below this index are applied, the others were undone
    private boolean applying = false; // our own undo or redo edit, not recorded

    public TextUndoRedo(EditText editText, TextChangeInfo info) {
        this.editText = editText;
        this.info = info;
        TextWatcher watcher = new TextWatcher() {
            // The text about to be replaced. It is saved here because onTextChanged only sees the
            // new text.
            private String replaced;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                replaced = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits made by apply also fire the watcher; skipping them keeps an undo from
                // being recorded as a new change.
                if (applying) {
                    return;
                }
                // An edit after undos drops the undone changes, so they can no longer be redone.
                history.subList(done, history.size()).clear();
                // E.g. typing "x" at 3 over a selected "ab" records (3, "ab", "x").
                history.add(new Change(start, replaced, s.subSequence(start, start + count).toString()));
                done = history.size();
                TextUndoRedo.this.info.textAction();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // The tag holds the previous watcher. setTag below replaces anything else stored there.
        if (editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        editText.setTag(watcher);
        editText.addTextChangedListener(watcher);
    }

    public boolean canUndo() {
        return done > 0;
    }

    public boolean canRedo() {
        return done < history.size();
    }

    public void exeUndo() {
        if (canUndo()) {
            Change change = history.get(--done);
            // Undo swaps the after text at start back to the before text. The length of from
            // decides how much is removed.
            apply(change.start, change.after, change.before);
        }
    }

    public void exeRedo() {
        if (canRedo()) {
            Change change = history.get(done++);
            apply(change.start, change.before, change.after);
        }
    }

    private void apply(int start, String from, String to) {
        // applying covers only the replace; the selection change after it edits no text.
        applying = true;
        editText.getText().replace(start, start + from.length(), to);
        applying = false;
        // The caret goes to the end of the restored text.
        editText.setSelection(start + to.length());
        info.textAction();
    }
}
