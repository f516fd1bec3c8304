package name.zenvovan.samuel.shorttyping;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class ShortDictManager {
    
    private String resourceDir;
    private String recordName;
    
    public ShortDictManager(String path) {
        resourceDir = path;
        
        // The record store name is the last path segment of resourceDir plus "custom"; with
        // "/dict/en/" the substring starts after the second-last '/', giving "en/custom".
        recordName = new StringBuffer()
		.append(resourceDir
			.substring(
				// -2 to omit trailing '/'
				resourceDir.lastIndexOf('/', resourceDir.length() - 2) + 1,
				resourceDir.length()
				))
		.append("custom")
		.toString();
    }
    
    /**
     * Retrieve word form of given abbreviation. First searches default dictionary, then custom defined words.
     * @param abbr	abbreviation
     * @return	word
     */
    public String getWord(String abbr) throws IOException, RecordStoreException {
	String ret;
	// Built-in resource files take precedence, so a custom entry whose abbreviation already exists
	// there is never returned.
	if ((ret = getWordAbbrFromResource(abbr, false)) != null)
	    return ret;
	return getWordAbbrFromRecord(abbr, false);
    }
    
    /**
     * Retrieve abbreviation form of given word. First searches default dictionary, then custom defined words.
     * @param word word
     * @return abbreviation
     */
    public String getAbbr(String word) throws IOException, RecordStoreException {
	String ret;
	if ((ret = getWordAbbrFromResource(word, true)) != null)
	    return ret;
	return getWordAbbrFromRecord(word, true);
    }
    
    /**
     * 
     * @param srcWord	source information
     * @param getAbbr	true: searching for abbr from given word; false: searching for word from given abbr.
     * @return	word or abbr depending on getAbbr value (getAbbr==false: word; getAbbr==true: abbr).
     */
    private String getWordAbbrFromResource(String srcWord, boolean getAbbr) throws IOException {
	char firstLetter;
	String fileName;
	
	// An empty or null source is looked up in the file "null.txt" and compared as zero bytes.
	if (srcWord == null || srcWord.length() == 0) {
	    srcWord = "";
	    // An empty source is looked up in the "null" resource file
	    fileName = "null";
	} else if (!ShortDictTools.isLetter(firstLetter = Character.toLowerCase(srcWord.charAt(0)))) {
	    return null;
	} else {
	    fileName =  new StringBuffer()
	    .append(firstLetter)
	    .toString();
	}
	
	InputStream is = null;
	try {
	    is = getClass().getResourceAsStream(
		    new StringBuffer()
		    .append(resourceDir)
		    .append(fileName)
		    .append(".txt")
		    .toString());
	    // If the resource is missing, is stays null and the first read throws, which propagates as
	    // a runtime exception rather than returning null.
	    BufferedStream bs = new BufferedStream(is);
	    
	    byte[] srcWordBuf;
	    // Fields longer than 32 bytes overflow these buffers and throw
	    // ArrayIndexOutOfBoundsException.
	    byte[] wordBuf = new byte[32];
	    byte[] abbrBuf = new byte[32];
	    // The source is lowercased before encoding, so the resource files are expected to hold
	    // lowercase entries.
	    srcWordBuf = srcWord.toLowerCase().getBytes("UTF-8");
	    int wordLen, abbrLen;
	    
	    // Skip the first line
	    bs.read(null, (byte)'\n');
	    
	    while (true) {
		// Each line holds "word,abbr"; a line with no comma makes the word field run into the next
		// line and desynchronizes the pairs.
		wordLen = bs.read(wordBuf, (byte)',');
		abbrLen = bs.read(abbrBuf, (byte)'\n');
		// DOS files will also have a \r, chop it off if necessary
		if (abbrLen > 0 && abbrBuf[abbrLen - 1] == '\r')
		    abbrLen--;
		
		// Checked after both reads so a final line without a trailing newline is still matched:
		// read returns the partial count first and -1 only on the next call.
		if (wordLen < 0 || abbrLen < 0) {
		    // End of file reached
		    return null;
		}
		
		if (getAbbr && equals(abbrBuf, abbrLen, srcWordBuf, srcWordBuf.length)) {
		    return new String(wordBuf, 0, wordLen, "UTF-8");
		} else if (!getAbbr && equals(wordBuf, wordLen, srcWordBuf, srcWordBuf.length)) {
		    return new String(abbrBuf, 0, abbrLen, "UTF-8");
		}
	    }
	} catch (EOFException eoe) {
	} finally {
	    if (is != null) {
		is.close();
	    }
	}
	
	return null;
    }
    
    /**
     * 
     * @param query	source information
     * @param getAbbr	true: searching for abbr from given word; false: searching for word from given abbr.
     * @return	word or abbr depending on getAbbr value (getAbbr==false: word; getAbbr==true: abbr).
     */
    private String getWordAbbrFromRecord(String query, boolean getAbbr) throws RecordStoreException {
	RecordStore rs = null;
	RecordEnumeration re = null;
        
        try {
            // Opening with false means lookups never create the store; a missing store ends in the
            // catch below and yields null.
            rs = RecordStore.openRecordStore(recordName, false);
            re = rs.enumerateRecords(null, null, false);
            byte[] querybb;
            int wordLen;
            
            // The query is lowercased but stored records keep the case they were written with, so
            // mixed-case custom entries never match here.
            querybb = query.toLowerCase().getBytes("UTF-8");
            int pos;
            while (re.hasNextElement()) {
                byte[] rec = re.nextRecord();
                // pos stays -1 for a record with no comma; with getAbbr false equals then gets
                // length -1 and never matches, with getAbbr true the whole record is compared as
                // the abbreviation.
                for (pos = -1, wordLen = 0; wordLen < rec.length; wordLen++) {
                    if (rec[wordLen] == ',') {
                        pos = wordLen;
                        break;
                    }
                }
                
                if (getAbbr && equals(rec, pos + 1, rec.length - pos - 1, querybb, 0, querybb.length)) {
                    return new String(rec, 0, pos, "UTF-8");
                } else if (!getAbbr && equals(rec, 0, pos, querybb, 0, querybb.length)) {
                    return new String(rec, pos + 1, rec.length - pos - 1, "UTF-8");
                }
            }
            
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (UnsupportedEncodingException uee) {
        } finally {
	    // The enumeration must be released before the store is closed.
	    if (re != null) {
		re.destroy();
	    }
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
        
        return null;
    }
    
    /**
     * Records are stored as "abbr,word" in UTF-8; no duplicate check is made, and a comma inside
     * abbr would split the record in the wrong place.
     */
    public void putNewAbbrWordInRecord(String abbr, String word) throws RecordStoreException {
	RecordStore rs = null;
        
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            
            StringBuffer sb = new StringBuffer();
            byte[] buf = sb.append(abbr).append(',').append(word)
            		.toString().getBytes("UTF-8");
            
            rs.addRecord(buf, 0, buf.length);
        } catch (UnsupportedEncodingException uee) {
        } finally {
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
    }
    
    /**
     * Removes the first entry of the custom dictionary whose word matches the given word.
     * @param word	word to remove from custom dictionary
     * @throws RecordStoreException	if deleting fails
     */
    public void removeWordFromRecord(String word) throws RecordStoreException {
	RecordStore rs = null;
	RecordEnumeration re = null;
	
	try {
	    rs = RecordStore.openRecordStore(recordName, false);
	    re = rs.enumerateRecords(null, null, false);
	    
	    // Unlike the lookups, the word is not lowercased, so the match is case-sensitive.
	    byte[] wordbb = word.getBytes("UTF-8");
	    int recordId;
	    int pos;
	    int i;
	    
	    while (re.hasNextElement()) {
		recordId = re.nextRecordId();
		byte[] rec = rs.getRecord(recordId);
		
		for (pos = -1, i = 0; i < rec.length; i++) {
		    if (rec[i] == ',') {
			pos = i;
			break;
		    }
		}
		// Only records containing a comma are considered, and only the first match is deleted.
		if (pos > -1 && equals(rec, pos + 1, rec.length - pos - 1, wordbb, 0, wordbb.length)) {
		    rs.deleteRecord(recordId);
		    return;
		}
	    }
	} catch (RecordStoreNotFoundException rsnfe) {
	} catch (UnsupportedEncodingException uee) {
	} finally {
	    if (re != null) {
		re.destroy();
	    }
	    if (rs != null) {
		rs.closeRecordStore();
	    }
	}
    }
    
    /**
     * 
     * @param b1
     * @param len1
     * @param b2
     * @param len2
     * @return	true if len1==len2 and bytes in b1[0,len1] are equal to those in b2[0,len2].
     */
    private static boolean equals(byte[] b1, int len1, byte[] b2, int len2) {
	return equals(b1, 0, len1, b2, 0, len2);
    }
    
    /**
     * 
     * @param b1
     * @param offset1
     * @param len1
     * @param b2
     * @param offset2
     * @param len2
     * @return	true: len1==len2 (where b1[offset1...offset1+len1] is substring to compare)
     *               and bytes in b1[offset1, offset1+len1] are equal to those in
     *               b2[offset2, offset2+len2]; false otherwise
     */
    private static boolean equals(byte[] b1, int offset1, int len1, byte[] b2, int offset2, int len2) {
	// Lengths are compared first so the loop below never indexes past either range.
	if (len1 != len2) {
	    return false;
	}
	
	for (int i = 0; i < len1; i++) {
	    if (b1[offset1 + i] != b2[offset2 + i]) {
		return false;
	    }
	}
	
	return true;
    }
    
    /**
     * Find the best new abbreviation, i.e., one that is shorter than word passed as parameter. It will return the shortest
     * between what is possible with vowels and what is possible with suffixes. If it's the same length, the one with
     * suffixes will be chosen when the word ends in a known suffix.
     * @param word	new word to store in dictionary
     * @return	shortest abbreviation, or null if none can be found.
     */
    public String bestNewAbbr(String word) throws IOException, RecordStoreException {
	Vector abbrsVector;
	String[] abbrsArray = null;
	// The plain and suffix candidates are sorted separately, so the first free entry of each list
	// is its shortest, vowel-earliest choice.
	abbrsVector = ShortDictTools.newAbbrs(word, false);
	Vector suffixAbbrsVector = ShortDictTools.newAbbrs(word, true);
	boolean hasSuffix = ShortDictTools.checkSuffix(word);
	
	ShortDictTools.Comparator cmp = new ShortDictTools.AbbrComparator();
	
	int i;
	String abbr = null;
	abbrsArray = new String[abbrsVector.size()];
	abbrsVector.copyInto(abbrsArray);
	ShortDictTools.QuickSorter.sort(abbrsArray, cmp);
	String[] suffixAbbrsArray = new String[suffixAbbrsVector.size()];
	suffixAbbrsVector.copyInto(suffixAbbrsArray);
	ShortDictTools.QuickSorter.sort(
		suffixAbbrsArray,
		new ShortDictTools.AbbrComparator());
	String suffAbbr = null;
	
	for (abbr = null, i = 0; i < abbrsArray.length; i++) {
	    // If abbreviation is not found in dictionary: it can be used
	    if (getWord(abbrsArray[i]) == null) {
		abbr = abbrsArray[i];
		break;
	    }
	}
	for (i = 0; i < suffixAbbrsArray.length; i++) {
	    // If abbreviation is not found in dictionary: it can be used
	    if (getWord(suffixAbbrsArray[i]) == null) {
		suffAbbr = suffixAbbrsArray[i];
		break;
	    }
	}
	// Ties on length go to the suffix form only when the word ends in a known suffix.
	if (abbr == null) {
	    return suffAbbr;
	} else if (suffAbbr == null) {
	    return abbr;
	} else if (abbr.length() < suffAbbr.length()) {
	    return abbr;
	} else if (suffAbbr.length() < abbr.length()) {
	    return suffAbbr;
	} else if (hasSuffix) {
	    return suffAbbr;
	} else {
	    return abbr;
	}
    }
    
    private static class BufferedStream extends InputStream {
	
	private InputStream is;
	private int pos;
	private int size;
	private byte[] buf;
	
	public BufferedStream(InputStream is) {
	    pos = -1;
	    size = 0;
	    buf = new byte[128];
	    this.is = is;
	}
	
	public int read() throws IOException {
	    // The loop retries when the underlying read returns 0 bytes; once it returns -1, size
	    // stays -1 and every later call returns -1.
	    while (size == 0) {
		pos = 0;
		size = is.read(buf);
	    }
	    if (size == -1) {
		return -1;
	    }
	    
	    size--;
	    // Bytes are returned signed, so a byte 0xFF reads as -1 and is indistinguishable from end
	    // of stream; other non-ASCII bytes come back negative but are stored back unchanged.
	    return buf[pos++];
	}
	
	/**
	 * Reads bytes until the separator or the end of the stream is reached, storing them in
	 * <var>buf</var> unless it is null.
	 * @param separator	Byte to stop reading, which is not included in returned <var>buf</var>
	 * @return	Number of bytes read, not counting <var>separator</var>. Returns -1 if EOF is reached and no
	 * byte was read (otherwise returns count and sets next call to -1).
	 * @throws IOException
	 */
	public int read(byte[] buf, int separator) throws IOException {
	    int i;
	    int nb = 0;
	    // The separator byte is consumed and not stored.
	    while ((i = read()) != -1 && i != separator) {
		if (buf != null)
		    buf[nb++] = (byte)i;
	    }
	    if (nb == 0 && i == -1)
		return -1;
	    return nb;
	}
    }
}
