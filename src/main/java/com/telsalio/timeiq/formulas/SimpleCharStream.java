package com.telsalio.timeiq.formulas;

import java.io.IOException;

/**
 * A character stream for the formula parser, read from a Reader
 * without unicode escape processing.
 */

public class SimpleCharStream {
    /** Whether parser is static. */
    public static final boolean staticFlag = false;

    /** Buffer size. */
    int bufferSize;

    /** Position in buffer. */
    public int bufpos = -1;

    /** Line of each character in buffer. */
    protected int bufline[];

    /** Column of each character in buffer. */
    protected int bufcolumn[];

    /** Column of input. */
    protected int column = 0;

    /** Line of input. */
    protected int line = 1;

    /** Whether the last char was a CR. */
    protected boolean prevCharIsCR = false;

    /** Whether the last char was a LF. */
    protected boolean prevCharIsLF = false;

    /** The stream providing the input. */
    protected java.io.Reader inputStream;

    /** Index up to which the buffer may currently be filled. */
    int available;

    /** Position in buffer where the current token starts. */
    int tokenStart;

    /** Buffer for characters in stream. */
    protected char[] buffer;

    /** Maximum index for buffer. */
    protected int maxNextCharInd = 0;

    /** Number of backed-up chars still to be re-read. */
    protected int inBuf = 0;

    /**
     * Dynamically expand the buffer as needed.
     * @param wrapAround Whether to wrap around buffer
     */
    protected void ExpandBuff(boolean wrapAround) {
        // All three parallel arrays grow by the same 2048 so the line and column of each character
        // stay at that character's index.
        char[] newbuffer = new char[bufferSize + 2048];
        int newbufline[] = new int[bufferSize + 2048];
        int newbufcolumn[] = new int[bufferSize + 2048];

        try {

            // When wrapping, the token runs from tokenStart to the old end and then continues from
            // index 0. Both pieces are copied so the token starts at index 0 of the new buffer.
            // Example: bufferSize 4096, tokenStart 4000 and bufpos 50 copy 96 then 50 chars, and
            // bufpos becomes 146.
            if (wrapAround) {
                System.arraycopy(buffer, tokenStart, newbuffer, 0, bufferSize - tokenStart);
                System.arraycopy(buffer, 0, newbuffer, bufferSize - tokenStart, bufpos);
                buffer = newbuffer;

                System.arraycopy(bufline, tokenStart, newbufline, 0, bufferSize - tokenStart);
                System.arraycopy(bufline, 0, newbufline, bufferSize - tokenStart, bufpos);
                bufline = newbufline;

                System.arraycopy(bufcolumn, tokenStart, newbufcolumn, 0, bufferSize - tokenStart);
                System.arraycopy(bufcolumn, 0, newbufcolumn, bufferSize - tokenStart, bufpos);
                bufcolumn = newbufcolumn;

                maxNextCharInd = bufpos += bufferSize - tokenStart;
            } else {
                System.arraycopy(buffer, tokenStart, newbuffer, 0, bufferSize - tokenStart);
                buffer = newbuffer;

                System.arraycopy(bufline, tokenStart, newbufline, 0, bufferSize - tokenStart);
                bufline = newbufline;

                System.arraycopy(bufcolumn, tokenStart, newbufcolumn, 0, bufferSize - tokenStart);
                bufcolumn = newbufcolumn;

                // The token is shifted down to index 0, so the read position and the fill limit
                // both move down by tokenStart.
                maxNextCharInd = bufpos -= tokenStart;
            }
        } catch (Throwable t) {
            // Any failure during the copies is rethrown as an Error that carries only the message.
            throw new Error(t.getMessage());
        }

        bufferSize += 2048;
        // After growing, the whole new buffer may be filled and the token begins at index 0.
        available = bufferSize;
        tokenStart = 0;
    }

    /**
     * Refill the buffer.
     */
    protected void FillBuff() throws IOException {
        // The buffer is rearranged only when reading has reached the current limit; otherwise the
        // next read just fills the remaining room.
        if (maxNextCharInd == available) {
            if (available == bufferSize) {
                // The buffer is filled to its end. If more than 2048 slots before the token start
                // are free, reading wraps to index 0 and may fill only up to tokenStart, so the
                // token is never overwritten.
                if (tokenStart > 2048) {
                    bufpos = maxNextCharInd = 0;
                    available = tokenStart;
                } else if (tokenStart < 0) {
                    // A negative tokenStart means no token is being kept (BeginToken sets -1
                    // before its first read), so the whole buffer is reused from index 0.
                    bufpos = maxNextCharInd = 0;
                } else {
                    // Too little room lies before the token, so the buffer grows instead of
                    // wrapping.
                    ExpandBuff(false);
                }
            } else if (available > tokenStart) {
                // Reading has wrapped and the token now lies behind the fill point, so the tail up
                // to bufferSize is free again.
                available = bufferSize;
            } else if ((tokenStart - available) < 2048) {
                // Fewer than 2048 free slots lie between the fill point and the token, so the
                // buffer grows and the wrapped token is unrolled.
                ExpandBuff(true);
            } else {
                available = tokenStart;
            }
        }

        int i;
        try {
            // End of input closes the reader and surfaces as an IOException, which is how callers
            // see the end of the stream.
            if ((i = inputStream.read(buffer, maxNextCharInd, available - maxNextCharInd)) == -1) {
                inputStream.close();
                throw new java.io.IOException();
            } else {
                maxNextCharInd += i;
            }
            return;
        } catch(java.io.IOException e) {
            // This undoes the advance made by readChar so the same slot is read on the next call.
            // backup(0) turns a bufpos of -1 into bufferSize - 1.
            --bufpos;
            backup(0);
            // If the failure hit the first char of a token, the start is pinned to a valid index
            // so getBeginLine and GetImage never index -1.
            if (tokenStart == -1) {
                tokenStart = bufpos;
            }
            throw e;
        }
    }

    /**
     * Start a token.
     * @return First token character
     */
    public char BeginToken() throws java.io.IOException {
        // -1 lets FillBuff reuse the whole buffer. The real start is taken after the read, because
        // the read may wrap or shift bufpos.
        tokenStart = -1;

        char c = readChar();
        tokenStart = bufpos;

        return c;
    }

    /**
     * Update position as needed.
     * @param c The last char read
     */
    protected void UpdateLineColumn(char c) {
        // A line break takes effect on the character after it: that character gets the next line
        // and column 1. CR followed by LF counts as one break, because the CR defers and the LF
        // carries the break.
        column++;

        if (prevCharIsLF) {
            prevCharIsLF = false;
            line += (column = 1);
        } else if (prevCharIsCR) {
            prevCharIsCR = false;
            if (c == '\n') {
                prevCharIsLF = true;
            } else {
                line += (column = 1);
            }
        }

        switch (c) {
            case '\r' :
                prevCharIsCR = true;
                break;
            case '\n' :
                prevCharIsLF = true;
                break;
            case '\t' :
                // Tabs land on multiples of 8. Example: after a char at column 3, the tab is
                // recorded at column 8 and the next char at 9.
                column--;
                column += (8 - (column & 07));
                break;
            default :
                break;
        }

        // Positions are stored per buffer slot so the locations of a token's start and end survive
        // later reads.
        bufline[bufpos] = line;
        bufcolumn[bufpos] = column;
    }

    /**
     * Read a character.
     * @return The character
     */
    public char readChar() throws java.io.IOException {
        if (inBuf > 0) {
            // Backed-up chars already have their line and column recorded, so they are returned
            // without updating the counters.
            --inBuf;

            if (++bufpos == bufferSize) {
                bufpos = 0;
            }

            return buffer[bufpos];
        } else if (++bufpos >= maxNextCharInd) {
            FillBuff();
        }

        char c = buffer[bufpos];

        UpdateLineColumn(c);
        return c;
    }

    /**
     * Get column.
     * @return Column number
     */
    public int getColumn() {
        // This and getEndColumn both describe the last char read.
        return bufcolumn[bufpos];
    }

    /**
     * Get line.
     * @return Line number
     */
    public int getLine() {
        return bufline[bufpos];
    }

    /**
     * Get ending column.
     * @return Ending column number
     */
    public int getEndColumn() {
        return bufcolumn[bufpos];
    }

    /**
     * Get ending line.
     * @return Ending line number
     */
    public int getEndLine() {
        return bufline[bufpos];
    }

    /**
     * Get begin of column.
     * @return Column number
     */
    public int getBeginColumn() {
        // This is meaningful only after BeginToken has set tokenStart.
        return bufcolumn[tokenStart];
    }

    /**
     * Get begin of line.
     * @return Line number
     */
    public int getBeginLine() {
        return bufline[tokenStart];
    }

    /**
     * Back-up position.
     * @param amount Number of characters to back-up
     */
    public void backup(int amount) {

        // The amount must not exceed the chars read that are still in the buffer. A negative
        // position wraps around the circular buffer. Example: bufpos 1, amount 3 and bufferSize
        // 4096 give 4094.
        inBuf += amount;
        if ((bufpos -= amount) < 0) {
            bufpos += bufferSize;
        }
    }

    /**
     * Build new stream.
     * @param stream Stream to read input from
     * @param startLine Line to start at
     * @param startColumn Column to start at
     */
    public SimpleCharStream(java.io.Reader stream, int startLine, int startColumn, int buflen) {
        inputStream = stream;
        line = startLine;
        // Starts one lower because UpdateLineColumn increments before recording the first char.
        column = startColumn - 1;

        bufferSize = buflen;
        available = buflen;
        buffer = new char[buflen];
        bufline = new int[buflen];
        bufcolumn = new int[buflen];
    }

    /**
     * Build new stream.
     * @param stream Stream to read input from
     * @param startLine Line to start at
     * @param startColumn Column to start at
     */
    public SimpleCharStream(java.io.Reader stream, int startLine, int startColumn) {
        this(stream, startLine, startColumn, 4096);
    }

    /**
     * Build new stream.
     * @param stream Stream to read input from
     */
    public SimpleCharStream(java.io.Reader stream) {
        this(stream, 1, 1, 4096);
    }

    /**
     * Reinitialize stream.
     * @param stream Stream to read input from
     * @param startLine Line to start at
     * @param startColumn Column to start at
     */
    public void ReInit(java.io.Reader stream, int startLine, int startColumn, int buflen){
        inputStream = stream;
        line = startLine;
        column = startColumn - 1;

        // Existing arrays are kept when the size matches; otherwise, including after Done, they
        // are reallocated.
        if (buffer == null || buflen != buffer.length) {
            bufferSize = buflen;
            available = buflen;
            buffer = new char[buflen];
            bufline = new int[buflen];
            bufcolumn = new int[buflen];
        }

        prevCharIsLF = prevCharIsCR = false;
        tokenStart = inBuf = maxNextCharInd = 0;
        bufpos = -1;
    }

    /**
     * Reinitialize stream.
     * @param stream Stream to read input from
     * @param startLine Line to start at
     * @param startColumn Column to start at
     */
    public void ReInit(java.io.Reader stream, int startLine, int startColumn) {
        ReInit(stream, startLine, startColumn, 4096);
    }

    /**
     * Reinitialize stream.
     * @param stream Stream to read input from
     */
    public void ReInit(java.io.Reader stream) {
        ReInit(stream, 1, 1, 4096);
    }
    
    /**
     * Build new stream.
     * @param stream Stream to read input from
     * @param startLine Line to start at
     * @param startColumn Column to start at
     */
    public SimpleCharStream(java.io.InputStream stream, int startLine, int startColumn, int buflen) {
        // Bytes are decoded with the platform default charset of InputStreamReader.
        this(new java.io.InputStreamReader(stream), startLine, startColumn, 4096);
    }

    /**
     * Build new stream.
     * @param stream Stream to read input from
     * @param startLine Line to start at
     * @param startColumn Column to start at
     */
    public SimpleCharStream(java.io.InputStream stream, int startLine, int startColumn) {
        this(stream, startLine, startColumn, 4096);
    }

    /**
     * Build new stream.
     * @param stream Stream to read input from
     */
    public SimpleCharStream(java.io.InputStream stream) {
        this(stream, 1, 1, 4096);
    }

    /**
     * Reinitialize stream.
     * @param stream Stream to read input from
     * @param startLine Line to start at
     * @param startColumn Column to start at
     */
    public void ReInit(java.io.InputStream stream, int startLine, int startColumn, int buflen) {
        ReInit(new java.io.InputStreamReader(stream), startLine, startColumn, 4096);
    }

    /**
     * Reinitialize stream.
     * @param stream Stream to read input from
     */
    public void ReInit(java.io.InputStream stream) {
        ReInit(stream, 1, 1, 4096);
    }

    /**
     * Reinitialize stream.
     * @param stream Stream to read input from
     * @param startLine Line to start at
     * @param startColumn Column to start at
     */
    public void ReInit(java.io.InputStream stream, int startLine, int startColumn) {
        ReInit(stream, startLine, startColumn, 4096);
    }

    /**
     * Get current image.
     * @return The image
     */
    public String GetImage() {
        // bufpos below tokenStart means the token wraps past the buffer end, so the tail and the
        // head are joined. Example: bufferSize 4096, tokenStart 4094 and bufpos 1 give 2 + 2
        // chars.
        if (bufpos >= tokenStart) {
            return new String(buffer, tokenStart, bufpos - tokenStart + 1);
        } else {
            return new StringBuffer().append(new String(buffer, tokenStart, bufferSize - tokenStart)).
                    append(new String(buffer, 0, bufpos + 1)).toString();
        }
    }

    /**
     * Get current suffix.
     * @param len The suffix length
     * @return The suffix
     */
    public char[] GetSuffix(int len) {
        char[] ret = new char[len];

        // The last len chars end at bufpos, and len must not exceed bufferSize. Example: bufpos 2
        // and len 5 take 2 chars from the end of the buffer, then 3 from the start.
        if ((bufpos + 1) >= len) {
            System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
        } else {
            System.arraycopy(buffer, bufferSize - (len - bufpos - 1), ret, 0, len - bufpos - 1);
            System.arraycopy(buffer, 0, ret, len - bufpos - 1, bufpos + 1);
        }

        return ret;
    }

    /**
     * Clean up. 
     */
    public void Done() {
        // After this, reads and position queries throw NullPointerException until ReInit
        // reallocates the arrays.
        buffer = null;
        bufline = null;
        bufcolumn = null;
    }

    /**
     * Method to adjust line and column numbers for the start of a token.
     * @param newLine New line number
     * @param newCol New column number
     */
    public void adjustBeginLineColumn(int newLine, int newCol) {
        // This rewrites the positions of the current token and of the backed-up chars after it. i
        // counts the chars from tokenStart to bufpos plus inBuf.
        int start = tokenStart;
        int i;

        if (bufpos >= tokenStart) {
            i = bufpos - tokenStart + inBuf + 1;
        } else {
            i = bufferSize - tokenStart + bufpos + 1 + inBuf;
        }

        int j = 0, k = 0;
        int nextColDiff = 0, columnDiff = 0;

        // While neighbours share an original line, each char moves to newLine and keeps its column
        // spacing. Example: columns 10, 11, 12 with newCol 1 become 1, 2, 3.
        while (i > 0 && bufline[j = start % bufferSize] == bufline[k = ++start % bufferSize]) {
            bufline[j] = newLine;
            nextColDiff = columnDiff + bufcolumn[k] - bufcolumn[j];
            bufcolumn[j] = newCol + columnDiff;
            columnDiff = nextColDiff;
            i--;
        }

        // A line change was reached. From here each original line break advances newLine, and
        // columns are left as recorded.
        if (i > 0) {
            bufline[j] = newLine++;
            bufcolumn[j] = newCol + columnDiff;

            while (i-- > 0) {
                if (bufline[j = start % bufferSize] != bufline[++start % bufferSize]) {
                    bufline[j] = newLine++;
                } else {
                    bufline[j] = newLine;
                }
            }
        }

        // Later reads continue counting from the last slot rewritten.
        line = bufline[j];
        column = bufcolumn[j];
    }
}
