package name.zenvovan.samuel.shorttyping;

import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless launcher, with memory record stores, and
 * drives it as the phone user does: keys on the canvas, commands through the MIDlet.
 */
public abstract class PhoneTestCase
{
    /** The characters of keys 0 to 9, in the order that DOWN cycles through them. */
    private static final String[] KEYS = {" ", ".,?!'-", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

    protected ShortTypingMIDlet midlet;
    protected ShortTypingCanvas canvas;

    @Before
    public void startPhone() throws Exception
    {
        // Taken before start, so shown() waits for a newly started MIDlet and not one left from an
        // earlier test.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--appclassloader", "system", "name.zenvovan.samuel.shorttyping.ShortTypingMIDlet"});
        shown(before);
    }

    /** Exits, and leaves no record store behind for the next test's start. */
    @After
    public void stopPhone() throws Exception
    {
        // Exit comes first because it saves the text record; deleting afterwards removes that
        // record as well.
        command(midlet.getExitCommand());
        String[] stores = RecordStore.listRecordStores();
        // MIDP returns null, not an empty array, when no record store exists. A store that is
        // still open cannot be deleted.
        for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
    }

    /** Starts the MIDlet again, as the phone's launcher does, in the same emulator and record stores. */
    protected void launch() throws Exception
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Passing the exited instance makes shown() wait until the launcher has made a different
        // one current.
        shown(midlet);
    }

    /** Waits for a new MIDlet to be started and to show its canvas. */
    private void shown(Object before) throws Exception
    {
        // Polls at most 300 times 10 ms, about 3 seconds. It does not fail on timeout itself; the
        // cast or waitFor's assertion does.
        for (int i = 0; i < 300 && !(MIDletBridge.getCurrentMIDlet() instanceof ShortTypingMIDlet && MIDletBridge.getCurrentMIDlet() != before); i++) Thread.sleep(10);
        midlet = (ShortTypingMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.getShortTypingCanvas();
        waitFor(canvas);
    }

    protected void waitFor(Displayable displayable) throws Exception
    {
        for (int i = 0; i < 300 && midlet.getDisplay().getCurrent() != displayable; i++) Thread.sleep(10);
        assertSame(displayable, midlet.getDisplay().getCurrent());
    }

    /** Presses the keys given by their characters: '0'-'9', '*' and '#' are the keys' own codes. */
    protected void press(String keys)
    {
        // The character is passed as the key code, since KEY_NUM0 to KEY_NUM9, KEY_STAR and
        // KEY_POUND equal '0'-'9', '*' and '#'.
        for (int i = 0; i < keys.length(); i++) key(keys.charAt(i));
    }

    /** Types lowercase text on the keypad: each character's key, then DOWN to that character. */
    protected void type(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            int k = 0;
            while (KEYS[k].indexOf(text.charAt(i)) < 0) k++;
            // KEY_NUM0 to KEY_NUM9 are consecutive codes, so adding k presses key k.
            key(Canvas.KEY_NUM0 + k);
            // For example, 'c' is at index 2 of "abc": key 2, then DOWN twice.
            for (int taps = KEYS[k].indexOf(text.charAt(i)); taps > 0; taps--) action(Canvas.DOWN);
        }
    }

    protected void key(int keyCode)
    {
        canvas.keyPressed(keyCode);
        // Painting is finished before the next key or assertion looks at the canvas.
        canvas.serviceRepaints();
    }

    protected void action(int gameAction)
    {
        key(canvas.getKeyCode(gameAction));
    }

    /** A key held down: the phone sends it repeated. */
    protected void held(int gameAction)
    {
        canvas.keyRepeated(canvas.getKeyCode(gameAction));
        canvas.serviceRepaints();
    }

    protected void command(Command command)
    {
        midlet.commandAction(command, canvas);
    }

    /** Paints the canvas into an image and returns its pixels as 0xRRGGBB. */
    protected int[] paint()
    {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return pixels(image);
    }

    protected static int[] pixels(Image image)
    {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // getRGB gives ARGB; dropping alpha lets pixels compare with plain 0xRRGGBB constants.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    /** Counts the pixels of one colour from the given pixel offset on. */
    protected static int count(int[] rgb, int from, int color)
    {
        int n = 0;
        // from is a pixel offset, so width * rows skips that many top rows.
        for (int i = from; i < rgb.length; i++) if (rgb[i] == color) n++;
        return n;
    }
}
