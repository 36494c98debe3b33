package garrara.auctionsieve;

public class StringUtils {

	public static void replaceSubstringWithSpaces(StringBuffer buf, String substring) {
		StringBuffer sb = new StringBuffer();
		// The replacement has the same length as the substring, so the text length and the
		// positions of everything else stay the same.
		for (int i = 0; i < substring.length(); i++) {
			sb.append(' ');
		}
		replaceSubstring(buf, substring, sb.toString());
	}

	public static void replaceSubstring(StringBuffer buf, String oldString, String newString) {
		String original = buf.toString();
		int oldStringLength = oldString.length();
		
		// The search runs on the unchanged copy and goes from the end backwards, so replacing in
		// buf never shifts the positions of occurrences still to be found.
		int pos = original.lastIndexOf(oldString);
		// Walk through string beginning from the end
		while (pos != -1) {
			// Replace oldString with newString
			buf.replace(pos, pos + oldStringLength, newString);
			// Move to the next occurrence
			pos = original.lastIndexOf(oldString, pos - 1);	
		}
	}
	
	public static String replaceSubstring(String x, String oldString, String newString) {
		StringBuffer sb = new StringBuffer(x);
		replaceSubstring(sb, oldString, newString);
		return sb.toString();
	}

	public static void replaceHtmlTagsWithSpaces(StringBuffer original) {
		StringBuffer output = new StringBuffer();

		boolean removeNextChar = false;
		for (int i = 0; i < original.length(); i++) {
			char ch = original.charAt(i);

			// Remove any HTML tags - everything between < and >
			if (ch == '<') removeNextChar = true;
			if (!removeNextChar) output.append(ch);
			// Every '>' adds a space, even one outside a tag: "a<b>c" becomes "a c". Text after an
			// unclosed '<' is dropped.
			if (ch == '>') {
				output.append(' ');
				removeNextChar = false;
			}
		}
		original.setLength(0);
		original.append(output.toString());
	}
	
	/**
	 * Only ' ' is collapsed, not tabs: "a   b" becomes "a b".
	 */
	public static void removeDoubleSpaces(StringBuffer original) {
		StringBuffer temp = new StringBuffer();
		
		boolean previousCharacterWasASpace = false;
		
		for (int i = 0; i < original.length(); i++) {
			char ch = original.charAt(i);
			if (ch == ' ') {
				if (!previousCharacterWasASpace) {
					temp.append(ch);	
				}
				previousCharacterWasASpace = true;
			} else {
				previousCharacterWasASpace = false;
				temp.append(ch);
			}	
		}
		
		original.setLength(0);
		original.append(temp.toString());
	}
	
	public static String removeCharacter(String x, char ch) {
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < x.length(); i++) {
			char c = x.charAt(i);
			if (c == ch) continue; // skip it
			temp.append(c);
		}
		return temp.toString();
	}
	
	public static String ensureNotNull(String x) {
		return x==null ? "" : x;
	}

	public static String getLeadingDigits(String priceString) {
		int i = 0;
		// "12.50" gives "12"; a string that does not start with a digit gives "".
		while (i < priceString.length() && Character.isDigit(priceString.charAt(i))) {
			i++;
		}
		return priceString.substring(0, i);
	}
	
	/**
	 * "$1,234.50" gives "123450".
	 */
	public static String getDigits(String priceString) {
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < priceString.length(); i++) {
			char c = priceString.charAt(i);
			if (Character.isDigit(c)) {
				temp.append(c);
			}
		}
		return temp.toString();
	}
	
	/**
	 * If there are two or more spaces or tabs then make them into a single space
	 */
	public static String ensureNoDoubleSpacesOrTabs(String x) {
		x = ensureNotNull(x);

		// Return unless two spaces or a tab  
		if (x.indexOf("  ") == -1 && x.indexOf("\t") == -1) {
			return x;
		}
		
		StringBuffer output = new StringBuffer();
		boolean previousWasSpaceOrTab = false;
		for (int i = 0; i < x.length(); i++) {
			char ch = x.charAt(i);
			if (ch == ' ' || ch == '\t') {
				if (!previousWasSpaceOrTab) {
					previousWasSpaceOrTab = true;
					output.append(' ');
				}
			} else {
				previousWasSpaceOrTab = false;
				output.append(ch);
			}
		}
		return output.toString();
	}

	public static boolean containsSubString(String title, String subString) {
		return title.indexOf(subString) != -1;
	}

	public static String removeTags(String x) {
		StringBuffer buf = new StringBuffer();
		boolean isTag = false;
		for(int i = 0; i < x.length(); i++) {
			char ch = x.charAt(i);
			// The angle brackets themselves are always dropped, even when unmatched.
			if (ch=='<') {
				isTag = true;
			} else if (ch=='>') {
				isTag = false;
			} else {
				if (isTag) continue;
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	public static String removeHTML(String x) {
		x = removeTags(ensureNotNull(x));

		StringBuffer xbuf = new StringBuffer(x);
		replaceSubstring(xbuf, "&amp;", "&");
		replaceSubstring(xbuf, "&quot;", "\"");
		replaceSubstring(xbuf, "&lt;", "<");
		x = xbuf.toString();

		// For example "a&#65;b" becomes "aAb".
		if (x.indexOf("&#") == -1) return x;

		StringBuffer output = new StringBuffer();
		int currentPosition = 0;
		int htmlSymbolPosn = x.indexOf("&#");
		
		// Loop for each occurrence of &#
		do {
			try {
				// Find end of numeric entity (a decimal number)
				int endSymbolPosn = x.indexOf(';', htmlSymbolPosn);

				// Extract numeric string
				String number = x.substring(htmlSymbolPosn + "&#".length(), endSymbolPosn);

				// Convert string to integer
				int code = Integer.parseInt(number);

				// Copy up to next occurrence of &#
				output.append(x.substring(currentPosition, htmlSymbolPosn));
			
				// Insert character equivalent of value in code
				output.append((char) code);

				// Increment past the ;
				currentPosition = endSymbolPosn + 1;
			} catch (Exception e) {
				// Not a decimal entity ending in ';': it is kept as it stands.
			}

			// Find the next occurrence of &#
			htmlSymbolPosn = x.indexOf("&#", htmlSymbolPosn + 1);
		} while(htmlSymbolPosn != -1);
		output.append(x.substring(currentPosition));			
		return output.toString();
	}
	
}
