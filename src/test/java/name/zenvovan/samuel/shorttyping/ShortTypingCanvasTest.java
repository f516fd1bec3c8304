/*
 * Checks the canvas's editing through the running MIDlet: multi-tap keys that DOWN and UP cycle,
 * caret moves by character and by line, the modes that # cycles, the grid that * opens, Backspace,
 * the TextBox round trip and Clear. Also checks that text, caret and mode are saved at exit and
 * restored on the next launch. Results are read from getText and getMode, or from the pixels that
 * the canvas paints into an image. The title bar is compared against one drawn here with the same
 * default font.
 */
package name.zenvovan.samuel.shorttyping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The canvas jobs: start, keypad, modes, special characters, backspace, TextBox, clear, restore, lines. */
public class ShortTypingCanvasTest extends PhoneTestCase
{
    /** The title bar that the canvas paints must be the mode label left and "Short Typing" centred. */
    private void assertTitleBar(String mode)
    {
        // The title bar is taken to be one default-font line high, so only its first width*title
        // pixels are compared. A new mutable image starts white and draws in black, so the canvas
        // must paint its bar the same way. The title is centred at x=(width-stringWidth)/2 and the
        // mode label sits at x=0.
        int width = canvas.getWidth();
        int title = Font.getDefaultFont().getHeight();
        Image image = Image.createImage(width, canvas.getHeight());
        Graphics g = image.getGraphics();
        g.drawString("Short Typing", (width - g.getFont().stringWidth("Short Typing")) / 2, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(mode, 0, 0, Graphics.TOP | Graphics.LEFT);
        assertArrayEquals(Arrays.copyOf(pixels(image), width * title), Arrays.copyOf(paint(), width * title));
    }

    @Test
    public void startOpensTheCanvasInAbcWithItsCommands() throws Exception
    {
        assertEquals(0, canvas.getMode());
        assertTitleBar("abc");
        // Displayable offers no public way to list its commands, so the emulator's getCommands is
        // called by reflection. The expected string also fixes their order in that Vector.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(canvas);
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < commands.size(); i++) labels.append(((Command) commands.elementAt(i)).getLabel()).append('|');
        assertEquals("Backspace|Native TextBox|Add Word|Remove Word|Clear|Exit|", labels.toString());
    }

    @Test
    public void keypadTypesThePendingCharacterAndMovesTheCaret()
    {
        // 2 then two DOWNs cycles a, b, c; 3 commits c and starts d.
        press("2");
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        press("3");
        action(Canvas.RIGHT);
        // RIGHT at the end adds a space; the held LEFT goes three back, to the start.
        action(Canvas.RIGHT);
        held(Canvas.LEFT);
        press("4");
        assertEquals("gcd ", canvas.getText());
    }

    @Test
    public void poundCyclesTheModes()
    {
        // # sets Abc; "23" gives "Ad" because committing the capital returns to abc. ## gives ABC
        // for "AD", # gives 123 for "45", and # wraps back to abc for "a".
        press("#");
        assertTitleBar("Abc");
        press("23");
        assertEquals(0, canvas.getMode());
        action(Canvas.RIGHT);
        press("##");
        assertTitleBar("ABC");
        press("23");
        action(Canvas.RIGHT);
        press("#");
        assertTitleBar("123");
        press("45#2");
        assertTitleBar("abc");
        assertEquals("AdAD45a", canvas.getText());
    }

    @Test
    public void starOpensTheSpecialCharacterGrid()
    {
        // The grid greys the background, down to the bottom left corner.
        press("*");
        // Index width*(height-1) is the first pixel of the last row, the bottom left corner;
        // picking a cell with 1 closes the grid and restores the background.
        assertEquals(canvas.GRAY_COLOR, paint()[canvas.getWidth() * (canvas.getHeight() - 1)]);
        press("1");
        assertEquals(canvas.BACK_COLOR, paint()[canvas.getWidth() * (canvas.getHeight() - 1)]);
        press("*");
        action(Canvas.RIGHT);
        press("1*0");
        press("*");
        action(Canvas.FIRE);
        press("2");
        assertEquals(".@\na", canvas.getText());
    }

    @Test
    public void backspaceDropsThePendingCharacterThenDeletes() throws Exception
    {
        // ### sets 123 for the ten digits, then # and 2 leave a pending "a", which the first
        // Backspace drops. The second closes the grid that * opened, with no text lost.
        press("###1234567890#2");
        command(midlet.getBackspaceCommand());
        press("*");
        command(midlet.getBackspaceCommand());
        assertEquals("1234567890", canvas.getText());
        // The pause keeps the next Backspaces from counting as quick repeats of the ones before.
        // Ten digits, less five single deletes and one of three, leaves two.
        Thread.sleep(250);
        // Five single deletes, then the fifth quick repeat deletes three.
        for (int i = 0; i < 6; i++) command(midlet.getBackspaceCommand());
        assertEquals("12", canvas.getText());
    }

    @Test
    public void nativeTextBoxEditsTheText() throws Exception
    {
        press("23");
        command(midlet.getNativeTextBoxCommand());
        TextBox textBox = midlet.getTextBox();
        waitFor(textBox);
        assertEquals("ad", textBox.getString());
        textBox.setString("edited");
        // The TextBox's own command is sent with the TextBox as its Displayable, so the edited
        // string is copied back and the canvas shown again.
        midlet.commandAction(midlet.getExitTextBoxCommand(), textBox);
        waitFor(canvas);
        assertEquals("edited", canvas.getText());
    }

    @Test
    public void clearAsksThenEmptiesTheTextAndMode() throws Exception
    {
        // ## and "23" gives "AD" in ABC (mode 2). Cancel keeps both; OK empties the text and
        // resets the mode to abc.
        press("##23");
        command(midlet.getClearCommand());
        waitFor(midlet.getAlert());
        midlet.commandAction(midlet.getCancelCommand(), midlet.getAlert());
        waitFor(canvas);
        assertEquals("AD", canvas.getText());
        assertEquals(2, canvas.getMode());
        command(midlet.getClearCommand());
        waitFor(midlet.getAlert());
        midlet.commandAction(midlet.getOkCommand(), midlet.getAlert());
        waitFor(canvas);
        assertEquals("", canvas.getText());
        assertEquals(0, canvas.getMode());
    }

    @Test
    public void exitSavesTextCaretAndModeForTheNextStart() throws Exception
    {
        // In 123 mode, LEFT commits the 2 and sets the caret between 4 and 2. launch restarts in
        // the same record stores, so 7 lands at the restored caret.
        press("###42");
        action(Canvas.LEFT);
        command(midlet.getExitCommand());
        launch();
        assertEquals(3, canvas.getMode());
        press("7");
        assertEquals("472", canvas.getText());
    }

    @Test
    public void upAndDownMoveByLinesAndDownOnTheLastAddsOne()
    {
        // DOWN on the last line adds a new one, giving "a\nd". UP returns to the first line, so
        // the "g" goes before the line break.
        type("a");
        action(Canvas.RIGHT);
        action(Canvas.DOWN);
        type("d");
        action(Canvas.RIGHT);
        action(Canvas.UP);
        type("g");
        String text = canvas.getText();
        assertEquals(4, text.length());
        assertTrue(text, text.indexOf('g') < text.indexOf('\n'));
        assertTrue(text, text.endsWith("\nd"));
        // DOWN onto a last line that ends before the caret's column goes to its end.
        action(Canvas.LEFT);
        action(Canvas.DOWN);
        type("a");
        assertEquals("ag\nda", canvas.getText());
    }

    @Test
    public void pendingCharacterWrapsRoundItsKeyBothWays()
    {
        // UP from 'a' wraps to '2', which the next 2 commits. Four DOWNs then come back round to
        // 'a', so key 2 cycles through four characters.
        press("2");
        action(Canvas.UP);
        press("2");
        for (int i = 0; i < 4; i++) action(Canvas.DOWN);
        assertEquals("2a", canvas.getText());
    }

    @Test
    public void abcLastsUntilALetterIsCommitted()
    {
        // Committing "." keeps Abc because it is not a letter; committing "A" returns to abc.
        press("#1");
        action(Canvas.RIGHT);
        assertEquals(1, canvas.getMode());
        press("2");
        action(Canvas.RIGHT);
        assertEquals(0, canvas.getMode());
        press("2");
        assertEquals(".Aa", canvas.getText());
    }

    @Test
    public void gridKeysPickTheirCellsAndPagesTurnBothWays()
    {
        // Six grid picks give six characters; * and # also pick cells. After three RIGHTs, key 1
        // gives '.', the cell it picks with no page turn, so the pages wrap round.
        press("**");
        press("*#");
        press("*9");
        press("*");
        action(Canvas.LEFT);
        press("1*");
        action(Canvas.RIGHT);
        action(Canvas.RIGHT);
        action(Canvas.LEFT);
        press("#*");
        for (int i = 0; i < 3; i++) action(Canvas.RIGHT);
        press("1");
        assertEquals("();[>.", canvas.getText());
    }

    @Test
    public void leftStopsAtTheStartOfTheText()
    {
        // LEFT on empty text does nothing. After "a", the first LEFT commits it and goes to the
        // start, and the second LEFT stays there, so "d" goes first.
        action(Canvas.LEFT);
        press("2");
        action(Canvas.LEFT);
        action(Canvas.LEFT);
        press("3");
        assertEquals("da", canvas.getText());
    }

    @Test
    public void heldUpMovesThreeLines()
    {
        // Builds four lines, "a" and three of "d"; the held UP goes from the last straight to the
        // first.
        type("a");
        for (int i = 0; i < 3; i++)
        {
            action(Canvas.RIGHT);
            action(Canvas.DOWN);
            type("d");
        }
        action(Canvas.RIGHT);
        held(Canvas.UP);
        type("g");
        assertTrue(canvas.getText(), canvas.getText().indexOf('g') < canvas.getText().indexOf('\n'));
    }

    @Test
    public void theViewScrollsToKeepTheCaretInSight()
    {
        // Twenty DOWNs each add a line, putting the caret far below the first screen. The offset
        // skips the title bar and one row, so the black pixels counted come from the pending block
        // painted after the view has scrolled.
        for (int i = 0; i < 20; i++) action(Canvas.DOWN);
        type("a");
        // The pending character is drawn as a black block: it must be below the title bar.
        int title = Font.getDefaultFont().getHeight();
        assertTrue(count(paint(), canvas.getWidth() * (title + 1), 0x000000) > title);
    }

    @Test
    public void aSavedRecordTooShortToReadStartsEmpty() throws Exception
    {
        press("5");
        command(midlet.getExitCommand());
        RecordStore store = RecordStore.openRecordStore(ShortTypingCanvas.TEXT_RECORD_NAME, false);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        // The saved text record is overwritten with three bytes, too few to read; the next launch
        // must fall back to empty text in abc.
        store.setRecord(records.nextRecordId(), new byte[] {0, 0, 0}, 0, 3);
        records.destroy();
        store.closeRecordStore();
        launch();
        assertEquals("", canvas.getText());
        assertEquals(0, canvas.getMode());
    }
}
