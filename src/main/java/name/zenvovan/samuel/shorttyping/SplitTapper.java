/*
 * Implements a ten-key text entry engine. A key press makes the first character of that key's row
 * pending, prevTap/nextTap cycle through the row, and commitActiveChar inserts the pending
 * character into the text buffer at the caret. The key rows and three special-character pages load
 * from resource files at construction. While a page is open it takes over key presses, caret
 * moves, backspace and convert. mode sets case: 1 uppercases until a letter is committed or a
 * conversion happens, 2 stays uppercase, 3 types digits directly. convert, setAbbrHint, addWord
 * and removeWord pass the word around the caret to ShortDictManager.
 */
package name.zenvovan.samuel.shorttyping;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SplitTapper {

    public static final int NUM_KEYS = 10;
    private String resourceDir;
    
    private ShortDictManager dictManager;
    
    private char[][] keyMap;
    /**
     * -1 means no special page is open; otherwise it is an index into specialChars, kept in
     * 0..specialChars.length-1 by the caret moves.
     */
    private int specialCharPage = -1;
    private char[][] specialChars;

    public static final int MAX_MODE = 4;
    private int mode = 0;

    /**
     * -1 in both means no pending character; otherwise tapCount indexes the row keyMap[tapKey].
     */
    private int tapKey = -1;
    private int tapCount = -1;

    private StringBuffer text = new StringBuffer();
    /**
     * Insertion index into text, from 0 to text.length(); the pending character is not in text, so
     * it does not count here.
     */
    private int caret = 0;

    private String abbrHint = null;

    public SplitTapper(String resourceDir) {
        this.resourceDir = resourceDir;
        this.dictManager = new ShortDictManager(resourceDir);
        try {
            // The key map loads before the special pages, and reset runs last; any IOException is
            // only printed.
            loadKeyMap();
            loadSpecialChars();
            reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadKeyMap() throws IOException {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(resourceDir + "keymap.txt");

            // Each line is collected byte by byte, dropping '\r', then decoded as UTF-8 so
            // multi-byte characters come back whole; a line must fit in 32 bytes.
            byte[] asciiBuffer = new byte[32];
            int bufPos;
            int nextChar;

            keyMap = new char[NUM_KEYS][];

            // skip the header line
            while(is.read() != '\n');

            // Row i is the line for key i, so a line "abc2" gives keyMap[i] = {a, b, c, 2}.
            for(int i = 0; i < keyMap.length; i++) {
                bufPos = 0;
                nextChar = is.read();
                while(nextChar != '\n' && nextChar != -1) {
                    if(nextChar != '\r')
                        asciiBuffer[bufPos++] = (byte)nextChar;
                    nextChar = is.read();
                }
                String key = new String(asciiBuffer, 0, bufPos, "UTF-8");
                keyMap[i] = new char[key.length()];
                for(int j = 0; j < key.length(); j++) {
                    keyMap[i][j] = key.charAt(j);
                }
            }
        } catch (EOFException e) {
            // nothing to do...
        } finally {
            if(is != null) is.close();
        }
    }

    private void loadSpecialChars() throws IOException {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(resourceDir + "special.txt");

            byte[] asciiBuffer = new byte[32];
            int bufPos;
            int nextChar;

            specialChars = new char[3][];

            // skip the header line
            while(is.read() != '\n');
            
            // each page ends with an empty line
            for(int i = 0; i < specialChars.length; i++) {
                // nextChar and lastChar form a two-character lookahead with '\r' skipped, so a
                // page ends at two '\n' in a row (a blank line) or at end of stream. Single
                // newlines are dropped, so a page's lines join: "ab\ncd\n\n" gives {a, b, c, d}.
                bufPos = 0;
                nextChar = is.read();
                if(nextChar == '\r') nextChar = is.read();
                int lastChar = is.read();
                if(lastChar == '\r') lastChar = is.read();
                while(nextChar != '\n' || lastChar != '\n') {
                    if(nextChar != -1) {
                        if(nextChar != '\n') asciiBuffer[bufPos++] = (byte)nextChar;
                        nextChar = lastChar;
                        lastChar = is.read();
                        if(lastChar == '\r') lastChar = is.read();
                    } else {
                        break;
                    }
                }
                String key = new String(asciiBuffer, 0, bufPos, "UTF-8");
                specialChars[i] = new char[key.length()];
                for(int j = 0; j < key.length(); j++) {
                    char newChar = key.charAt(j);
                    // A space in the file becomes a newline character, so a page can offer a line
                    // break.
                    if(newChar == ' ') newChar = '\n';
                    specialChars[i][j] = newChar;
                }
            }
        } catch (EOFException e) {
            // nothing to do...
        } finally {
            if(is != null) is.close();
        }
    }

    public char[] getSpecialChars() {
        if(specialCharPage < 0) return null;
        else return specialChars[specialCharPage];
    }

    public void showSpecialChars() {
        // The pending character is committed first so it lands before any special character chosen
        // later.
        commitActiveChar();
        specialCharPage = 0;
    }

    public void reset() {
        mode = 0;
        tapKey = -1;
        tapCount = -1;
        text.setLength(0);
        caret = 0;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void nextMode() {
        this.mode = (mode + 1) % MAX_MODE;
    }

    public void processKeyPress(int key) {
        if(specialCharPage < 0) {
            // Keys outside 0..NUM_KEYS-1 are ignored while no page is open.
            if(key >= 0 && key < keyMap.length) {
                commitActiveChar();
                if (mode == 3) {
                    // In mode 3 the digit '0' + key is inserted at once and nothing becomes
                    // pending.
                    text.insert(caret++, (char)('0' + key));
                } else {
                    tapKey = key;
                    tapCount = 0;
                    if (key == 0) {
                        setAbbrHint();
                    }
                }
            }
        } else {
            commitActiveChar();
            // Keys 1..9 pick page elements 0..8, key 11 picks element 9 and key 0 picks element
            // 10; the page then closes.
            int index = key;
            if (key == 0)
                index = 11;
            else if (key == 11)
                index = 10;
            index--;
            text.insert(caret++, specialChars[specialCharPage][index]);
            specialCharPage = -1;
        }
    }

    public void prevTap() {
        if(tapKey < 0) return;
        tapCount--;
        // Wraps backwards: in a four-character row, tapCount 0 becomes -1 + 4 = 3.
        if(tapCount < 0) tapCount += keyMap[tapKey].length;
    }

    public void nextTap() {
        if(tapKey < 0) return;
        tapCount++;
        if(tapCount >= keyMap[tapKey].length) tapCount -= keyMap[tapKey].length;
    }
    
    public int getActiveChar() {
        if(tapKey < 0) return -1;
        char active = keyMap[tapKey][tapCount];
        // Every mode above 0 uppercases the pending character.
        if(mode > 0) active = Character.toUpperCase(active);
        
        return active;
    }

    public boolean commitActiveChar() {
    	abbrHint = null;
        int activeChar = getActiveChar();
        if(activeChar >= 0) {
        	// Mode 1 drops back to 0 only after a letter, so a committed digit or sign keeps the
        	// uppercase for the next letter.
        	if(mode == 1 && ShortDictTools.isLetter((char)activeChar)) mode = 0;
            text.insert(caret++, (char)activeChar);
            tapKey = -1;
            tapCount = -1;

            return true;
        }

        return false;
    }

    public String getText() {
        return text.toString();
    }
    
    public void setText(String setText) {
    	tapKey = -1;
        tapCount = -1;

        text.setLength(0);
        text.append(setText);

        // The caret is kept unless the new text is shorter than it.
        if(caret > text.length()) caret = text.length();
    }

    public char getTextChar(int i) {
        int activeChar = getActiveChar();
        // Index i counts the pending character as sitting at the caret: text "ab", caret 1,
        // pending 'x' reads as "axb", so i = 2 returns text[1] = 'b'.
        if(activeChar >= 0 && i == caret) {
            return (char)activeChar;
        } else if(activeChar >= 0 && i > caret) {
            return text.charAt(i - 1);
        } else {
            return text.charAt(i);
        }
    }
    
    public int getTextLength() {
        if(getActiveChar() < 0) {
            return text.length();
        } else {
            return text.length() + 1;
        }
    }

    public int getCaret() {
        return caret;
    }

    public void setCaret(int caret) {
        // The pending character is committed at the old caret before moving; only values above the
        // text length are clamped.
        commitActiveChar();
        if(caret > text.length())
            this.caret = text.length();
        else
            this.caret = caret;
    }

    public void caretRight() {
        if(specialCharPage < 0) {
            // A successful commit already moved the caret past the new character, so only an idle
            // caret steps right, and at the end of the text that step appends a space.
            if(!commitActiveChar()) {
                if(caret >= text.length()) text.append(' ');
                caret++;
            }
            // A hint is looked up when the caret reaches the end or stops on a character that is
            // not a letter, digit or '-', that is, just after a word.
            if(caret >= text.length()) {
            	setAbbrHint();
            } else {
            	char caretChar = text.charAt(caret);
                if(!ShortDictTools.isLetter(caretChar) && !ShortDictTools.isDigit(caretChar) && caretChar != '-') {
                    setAbbrHint();
                }
            }
        } else {
            specialCharPage++;
            if(specialCharPage >= specialChars.length) specialCharPage -= specialChars.length;
        }
    }

    public void caretLeft() {
        if(specialCharPage < 0) {
            // commitActiveChar always runs first; after a commit the caret is at least 1, so it
            // steps back onto the committed character, and otherwise it steps left unless already
            // at 0.
            if((commitActiveChar() && caret > 1) || caret > 0) {
                caret--;
            }
        } else {
            specialCharPage--;
            if(specialCharPage < 0) specialCharPage += specialChars.length;
        }
    }

    public void backspace() {
        if(specialCharPage >= 0) {
            specialCharPage = -1;
            return;
        }
        abbrHint = null;
        // A pending character is discarded without touching text; only with nothing pending is the
        // character before the caret deleted.
        if(tapKey != -1) {
            tapKey = -1;
            tapCount = -1;
        } else {
			if(caret > 0) {
				text.deleteCharAt(--caret);
			}
        }
    }

    public void insert(char character) {
        // The pending character is neither committed nor cleared, so it is still shown at the
        // advanced caret.
        text.insert(caret, character);
        caret++;
    }

    private int getWordStart(boolean includeDash) {
        int i;
        // Scans left from caret - 1 until a non-word character; with includeDash, '-' and '\''
        // count as word characters. For "re-do x" with caret 5 this returns 0 with includeDash and
        // 3 without.
        for(i = caret - 1; i >= 0; i--) {
			char currentChar = text.charAt(i);
			if(!ShortDictTools.isLetter(currentChar) && !ShortDictTools.isDigit(currentChar)
            			&& (!includeDash || (currentChar != '-' && currentChar != '\''))
               			) break;
        }
        i += 1;
        return i;
    }

    private int getWordEnd(boolean includeDash) {
        int i;
        // Returns the index of the word's last character, or caret - 1 when the character at the
        // caret is not part of a word, so substring(start, end + 1) can be empty.
        for(i = caret; i < text.length(); i++) {
			char currentChar = text.charAt(i);
			if(!ShortDictTools.isLetter(currentChar) && !ShortDictTools.isDigit(currentChar)
            			&& (!includeDash || (currentChar != '-' && currentChar != '\''))
               			) break;
        }
        i -= 1;
        return i;
    }

    public void convert() {
        if(specialCharPage >= 0) {
            specialCharPage = -1;
            return;
        }
        commitActiveChar();
        // The form with dashes and apostrophes is looked up first, and the plain letter-digit word
        // only if that finds nothing.
        int wordStart = getWordStart(true);
        int wordEnd = getWordEnd(true);
        String word = text.toString().substring(wordStart, wordEnd + 1);

        try {
            String abbr = this.dictManager.getWord(word);
            
            if(abbr == null) {

                wordStart = getWordStart(false);
                wordEnd = getWordEnd(false);
                word = text.toString().substring(wordStart, wordEnd + 1);
                abbr = this.dictManager.getWord(word);

            }

            if(abbr != null) {

                boolean inputUpper = (word.length() > 0 && Character.isUpperCase(word.charAt(0)));
                
                // Mode 2, or a one-character result with mode 1 or a capital first letter in the
                // input, gives all capitals; mode 1 or a capital alone capitalizes just the first
                // letter, so "Hw" with result "how" becomes "How".
                if(mode == 2 || (abbr.length() == 1 && (mode == 1 || inputUpper))) {
                    abbr = abbr.toUpperCase();
                } else if(mode == 1 || inputUpper) {
                    abbr = new StringBuffer().append(Character.toUpperCase(abbr.charAt(0))).append(abbr.substring(1)).toString();
                }

                if(mode == 1) mode = 0;

                text.delete(wordStart, wordEnd + 1);
                caret = wordStart;
    
                text.insert(wordStart, abbr);
                caret += abbr.length();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // After every conversion, found or not, the first character of key 0 becomes pending.
        tapKey = 0;
        tapCount = 0;
    }

    public String getAbbrHint() {
        return abbrHint;
    }

    private void setAbbrHint() {
        int wordStart = getWordStart(true);
        int wordEnd = getWordEnd(true);
        String word = text.toString().substring(wordStart, wordEnd + 1);
        try {
        	// Uses the same two-pass lookup as convert, but through getAbbr, storing the result as
        	// the hint.
        	abbrHint = this.dictManager.getAbbr(word);
            
            if(abbrHint == null) {

                wordStart = getWordStart(false);
                wordEnd = getWordEnd(false);
                word = text.toString().substring(wordStart, wordEnd + 1);
                abbrHint = this.dictManager.getAbbr(word);

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void addWord() {
    	commitActiveChar();
        int wordStart = getWordStart(true);
        int wordEnd = getWordEnd(true);
        String word = text.toString().substring(wordStart, wordEnd + 1);

        try {
            // Nothing is added for an empty word, for a word getAbbr already finds, or for the
            // word getWord returns for "".
            if(word == null || word.length() <= 0 || this.dictManager.getAbbr(word) != null || word.equals(this.dictManager.getWord(""))) return;
            
            String abbr = this.dictManager.bestNewAbbr(word);
            
            // The candidate is kept only if it is non-empty and shorter than the word; the caret
            // then jumps to the end of the word.
            if(abbr != null && abbr.length() > 0 && abbr.length() < word.length()) {
                this.dictManager.putNewAbbrWordInRecord(abbr, word);
                abbrHint = abbr;
                caret = wordEnd + 1;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void removeWord() {
        commitActiveChar();
        int wordStart = getWordStart(true);
        int wordEnd = getWordEnd(true);
        String word = text.toString().substring(wordStart, wordEnd + 1);

        try {
            if(word == null) return;
            
            // The word at the caret, in its dash-inclusive form, is removed, the hint is cleared
            // and the caret moves past the word.
            this.dictManager.removeWordFromRecord(word);
            abbrHint = null;
            caret = wordEnd + 1;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
