package name.zenvovan.samuel.shorttyping;

import java.util.Vector;

public class ShortDictTools {
    
    /**
     * Generates shortened forms ("abbreviations") of given word, based on removing vowels of its prefixes.
     * @param word	word from which to find abbreviations
     * @param useSuffix	if true, appends an ending of up to four characters of the word to each shortened prefix.
     * @return	vector of possible abbreviations
     */
    public static Vector newAbbrs(String word, boolean useSuffix) {
	int pos;
	int i, j;
	Vector v = new Vector();
	String wordCopy = word;
	String withoutVowels;
	int numVowels;
	String s;
	StringBuffer sb = new StringBuffer();
	
	// Each pass handles a shorter prefix of the word, from the full word down to its first
	// character.
	while (wordCopy.length() > 0) {
	    
	    // Step 1, find number of vowel and consonants in the wordCopy
	    withoutVowels = removeVowels(wordCopy);
	    // numVowels is equal to the exponent for which 2 will be raised, i.e. numVowels number of combinations
	    numVowels = wordCopy.length() - withoutVowels.length();
	    
	    // Step 2, find all combinations in the second loop
	    for (i = 0; i < (1 << numVowels); i++) {
		// Build new abbr combination
		sb.setLength(0);
		// pos indexes the vowel bits of i: bit k decides whether the k-th droppable vowel is kept.
		// Unlike removeVowels, this works on the untrimmed, original-case text.
		for (pos = 0, j = 0; j < wordCopy.length(); j++) {
		    char ch = wordCopy.charAt(j);
		    if (isLetter(ch)) {
			// The first letter is always kept, even if it is a vowel
			if (j >= 1 && isVowel(ch)) {
			    if (((i >> pos) & 1) == 1) {
				sb.append(ch);
			    }
			    pos++;
			} else {
			    // This char (ch) is not a vowel, or is the first letter of a word
			    sb.append(ch);
			}
		    } else {
			// skip non-characters (space, '.', "'", etc)
		    }
		}
		
		s = sb.toString();
		
		if (useSuffix) {
		    // Appends each ending of length 1 to 4 taken from the part of the word beyond the
		    // current prefix; for the full word the loop does not run.
		    for (pos = word.length() - 1; pos >= wordCopy.length(); pos--) {
			// at most four trailing characters are appended
			if (word.length() - pos >= 5) {
			    break;
			}
			String temp = new StringBuffer()
				.append(s)
				.append(word.substring(pos, word.length()))
				.toString();
			// Only candidates strictly shorter than the word are kept, so the result may be empty
			// and may contain duplicates.
			if (temp.length() < word.length()) {
			    v.addElement(temp);
			}
		    }
		} else if (s.length() < word.length()) {
		    v.addElement(s);
		}
	    }
	    
	    // Drop the last character
	    wordCopy = wordCopy.substring(0, wordCopy.length() - 1);
	}
	return v;
    }
    
    /**
     * 
     * @param s	String from which to remove vowels
     * @return lowercased and trimmed string without vowels, except the first character, or null if s is null or empty.
     */
    public static String removeVowels(String s) {
	if (s == null || s.length() <= 0) {
	    return null;
	}
	
	StringBuffer sb = new StringBuffer(s.toLowerCase().trim());
	int i;
	for (i = 1; i < sb.length(); i++) {
	    if (isVowel(sb.charAt(i))) {
		// Decrementing i rechecks the character that shifted into the deleted position.
		sb.deleteCharAt(i--);
	    }
	}
	
	return sb.toString();
    }
    
    public static boolean isDigit(char c) {
	if (c < '0'  || c > '9')
	    return false;
	
	return true;
    }
    
    public static boolean isLetter(char c) {
	c = Character.toLowerCase(c);
	if (c < 'a'  || c > 'z')
	    return false;
	
	return true;
    }
    
    public static boolean isVowel(char c) {
	c = Character.toLowerCase(c);
	if (c == 'a' || c == 'e' || c == 'i'
		|| c == 'o' || c == 'u' || c == 'y') {
	    return true;
	} else {
	    return false;
	}
    }
    
    public static boolean isConsonant(char c) {
	if (!isLetter(c) || isVowel(c)) {
	    return false;
	} else {
	    return true;
	}
    }
    
    public static boolean isSpace(char c) {
	// Tab, line feed, form feed, carriage return and space.
	return (c == 9 || c == 10 || c == 12 || c == 13 || c == 32);
    }
    
    public static String[] suffixes = new String[] {
	"ly", "al", "ance", "ancy", "ence", "ency", "ice", "er", "or", "graph", "ian", "ing", "ism", "ist", "ity",
	"ness", "ogy", "oid", "ory", "ship", "sion", "tion", "ate", "ed", "en", "fy", "ise", "ize", "s", "ble",
	"ant", "ent", "est", "ful", "ic", "istic", "ite", "ive", "ose", "ous"
    };
    
    /**
     * Compares given word with all available suffixes.
     * @param word	word from which to determine if ends in suffix
     * @return true if word is longer than a suffix and ends in it, false otherwise
     */
    public static boolean checkSuffix(String word) {
	int i;
	for (i = 0; i < suffixes.length; i++) {
	    // word must be longer than the suffix
	    if (word.length() > suffixes[i].length()
		    && word.endsWith(suffixes[i])) {
		return true;
	    }
	}
	return false;
    }
    
    /**
     * Comparator class. Define a compare function that returns a positive, 0, or negative number
     * based on comparison.
     */
    public interface Comparator {
	public int compare(Object o1, Object o2);
    }
    
    /**
     * Compare abbreviations, i.e. sort them by length, then by the sum of the positions of their vowels.
     * Intended for abbreviations made by {@link ShortDictTools#newAbbrs(String, boolean)}.
     */
    public static class AbbrComparator implements Comparator {
	
	public int compare(Object o1, Object o2) {
	    String s1 = (String)o1, s2 = (String)o2;
	    int l1 = s1.length(), l2 = s2.length();
	    if (l1 > l2) {
		return 1;
	    } else if (l1 == l2) {
		int i, sum1 = 0, sum2 = 0;
		for (i = 0; i < l1; i++) {
		    if (isVowel(s1.charAt(i)))
			sum1 += i;
		    if (isVowel(s2.charAt(i)))
			sum2 += i;
		}
		if (sum1 == sum2) {
		    return 0;
		} else if (sum1 < sum2) {
		    return -1;
		} else {
		    return 1;
		}
	    } else {
		return -1;
	    }
	}
    }
    
    /**
     * Sorting function. Simple quicksort implementation with median-of-three pivot selection.
     * An additional parameter (maxIdx) is available, in case the number of significant elements
     * is smaller than the length of the list.
     */
    public static class QuickSorter {
	
	/**
	 * Call sort, which will call the other method.
	 * @param list	list to sort
	 * @param comparator	comparator to use
	 */
	public static void sort(Object[] list, Comparator comparator) {
	    sort(list, list.length, comparator);
	}
	
	/**
	 * Helper for the other method. Makes calling it simple.
	 * @param list
	 * @param maxIdx
	 * @param comparator
	 */
	public static void sort(Object[] list, int maxIdx, Comparator comparator) {
	    if (maxIdx > 0) {
		quickSort(list, 0, maxIdx - 1, comparator);
	    }
	}
	
	public static void quickSort(Object[] list, int first, int last,
		Comparator comparator) {
	    Object temp;
	    int mid;
	    int lower;
	    int upper;
	    
	    if (first >= last) {
		return;
	    }
	    
	    // Median-of-three: after these swaps list[first] <= list[mid] <= list[last].
	    mid = (first + last)/2;
	    
	    if (comparator.compare(list[first], list[mid]) > 0) {
		temp = list[first];
		list[first] = list[mid];
		list[mid] = temp;
	    }
	    
	    if (comparator.compare(list[mid], list[last]) > 0) {
		temp = list[mid];
		list[mid] = list[last];
		list[last] = temp;
		if (comparator.compare(list[first], list[mid]) > 0) {
		    temp = list[first];
		    list[first] = list[mid];
		    list[mid] = temp;
		}
	    }
	    
	    lower = first + 1;
	    upper = last - 1;
	    // With three or fewer elements the median-of-three swaps have already sorted the range.
	    if (lower >= upper)
		return;
	    
	    Object pivot = list[mid];
	    for (;;) {
		// Skip elements that are greater than pivot value
		while (comparator.compare(list[upper], pivot) > 0) {
		    upper--;
		}
		while (lower < upper && comparator.compare(list[lower], pivot)
			<= 0) {
		    lower++;
		}
		if (lower >= upper)
		    break;
		
		temp = list[lower];
		list[lower] = list[upper];
		list[upper] = temp;
		
		upper--;
	    }
	    
	    // The range is split at lower, with lower included in the left part.
	    quickSort(list, first, lower, comparator);
	    quickSort(list, lower + 1, last, comparator);
	}
    }
}
