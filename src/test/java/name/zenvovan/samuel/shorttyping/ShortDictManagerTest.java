/*
 * Runs the real MIDlet through PhoneTestCase to check the dictionary from the user's side: FIRE
 * expands an abbreviation, a blue hint is painted after a committed word, and Add Word and Remove
 * Word change the custom entries. Some tests also call a second ShortDictManager directly to seed
 * or query the custom entries. Those entries live in the "english/custom" record store, which the
 * MIDlet's conversions also read. PhoneTestCase deletes every record store after each test, so
 * each test starts with no custom entries.
 */
package name.zenvovan.samuel.shorttyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The dictionary jobs: convert, hint, Add Word, Remove Word, and the rules they rest on. */
public class ShortDictManagerTest extends PhoneTestCase
{
    /**
     * The tests take the abbreviation hint to be painted in pure blue; count compares against
     * pixels already masked to 0xRRGGBB, so no alpha byte is given.
     */
    private static final int HINT = 0x0000FF;

    /**
     * Shares the canvas's resource directory, and its custom entries are kept in a record store,
     * so what it writes is also seen by the running MIDlet's conversions.
     */
    private final ShortDictManager dictionary = new ShortDictManager(ShortTypingCanvas.RESOURCE_DIR);

    /** The custom dictionary's records, each ended by '|'. */
    private static String customRecords() throws Exception
    {
        // Creating the store if absent lets this read succeed when no word was ever added,
        // returning "".
        RecordStore store = RecordStore.openRecordStore("english/custom", true);
        // Every assertion here expects at most one record, so the unspecified order of a null
        // comparator does not matter.
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        StringBuffer all = new StringBuffer();
        while (records.hasNextElement()) all.append(new String(records.nextRecord(), "UTF-8")).append('|');
        // The store must be closed before stopPhone deletes it, since MIDP refuses to delete an
        // open record store.
        records.destroy();
        store.closeRecordStore();
        return all.toString();
    }

    @Test
    public void fireConvertsTheAbbreviationAndAnEmptyWordGivesThe()
    {
        // "th" and FIRE gives "that ", then FIRE with no word typed gives "the ".
        type("th");
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        assertEquals("that the ", canvas.getText());
    }

    @Test
    public void keyZeroOrRightAtTheEndShowsTheWordsAbbreviation()
    {
        // While the last letter is still pending, no hint is painted; RIGHT commits it and the
        // hint appears.
        type("that");
        assertEquals(0, count(paint(), 0, HINT));
        action(Canvas.RIGHT);
        assertTrue(count(paint(), 0, HINT) > 0);
        press("0");
        assertTrue(count(paint(), 0, HINT) > 0);
    }

    @Test
    public void addWordStoresTheBestFreeAbbreviation() throws Exception
    {
        // Add Word stores one record, "abbreviation,word"; then key 0 starts a space, and "ga"
        // with FIRE now expands to the new word.
        type("gadget");
        command(midlet.getAddWordCommand());
        assertEquals("ga,gadget|", customRecords());
        assertTrue(count(paint(), 0, HINT) > 0);
        press("0");
        type("ga");
        action(Canvas.FIRE);
        assertEquals("gadget gadget ", canvas.getText());
    }

    @Test
    public void removeWordDeletesTheCustomEntry() throws Exception
    {
        // After removal "ga" has no entry, so FIRE leaves it as typed and only adds the space.
        type("gadget");
        command(midlet.getAddWordCommand());
        command(midlet.getRemoveWordCommand());
        assertEquals("", customRecords());
        press("0");
        type("ga");
        action(Canvas.FIRE);
        assertEquals("gadget ga ", canvas.getText());
    }

    @Test
    public void convertCapitalisesByModeOrByACapitalFirstLetter()
    {
        // # sets Abc, so "th" expands to "That", and committing the capital returns the mode to
        // abc. The second "th" is typed in lowercase; # before FIRE then capitalises it by mode.
        // ## gives ABC and "THAT". ### steps from ABC through 123 and abc to Abc.
        press("#");
        type("th");
        action(Canvas.FIRE);
        type("th");
        action(Canvas.RIGHT);
        press("#");
        action(Canvas.FIRE);
        assertEquals(0, canvas.getMode());
        press("##");
        type("th");
        action(Canvas.FIRE);
        press("###");
        type("t");
        action(Canvas.FIRE);
        // A one-letter abbreviation typed in capital still only capitalises its word.
        assertEquals("That That THAT To ", canvas.getText());
    }

    @Test
    public void convertRetriesWithoutDashesAndApostrophes()
    {
        // The whole "x-th" has no entry, yet the "x-" is kept and the "th" after it is expanded.
        type("x-th");
        action(Canvas.FIRE);
        assertEquals("x-that ", canvas.getText());
    }

    @Test
    public void customEntriesAreSearchedAfterTheBuiltInFiles() throws Exception
    {
        // "th" is found in the built-in files before the custom "thumb"; "xq" is only in the
        // custom store.
        dictionary.putNewAbbrWordInRecord("th", "thumb");
        dictionary.putNewAbbrWordInRecord("xq", "xenon");
        type("th");
        action(Canvas.FIRE);
        type("xq");
        action(Canvas.FIRE);
        assertEquals("that xenon ", canvas.getText());
    }

    @Test
    public void bestNewAbbrPrefersTheSuffixFormOnATieOnlyAfterASuffixAndSkipsTakenOnes() throws Exception
    {
        assertEquals("jg", dictionary.bestNewAbbr("jumping"));
        assertEquals("gz", dictionary.bestNewAbbr("gizmo"));
        // "g" and "gd" are taken in the built-in files, then "ga" in the custom one.
        assertEquals("ga", dictionary.bestNewAbbr("gadget"));
        // Once "ga" is also taken in the custom store, the next candidate is "gdg".
        dictionary.putNewAbbrWordInRecord("ga", "gap");
        assertEquals("gdg", dictionary.bestNewAbbr("gadget"));
    }

    @Test
    public void addWordSkipsAnEmptyWordAKnownWordAndTheNullWord() throws Exception
    {
        // First on empty text, then on "that the", then with the caret moved back four places by
        // LEFT; none of the three may store anything.
        command(midlet.getAddWordCommand());
        type("that the");
        command(midlet.getAddWordCommand());
        action(Canvas.LEFT);
        action(Canvas.LEFT);
        action(Canvas.LEFT);
        action(Canvas.LEFT);
        command(midlet.getAddWordCommand());
        assertEquals("", customRecords());
    }

    @Test
    public void removeWordMatchesCase() throws Exception
    {
        dictionary.putNewAbbrWordInRecord("ga", "gadget");
        // # makes the typed word "Gadget", which does not match the stored lowercase entry. After
        // the capital is committed the mode is back to abc, so the second "gadget" matches.
        press("#");
        type("gadget");
        command(midlet.getRemoveWordCommand());
        assertEquals("ga,gadget|", customRecords());
        press("0");
        type("gadget");
        command(midlet.getRemoveWordCommand());
        assertEquals("", customRecords());
    }
}
