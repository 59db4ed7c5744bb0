/*
 * Moves text between Strings and files in three ways: plain file reads and writes in a named
 * charset, writes through a Storage Access Framework tree via the ContentResolver, and a
 * hand-built PDF export. The file methods swallow I/O errors and signal them only by a partial
 * string or a false result. exportPdf reuses ReadFile with MainActivity.code and wraps long lines
 * into page rows. It then assembles the PDF objects as strings and writes them through write,
 * which encodes in Windows-1252 so that the recorded byte offsets match the bytes on disk.
 */
package com.brarenor.txt;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the text files: in a folder, through the granted SD card tree, and as a PDF to
 * print.
 */
public class FileHelper {

    private static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842, MARGIN = 50; // A4, in points
    /**
     * At 6 points a char, 82 chars take 492 points, within the 595 - 2 * 50 = 495 points between
     * the side margins.
     */
    private static final int FONT_SIZE = 10, LEADING = 12, ROW_CHARS = 82; // Courier: 6 points a char
    /**
     * (842 - 100) / 12 = 61 rows per page; integer division drops the partial row.
     */
    private static final int PAGE_ROWS = (PAGE_HEIGHT - 2 * MARGIN) / LEADING;
    private static final Charset WIN_ANSI = Charset.forName("windows-1252"); // the font's encoding

    /** The text of folderPath/fileName, lines ended by the line separator; what was read on an error. */
    public static String ReadFile(String folderPath, String fileName, String code) {
        StringBuilder fileContents = new StringBuilder();
        // An unknown charset name makes InputStreamReader throw UnsupportedEncodingException, an
        // IOException caught below, so the result is empty.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(folderPath, fileName)), code))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line ending, so every line, including a last one without a
                // terminator, gets the platform separator; e.g. "déjà vu" becomes "déjà vu\n".
                fileContents.append(line).append(System.getProperty("line.separator"));
            }
        } catch (IOException ignored) {
        }
        // A missing file gives "", since FileNotFoundException is an IOException.
        return fileContents.toString();
    }

    /**
     * Writes text, encoded with code, to folderPath/fileName, replacing what was there. Returns
     * false when it could not.
     */
    public static boolean saveToFile(String folderPath, String fileName, String code, String text) {
        try (OutputStream out = new FileOutputStream(new File(folderPath, fileName))) {
            // An unknown charset name throws UnsupportedEncodingException here, which also ends as
            // false.
            out.write(text.getBytes(code));
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    public static boolean dsaveToFile(String folderPath, String fileName, String code, String text) {
        return saveToFile(folderPath, fileName, code, text);
    }

    /**
     * Writes through the granted tree, whose provider names a document "volume:path below the
     * volume's root": into fileName itself when overwrite, else into a new document in its folder.
     * Without a granted tree it writes nothing and returns false.
     */
    public static boolean writeFilesd2(Context context, Uri treeUri, String folderPath, String fileName, String code, String text, boolean overwrite) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // A tree id such as "ABCD-1234:" yields the volume "ABCD-1234". Only the part before
            // the colon is used.
            String volume = DocumentsContract.getTreeDocumentId(treeUri).split(":")[0];
            // Keeps what follows the volume name in the absolute path, without its leading slash.
            // For example, .../ABCD-1234/notes gives "notes".
            String folder = folderPath.substring(folderPath.indexOf(volume) + volume.length()).replaceFirst("^/", "");
            Uri document;
            if (overwrite) {
                // Builds the existing document's id directly, e.g. "ABCD-1234:notes/a.txt". An
                // empty folder avoids a leading slash.
                document = DocumentsContract.buildDocumentUriUsingTree(treeUri, volume + ":" + (folder.isEmpty() ? "" : folder + "/") + fileName);
            } else {
                Uri parent = DocumentsContract.buildDocumentUriUsingTree(treeUri, volume + ":" + folder);
                // The provider picks the final name; the test shows a taken "a.txt" becoming "a
                // (1).txt".
                document = DocumentsContract.createDocument(resolver, parent, "text/plain", fileName);
            }
            // Mode "wt" truncates, so a shorter text leaves none of the old bytes behind.
            try (OutputStream out = resolver.openOutputStream(document, "wt")) {
                out.write(text.getBytes(code));
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Writes the text file as temp/(fileName cut at its first dot).pdf, Courier, line under line. */
    public static void exportPdf(String temp, String folderPath, String fileName) {
        List<String> rows = new ArrayList<>();
        // split drops trailing empty strings, so the separator ReadFile adds after the last line
        // makes no extra row. An empty file still gives one empty row.
        for (String line : ReadFile(folderPath, fileName, MainActivity.code).split("\\r?\\n")) {
            // start == 0 lets an empty line give one empty row. A 170-char line gives rows of 82,
            // 82 and 6.
            for (int start = 0; start == 0 || start < line.length(); start += ROW_CHARS) {
                rows.add(line.substring(start, Math.min(line.length(), start + ROW_CHARS)));
            }
        }
        // Ceiling division with at least one page: 100 rows need (100 + 60) / 61 = 2 pages, and no
        // rows still make one blank page.
        int pages = Math.max(1, (rows.size() + PAGE_ROWS - 1) / PAGE_ROWS);
        // Objects: 1 catalog, 2 page tree, 3 font, then each page and its content stream.
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int page = 0; page < pages; page++) {
            // An object's number is its list index plus one, so page n is object 4 + 2n and its
            // content stream is 5 + 2n.
            kids.append(4 + 2 * page).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int page = 0; page < pages; page++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * page) + " 0 R >>");
            // TL sets the step that T* moves down per row. Text starts at (50, 792), the top-left
            // corner inside the margins.
            StringBuilder content = new StringBuilder("BT /F1 " + FONT_SIZE + " Tf " + LEADING + " TL " + MARGIN + " " + (PAGE_HEIGHT - MARGIN) + " Td\n");
            for (String row : rows.subList(page * PAGE_ROWS, Math.min(rows.size(), (page + 1) * PAGE_ROWS))) {
                // Backslashes are escaped first so the ones added for parentheses are not doubled,
                // e.g. "(1)" becomes "\(1\)".
                content.append('(').append(row.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            content.append("ET");
            // Length counts bytes in the same encoding write uses, so it matches the stream on
            // disk even with non-ASCII chars.
            objects.add("<< /Length " + content.toString().getBytes(WIN_ANSI).length + " >>\nstream\n" + content + "\nendstream");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            // Each entry is the current byte count, which is where this object starts, padded to
            // 10 digits. Locale.ROOT keeps the digits ASCII.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.size()));
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        // pdf.size() is taken before this last write, which is where the xref table begins.
        write(pdf, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + pdf.size() + "\n%%EOF\n");
        // Cut at the first dot: "doc.v1.txt" gives "doc.pdf".
        String name = fileName.indexOf('.') == -1 ? fileName : fileName.substring(0, fileName.indexOf('.'));
        try (OutputStream out = new FileOutputStream(new File(temp, name + ".pdf"))) {
            pdf.writeTo(out);
        } catch (IOException ignored) {
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // getBytes with a Charset replaces unencodable chars instead of throwing.
        byte[] bytes = text.getBytes(WIN_ANSI);
        out.write(bytes, 0, bytes.length);
    }
}
