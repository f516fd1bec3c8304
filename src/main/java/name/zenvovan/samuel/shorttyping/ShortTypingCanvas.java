/*
 * Shows and edits typed text on a phone canvas. Number, star, pound and direction keys become
 * calls on a SplitTapper, which holds the text, caret and mode, and paint lays that text out with
 * word wrap and draws it. Key handling only records vertical caret moves in moveCaret, and paint
 * carries them out, because only the layout knows which character lies under the wanted column.
 * caretx, carety, trycaretx and scrolly carry layout results from one paint to the next. The
 * constructor restores text, caret and mode from a record store, and destroy writes them back in
 * the same byte layout.
 */
package name.zenvovan.samuel.shorttyping;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class ShortTypingCanvas extends Canvas
{
    /**
     * Passed to the SplitTapper constructor below.
     */
    static public final String RESOURCE_DIR = "/name/zenvovan/samuel/shorttyping/english/";
    /**
     * Name of the record store; its first enumerated record holds the saved state.
     */
    static public final String TEXT_RECORD_NAME = "text";
    
    private SplitTapper tapper =
        new SplitTapper(RESOURCE_DIR);
    
    /**
     * Starts at -1, so the first backspace is always far more than 200 ms after it and never
     * counts as quick.
     */
    private long lastBSTime = -1;
    private int quickBScount = 0;
    
    /**
     * Becomes true on the first keyPressed event; until then keyReleased does the key handling.
     */
    private boolean keyPressWorking = false;
                    
    /**
     * Pending vertical caret move in lines, negative for up; paint resolves it and sets it back to
     * 0.
     */
    private int moveCaret = 0;
    /**
     * Vertical scroll offset, zero or negative, added to every text y when drawing.
     */
    private int scrolly = 0;
    
    public final int BACK_COLOR = 0xFFFFFF;
    public final int FORE_COLOR = 0x000000;
    public final int HINT_COLOR = 0x0000FF;
    public final int GRAY_COLOR = 0x808080;
    
    /**
     * Caret position found by the last paint, in unscrolled layout coordinates; -1 before the
     * first paint.
     */
    private int caretx = -1;
    private int carety = -1;
    /**
     * Column the caret tries to keep during up/down moves; -1 means paint should take it from the
     * caret's current x.
     */
    private int trycaretx = -1;
    
    /**
     * Used only for the two-line newline label in the special characters grid.
     */
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Saves the state as 4 big-endian caret bytes, one mode byte and the UTF-8 text; for example
     * caret 300 is stored as 0x00 0x00 0x01 0x2C.
     */
    public void destroy()
    {
        // Commits the pending character so it is part of the saved text.
        tapper.commitActiveChar();
        
        RecordStore recordStore = null;
        
        RecordEnumeration recordEnum = null;
        
        try
        {
            recordStore = RecordStore.openRecordStore( TEXT_RECORD_NAME, true );

            recordEnum = recordStore.enumerateRecords(null, null, false);
            
            byte[] text = tapper.getText().getBytes("UTF-8");
            int caret = tapper.getCaret();
            int mode = tapper.getMode();
            
            byte[] storage = new byte[4 + 1 + text.length];
            storage[0] = (byte)(caret >> 24);
            storage[1] = (byte)(caret >> 16);
            storage[2] = (byte)(caret >> 8);
            storage[3] = (byte)(caret);
            // Only the low 8 bits of the mode are kept.
            storage[4] = (byte)mode;
            System.arraycopy(text, 0, storage, 5, text.length);
            
            // Overwrites the first existing record so the store holds one state, or adds it on the
            // first save.
            if (recordEnum.hasNextElement())
                recordStore.setRecord(recordEnum.nextRecordId(), storage, 0, storage.length);
            else
                recordStore.addRecord(storage, 0, storage.length);
        }
        catch (UnsupportedEncodingException uee) {}
        catch (RecordStoreException rse) { rse.printStackTrace(); }
        finally
        {
            // Release the enumeration and close the store even when saving failed.
            if (recordEnum != null) recordEnum.destroy();
            if (recordStore != null)
            try
            {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException rse) { rse.printStackTrace(); }
        }
    }

    
    /**
     * Restores the state written by destroy; a missing store leaves the tapper's defaults in
     * place.
     */
    public ShortTypingCanvas()
    {
        RecordStore recordStore = null;

        RecordEnumeration recordEnum = null;
        
        try
        {
            // Passes false, so a missing store throws RecordStoreNotFoundException, which is
            // ignored below.
            recordStore = RecordStore.openRecordStore( TEXT_RECORD_NAME, false );
            recordEnum = recordStore.enumerateRecords(null, null, false);
            
            if (recordEnum.hasNextElement())
            {
                byte[] storage = recordStore.getRecord(recordEnum.nextRecordId());
                
                // Reverses the big-endian packing in destroy; the masks stop sign extension of
                // each byte.
                int caret = (((storage[0] & 0xFF) << 24) |
                             ((storage[1] & 0xFF) << 16) |
                             ((storage[2] & 0xFF) << 8) |
                             ((storage[3] & 0xFF)));
                // Read as a signed byte, so a stored value above 127 comes back negative.
                byte mode = storage[4];
                String text = new String(storage, 5, storage.length - 5, "UTF-8");
                
                // Restores the text first, then the caret and mode.
                tapper.setText(text);
                tapper.setCaret(caret);
                tapper.setMode(mode);
            }
        }
        catch (RecordStoreNotFoundException rsnfe) {}
        catch (UnsupportedEncodingException uee) {}
        catch (IndexOutOfBoundsException iobe) {}
        catch (RecordStoreException rse) { rse.printStackTrace(); }
        finally
        {
            if (recordEnum != null) recordEnum.destroy();
            if (recordStore != null)
            try
            {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException rse) { rse.printStackTrace(); }
        }
    }
    
    /**
     * Within 200 ms of the previous backspace a press counts as quick. From the sixth press in a
     * quick run (count 5 > 4), each press deletes three characters instead of one.
     */
    public void backspace()
    {
        long t = System.currentTimeMillis();
        if (t - lastBSTime < 200)
        {
            quickBScount++;
            if (quickBScount > 4)
            {
                tapper.backspace();
                tapper.backspace();
            }
        }
        else
        {
            quickBScount = 0;
        }
        tapper.backspace();
        lastBSTime = t;
        // The caret column changed, so the next vertical move takes its column afresh.
        trycaretx = -1;
        
        repaint();
    }
    
    public String getText()
    {
        // Commits the pending character so the returned text includes it.
        tapper.commitActiveChar();
        return tapper.getText();
    }
    
    public void setText(String text)
    {
        tapper.setText(text);
        repaint();
    }
    
    public void addWord()
    {
        tapper.addWord();
        repaint();
    }
    
    public void removeWord()
    {
        tapper.removeWord();
        repaint();
    }
    
    public int getMode()
    {
        return tapper.getMode();
    }
    
    public void setMode(int mode)
    {
        tapper.setMode(mode);
    }
    
    /**
     * Once a press has been seen, releases are ignored, so a key is not handled twice.
     */
    protected void keyPressed(int keyCode)
    {
        keyPressWorking = true;
        processKeyCode(keyCode, false);
    }
    
    protected void keyRepeated(int keyCode)
    {
        processKeyCode(keyCode, true);
    }
    
    protected void keyReleased(int keyCode)
    {
        if (!keyPressWorking)
        {
            processKeyCode(keyCode, false);
        }
    }
    
    /**
     * Digits go to the tapper as 0 to 9; star and pound go as 11 and 12 while special characters
     * are shown. Otherwise star shows them and pound steps the mode. Repeated events move the
     * caret 3 steps instead of 1.
     */
    private void processKeyCode(int keyCode, boolean repeated)
    {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
        {
            tapper.processKeyPress(keyCode - Canvas.KEY_NUM0);
            trycaretx = -1;
            
            repaint();
        }
        else if (keyCode == Canvas.KEY_STAR)
        {
            if (tapper.getSpecialChars() != null)
            {
                tapper.processKeyPress(11);
                trycaretx = -1;
            }
            else
            {
                tapper.showSpecialChars();
            }
            
            repaint();
        }
        else if (keyCode == Canvas.KEY_POUND)
        {
            if (tapper.getSpecialChars() != null)
            {
                tapper.processKeyPress(12);
                trycaretx = -1;
            }
            else
            {
                tapper.nextMode();
            }
            
            repaint();
        }
        else
        {
            switch (getGameAction(keyCode))
            {
            case Canvas.UP:
                // A non-negative active character means a key is still being cycled, so up and
                // down step through its choices instead of moving the caret.
                if (tapper.getActiveChar() >= 0)
                {
                    tapper.prevTap();
                }
                else
                {
                    // Records the move only; paint carries it out on the next repaint.
                    moveCaret = (repeated) ? -3 : -1;
                }
                
                repaint();
                break;
            case Canvas.DOWN:
                if (tapper.getActiveChar() >= 0)
                {
                    tapper.nextTap();
                }
                else
                {
                    moveCaret = (repeated) ? 3 : 1;
                }
                
                repaint();
                break;
            case Canvas.LEFT:
                if (repeated)
                {
                    tapper.caretLeft();
                    tapper.caretLeft();
                }
                tapper.caretLeft();
                trycaretx = -1;
                
                repaint();
                break;
            case Canvas.RIGHT:
                if (repeated)
                {
                    tapper.caretRight();
                    tapper.caretRight();
                }
                tapper.caretRight();
                trycaretx = -1;
                
                repaint();
                break;
            // Calls tapper.convert and resets the remembered column.
            case Canvas.FIRE:
                tapper.convert();
                trycaretx = -1;
                
                repaint();
                break;
            }
        }
    }
    
    
    /**
     * Keeps the caret's screen y (carety + scrolly) between max at the top and min at the bottom.
     * Example with cy 12 and Y 120: the range is 12 to 96, so carety 150 with scrolly 0 gives
     * scrolly -54. Returns true and asks for a repaint when it scrolled.
     */
    private boolean adjustScrollY(int max, int min)
    {
        if (carety + scrolly < max)
        {
            scrolly = max - carety;
            repaint();
            return true;
        }
        else if (carety + scrolly > min)
        {
            scrolly = min - carety;
            repaint();
            return true;
        }
        return false;
    }


    /**
     * Lays out the text one character at a time, drawing it, placing the caret and resolving any
     * pending vertical move in a single pass. It then draws the hint, the caret line, the special
     * characters grid and the top bar.
     */
    protected void paint(Graphics g)
    {
        int X = getWidth();
        int Y = getHeight();
        
        Font font = g.getFont();
        int cy = font.getHeight();
        
        char[] specialChars = tapper.getSpecialChars();
        
        if (specialChars != null)
            g.setColor(GRAY_COLOR);
        else
            g.setColor(BACK_COLOR);
        
        g.fillRect(0, 0, X, Y);
        g.setColor(FORE_COLOR);

        int x = 1;
        // The first text line starts one line down, below the top bar.
        int y = cy;
        
        // Clamps an upward move so it stops at the first text line. With cy 12, carety 36 and
        // moveCaret -3 the target 0 is above 12, so moveCaret becomes (12 - 36) / 12 = -2.
        if (carety >= 0 && carety + moveCaret * cy < y) moveCaret = (y - carety) / cy;
        
        int caret = tapper.getCaret();
        int activeChar = tapper.getActiveChar();
    
        int textLength = tapper.getTextLength();
        
        int i;
        
        charloop: for (i = 0; i < textLength; i++)
        { 
            char c = tapper.getTextChar(i);
            int cx = font.charWidth(c);
                
            // Wraps a character that would reach the right edge. A single space after a non-space
            // stays on the line, so spaces hang past the edge instead of starting a line.
            if (x + cx >= X &&
                (!ShortDictTools.isSpace(c) ||
                 ShortDictTools.isSpace(tapper.getTextChar(i - 1))))
                {
                    x = 1;
                    y += cy;
                }
            
            if (moveCaret != 0)
            {
                // On the target line the caret goes to the first character past the remembered
                // column. Upward moves test the character's right edge x + cx - 1, downward moves
                // its left edge.
                if (y == carety + moveCaret * cy &&
                    x + ((moveCaret < 0) ? cx - 1 : 0) > trycaretx)
                {
                    moveCaret = 0;
                    tapper.setCaret(i);
                    
                    caretx = x - 1;
                    carety = y;
                    
                    // A scroll means a repaint is already asked for, so this pass stops drawing.
                    if (adjustScrollY(cy, Y - 2 * cy)) break;
                    
                    // Re-read so the rest of the loop draws with the tapper's values after the
                    // move.
                    caret = tapper.getCaret();
                    activeChar = tapper.getActiveChar();
                }
            }
            else
            {
                if (i == caret)
                {
                    caretx = x - 1;
                    if (trycaretx < 0)
                    {
                        trycaretx = caretx;
                    }
                    carety = y;
                }
            }

            // At the caret, the active character is drawn inverted in place of the text character,
            // but x advances by the text character's width cx.
            if (i == caret && activeChar >= 0)
            {
                g.fillRect(x, y + scrolly, font.charWidth((char)activeChar) + 1, cy);
                g.setColor(BACK_COLOR);
                g.drawChar((char)activeChar, x, y + scrolly, Graphics.TOP | Graphics.LEFT);
                x += cx;
                g.setColor(FORE_COLOR);
            }
            else if (c != '\n')
            {
                g.drawChar(c, x, y + scrolly, Graphics.TOP | Graphics.LEFT);
                x += cx;
            }
            else // c == '\n'
            {
                // A target line that ends in a newline before reaching the column puts the caret
                // on that newline.
                if (moveCaret != 0 &&
                    y == carety + moveCaret * cy)
                {
                    moveCaret = 0;
                    tapper.setCaret(i);
                    
                    caretx = x - 1;
                    carety = y;
                    
                    if (adjustScrollY(cy, Y - 2 * cy)) break;
                    
                    caret = tapper.getCaret();
                    activeChar = tapper.getActiveChar();
                }

                x = 1;
                y += cy;
            }
            
            // After a space, measures the next word. If it would reach the right edge, wraps now,
            // so whole words move to the next line.
            if (x > 1 && ShortDictTools.isSpace(c) && i + 1 < textLength)
            {
                int x0 = x;
                wordloop: for (int j = i + 1; j < textLength; j++)
                {
                    char c0 = tapper.getTextChar(j);
                    int cx0 = font.charWidth(c0);

                    if (ShortDictTools.isSpace(c0)) break wordloop;
                    
                    // A word wider than the whole line still wraps here once, and the check at the
                    // top of the loop then breaks it.
                    if (x0 + cx0 >= X)
                    {
                        if (moveCaret != 0 &&
                            y == carety + moveCaret * cy)
                        {
                            moveCaret = 0;
                            tapper.setCaret(i);
                            
                            // x has already passed the space, so x - cx - 1 puts the caret at the
                            // space's left edge.
                            caretx = x - cx - 1;
                            carety = y;
                            
                            if (adjustScrollY(cy, Y - 2 * cy)) break charloop;
                            
                            caret = tapper.getCaret();
                            activeChar = tapper.getActiveChar();
                        }

                        x = 1;
                        y += cy;
                        break wordloop;
                    }
                    
                    x0 += cx0;
                }
            }
        }
        
        // A downward move onto the last line that ends before the column goes to the end of the
        // text.
        if (moveCaret > 0 && y == carety + moveCaret * cy)
        {
            moveCaret = 0;
            tapper.setCaret(textLength);
            caret = tapper.getCaret();
        }
        
        // A downward move left over after that means there was no line below. A newline is
        // added at the end and the caret goes onto it.
        if (moveCaret > 0)
        {
            // must be the insert character at the end
            moveCaret = 0;
            tapper.setCaret(textLength);
            tapper.insert('\n');
            caret = tapper.getCaret();
            activeChar = tapper.getActiveChar();
            
            // The new newline is not laid out in this pass, so the caret is placed at the start of
            // the line below the last one.
            caretx = 0;
            carety = y + cy;
            
            adjustScrollY(cy, Y - 2 * cy);
        }
        else if (caret >= textLength)
        {
            caretx = x - 1;
            if (trycaretx < 0)
            {
                trycaretx = caretx;
            }
            carety = y;
        }
        
        // Final scroll check for a caret placed after the loop.
        adjustScrollY(cy, Y - 2 * cy);

        // The hint is drawn on a background box one line below the caret, ending one space width
        // left of it. For example caretx 50, hint width 20 and space width 4 give hx = 50 - 20 - 4
        // + 1 = 27.
        String hint = tapper.getAbbrHint();
        if (hint != null && hint.length() > 0)
        {
            int hx = caretx - font.stringWidth(hint) - font.stringWidth(" ") + 1;
            g.setColor(BACK_COLOR);
            g.fillRect(hx - 1, carety + cy - 1 + scrolly,
                        font.stringWidth(hint) + 2, cy + 2);
            g.setColor(HINT_COLOR);
            g.drawString(hint,
                        hx, carety + cy + scrolly,
                        Graphics.TOP | Graphics.LEFT);
            g.setColor(FORE_COLOR);
        }
        
        y += cy;
        
        // A caret too close to the right edge is drawn at the start of the next line.
        if (caretx + font.charWidth(' ') >= X)
        {
            caretx = 0;
            carety += cy;
        }
        
        g.drawLine(caretx, carety + scrolly,
                    caretx, carety + cy - 1 + scrolly);
        
        if (specialChars != null)
        {
            // The grid is 3 cells of 2*cy across and 4 cells down, centred on the canvas and
            // shifted down one line. The row above it holds the two arrows.
            int sy0 = (Y - 8 * cy) / 2 + cy;
            int sy1 = (Y + 8 * cy) / 2 + cy;
            
            int sx0 = (X - 6 * cy) / 2;
            int sx1 = (X + 6 * cy) / 2;
            
            g.setColor(BACK_COLOR);
            g.fillRect(sx0, sy0, sx1 - sx0, sy1 - sy0);
            g.setColor(FORE_COLOR);
            
            fillTriangle(g, sx0 + 2 * cy / 3, sy0 - cy,
                         2, 2 * cy / 3, FORE_COLOR, BACK_COLOR);

            fillTriangle(g, sx1 - 2 * cy / 3, sy0 - cy,
                         4, 2 * cy / 3, FORE_COLOR, BACK_COLOR);

            for (i = 0; i < 4; i++)
            {
                // Four vertical lines at thirds of the width form the 3 columns.
                int sx = sx0 + i * (sx1 - sx0) / 3;
                g.drawLine(sx, sy0,
                           sx, sy1);
            }
            
            for (i = 0; i < 5; i++)
            {
                // Five horizontal lines at quarters of the height form the 4 rows.
                int sy = sy0 + i * (sy1 - sy0) / 4;
                g.drawLine(sx0, sy,
                           sx1, sy);
            }
            
            for (i = 0; i < specialChars.length; i++)
            {
                char c = specialChars[i];
                // Character i goes in column i % 3 and row i / 3, centred in its cell; for example
                // i = 4 is the middle cell of the second row.
                int sx = sx0 + (i % 3) * 2 * cy + cy - font.charWidth(c) / 2;
                int sy = sy0 + (i / 3) * 2 * cy + cy / 2;
                if (c != '\n')
                {
                    g.drawChar(specialChars[i],
                               sx, sy, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    // A newline is shown as the words "new" and "line" in the small font, shifted
                    // left and up to fit the cell.
                    g.setFont(smallFont);
                    sx -= smallFont.stringWidth("newline") / 4;
                    sy -= smallFont.getHeight() / 3;
                    g.drawString("new",
                        sx, sy, Graphics.TOP | Graphics.LEFT);
                    g.drawString("line",
                        sx, sy + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
                    // Restores the normal font for the remaining characters.
                    g.setFont(font);
                }
            }
        }
        
        // Top
        g.setColor(BACK_COLOR);
        // Painted last, so it covers any text scrolled into the top line.
        g.fillRect(0, 0, X, cy);
        g.setColor(FORE_COLOR);
        g.drawLine(0, cy, X, cy);
        
        String topstr = "Short Typing";
        
        g.drawString(topstr,
                    (X - font.stringWidth(topstr)) / 2,
                    0, Graphics.TOP | Graphics.LEFT);
        
        String mode = "abc";

        // Mode 1 is Abc, 2 ABC, 3 123, and any other value keeps abc.
        switch (tapper.getMode())
        {
        case 3:
            mode = "123";
            break;
        case 2:
            mode = "ABC";
            break;
        case 1:
            mode = "Abc";
            break;
        }
        
        g.drawString(mode, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // r selects where the triangle points: 1 up, 2 left, 3 down, 4 right
    void fillTriangle(Graphics g, int sx, int sy, int r, int cy, int foreColor, int backColor)
    {
        int sx1 = sx;
        int sy1 = sy;
        int sx2 = sx;
        int sy2 = sy;
        
        // Draws cy lines whose two ends spread one pixel apart per step from the tip. The first
        // and last lines are drawn in foreColor and the ones between in backColor, with their end
        // pixels in foreColor, which gives an outlined triangle.
        for (int i = 0; i < cy; i++)
        {
            if (i > 0 && i < cy - 1)
                g.setColor(backColor);
            else
                g.setColor(foreColor);

            g.drawLine(sx1, sy1,
                    sx2, sy2);

            g.setColor(foreColor);
            g.drawLine(sx1, sy1,
                    sx1, sy1);

            g.drawLine(sx2, sy2,
                    sx2, sy2);
            
            switch (r)
            {
            case 1:
                sx1++;sy1++;
                sx2--;sy2++;
                break;
            case 2:
                sx1++;sy1++;
                sx2++;sy2--;
                break;
            case 3:
                sx1--;sy1--;
                sx2++;sy2--;
                break;
            case 4:
                sx1--;sy1--;
                sx2--;sy2++;
                break;
            }
        }
    }
}
