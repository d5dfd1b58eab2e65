/*
 * Reads delimited text files record by record. getNextLine pulls physical lines from a
 * BufferedReader, and parseLine splits each one on commas, honouring double quotes and joining
 * further lines while a quoted field is still open. openFile must be called before any read; it
 * resets hasNext and readerInitilatized, so the first read skips startRow lines and strips a byte
 * order mark. readAll and readLines loop over readNext until hasNext turns false, and
 * countRowsInFile reuses the same machinery on another file while saving and restoring the reader
 * state.
 */
package com.galdevia.server.common.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CSVParser {

    private static final int DEFAULT_START_ROW=0;
    private static final char CSV_SEPARATOR = ',';
    private BufferedReader bufferedReader;
    private boolean hasNext = true;
    private char separator;
    /**
     * Number of lines skipped before the first record; only DEFAULT_START_ROW is ever assigned.
     */
    private int startRow;
    /**
     * False until the first line after openFile has been read; gates the row skip and the byte
     * order mark removal.
     */
    private boolean readerInitilatized;

    public CSVParser() {
       hasNext=true;
       separator=CSV_SEPARATOR;
       startRow=DEFAULT_START_ROW;
       readerInitilatized=false;
    }

    /**
     * Opens the file as UTF-8.
     */
    public boolean openFile(File file)
    {
        return openFile(file, "UTF8");
    }

    public boolean openFile(File file,String encoding)
    {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(in, encoding));
            // Resetting these lets a reused parser read a new file from its start.
            hasNext = true;
            readerInitilatized = false;
            return true;
        }
        catch (FileNotFoundException ex1) {
            ex1.printStackTrace();
            bufferedReader=null;
            return false;
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public void closeFile()
    {
        try {
            bufferedReader.close();
            bufferedReader=null;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public List<String[]> readAll() throws IOException {
        List<String[]> allLines = new ArrayList<>();
        while (hasNext) {
            String[] nextLineAsTokens = readNext();
            // readNext returns null only at end of file, which is why null is skipped rather than
            // stored.
            if (nextLineAsTokens != null)
                allLines.add(nextLineAsTokens);
        }
        return allLines;
    }

    public List<String[]> readLines(int numLines) throws IOException {
        List<String[]> readLines = new ArrayList<>();
        String[] nextLine;
        while (hasNext) {
            nextLine = readNext();
            if (nextLine != null)
                readLines.add(nextLine);
            // Tested for equality only after a read, so a numLines of 0 or less reads to the end
            // of the file.
            if (readLines.size() == numLines)
		break;
        }
        return readLines;
    }

    public String[] readNext() throws IOException {

        String nextLine = getNextLine();
        // hasNext is evaluated before parsing, so a record whose quoted part runs to end of file
        // is still returned, and the next call yields null.
        return hasNext ? parseLine(nextLine) : null;
    }

    public int countRowsInFile(File f,String encoding)
    {
        int rows=0;
        // The current reader state is saved so that counting another file does not disturb a read
        // in progress; it is restored afterwards whether counting succeeds or fails. A quoted
        // field spanning lines counts as one row, and -1 means the file could not be opened or
        // read.
        BufferedReader previousReader = bufferedReader;
        boolean previousHasNext = hasNext;
        boolean previousInitialized = readerInitilatized;
        try {
            
            if (!openFile(f,encoding))
                rows=-1;
            else {
                readerInitilatized=false;
                while(readNext()!=null)
                        rows++;

                closeFile();
            }
        }
        catch(Exception e)
        {
            System.out.println(e);
            rows=-1;
            // Closes only a reader this method opened, never the saved one.
            if (bufferedReader != null && bufferedReader != previousReader)
                closeFile();
        }
        bufferedReader = previousReader;
        hasNext = previousHasNext;
        readerInitilatized = previousInitialized;
        return rows;
    }


    private String getNextLine() throws IOException {
        if (!readerInitilatized) {
            // readLine returns null past the end, so a file shorter than startRow simply reaches
            // end of file.
            for(int i=0; i < startRow; i++) //skip the first startRow rows
                bufferedReader.readLine();
            hasNext=true;
        }
        String nextLine = bufferedReader.readLine();
        if (nextLine != null && !readerInitilatized) {
            if (nextLine.length() > 0) {
                // skip the byte order mark that UTF-8 files may start with
                if (nextLine.charAt(0) == '\ufeff')
                   nextLine = nextLine.substring(1);
            }
            readerInitilatized=true;
        }
        if (nextLine == null) {
            hasNext = false;
        }

        // At end of file this returns null and hasNext stays false.
        return hasNext ? nextLine : null;
    }

    private String[] parseLine(String nextLine) throws IOException {
        if (nextLine == null)
            return null;  //sanity test

        List<String> tokensOnThisLine = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        boolean inQuotes = false;
        // Example line a, "b,c","""" gives the fields a, b,c and a single quote. The space before
        // the quoted field is dropped, the comma inside quotes is kept, and a doubled quote inside
        // quotes becomes one.
        do {
            // True here only on later passes, when an open quote spanned a line break. The newline
            // is put back and the record continues on the next physical line; at end of file the
            // partial field is kept.
            if (inQuotes) {
                // continuing a quoted section, reappend newline
                sb.append("\n");
                nextLine = getNextLine();
                if (nextLine == null)
                    break;
            }
            for (int i = 0; i < nextLine.length(); i++) {

                char c = nextLine.charAt(i);
                if (c == '"') {
                    // this gets complex... the quote may end a quoted block, or escape another quote.
                    // do a 1-char lookahead:
                    if((inQuotes) && nextLine.length() > (i + 1) && (nextLine.charAt(i + 1) == '"')) // (i + 1) = index need up to at least n+1
                    {
                        sb.append(nextLine.charAt(i + 1));
                        i++;
                    }
                    else if((sb.length()==0) && !inQuotes)
                    {
                        // we are not quoting currently and we have no data yet
                        inQuotes=true;
                    }
                    else
                    {
                        // A quote that reopens quoting mid-field, with sb not empty, is kept as a
                        // literal character; a closing quote is dropped.
                        inQuotes = !inQuotes;
                        if (inQuotes)
                            sb.append(c);
                    }
                } else if (c == separator && !inQuotes) {
                    tokensOnThisLine.add(sb.toString());
                    sb = new StringBuffer(); // start work on next token
                }
                else if(c==' ' && sb.length()==0 && !inQuotes)
                {
                    //skip leading spaces // we should only get here if we have no data in sb, and we are not in quotes.
                } else {
                    sb.append(c);
                }
            }
        } while (inQuotes);
        // The last field is added after the loop, so n separators give n+1 fields and an empty
        // line gives one empty field.
        tokensOnThisLine.add(sb.toString());

        return tokensOnThisLine.toArray(new String[0]);

    }



}
