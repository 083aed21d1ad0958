package com.brilabex.common.utils;

/**
 * Matches text against a pattern in which '*' and '%' are interchangeable and each stands for zero
 * or more characters; there is no single-character wildcard. The constructor settles on one mode:
 * allMatches, exact comparison via pattern, or character matching via wPattern.
 */
public class WildcardPattern {
    
    private static final String ASTERISK = "*";
    private static final String PERCENTAGE = "%";
    private static final char CHAR_ASTERISK = '*';
    private static final char CHAR_PERCENTAGE = '%';

    private String pattern;
    private boolean allMatches;
    private boolean ignoreCase; // boolean to keep information about if case should be insensitive
    private char[] wPattern;

    /**
     * Wildcard Pattern constructor. Pass pattern containing zero or more asterisks '*' or percent '%' characters.
     * Wildcard character substitutes for zero or more characters.
     * <P>
     * Examples:
     * <ul>
     * <li>"Abc*" wildcard pattern matches "Abc" and "Abcdefg"</li>
     * <li>"*xyz*" wildcard pattern matches "xyz", "xxyzz"</li>
     * <li>"a*b*d" wildcard pattern matches "abd" "acbcbd"</li>
     * </ul>
     * <P>
     * Pass pattern containing zero wildcard characters to match a plain sequence of characters.
     * <P>
     * Reduce number of matching calls by creating WildcardPattern instance, vs. calling {@link #matches(String,boolean,String)} several times.
     * @param pattern
     * @param caseSensitive
     */
    public WildcardPattern(String pattern, boolean caseSensitive) {
        
        // A blank pattern matches everything. Because matches checks allMatches before null, it
        // accepts null text too.
        if (StringUtilities.isBlank(pattern)) {
            allMatches = true;
            return;
        }
        
        // Only the pattern is trimmed, so " abc " matches "abc" but not " abc ".
        pattern = pattern.trim();
        
        // Only a lone "*" or "%" takes this shortcut; "**" is matched character by character, with
        // the same result for non-null text.
        if(isWildcard(pattern)) {
            // wildcard patterns match all
            allMatches = true;
            return;
        }
        
        // Set only after the match-all returns, since those cases never compare characters.
        ignoreCase = !caseSensitive;
        
        // if pattern does not contain wildcard char sequence then we can
        // just match using String.equals(...)
        if (!pattern.contains(ASTERISK) && !pattern.contains(PERCENTAGE)) {
            // When allMatches is false, exactly one of pattern and wPattern is set, and matches
            // relies on this.
            this.pattern = pattern;
            return;
        }
        
        wPattern = pattern.toCharArray();
    }

    /**
     * Returns true if text matches the wildcard pattern, false otherwise
     * @param text
     * @return
     */
    public boolean matches(String text) {
        // This order matters: a match-all pattern returns true even for null text.
        if (allMatches) { return true; }
        if (text == null) { return false; }
        
        if (pattern != null) {
            return ignoreCase ? pattern.equalsIgnoreCase(text) : pattern.equals(text);
        }
        
        return wildcardMatches(wPattern, text.toCharArray(), ignoreCase);
    }

    /**
     * @param pattern pattern containing zero or more asterisk '*' or percent '%' wildcard characters
     * @param caseSensitive perform case sensitive match if true, insensitive if false 
     * @param text string sequence to match against pattern
     * @return true if pattern matches text string, false otherwise
     */
    public static boolean matches(String pattern,boolean caseSensitive,String text) {
        WildcardPattern matcher = new WildcardPattern(pattern, caseSensitive);
        return matcher.matches(text);
    }

    /**
     * Returns true if text matches the wildcard pattern, false otherwise
     * @param pattern
     * @param text
     * @param ignoreCase
     * @return
     */
    private static boolean wildcardMatches(char[] pattern, char[] text, boolean ignoreCase) {
        // Single pass that backtracks to the most recent wildcard run. wcIndex is the last
        // wildcard of that run, and tempTIndex is the text position where its span currently ends.
        int pIndex = 0, tIndex = 0;
        int wcIndex = -1;
        int tempTIndex = -1;
        // boolean to set, if a failure has happened (index for "wildcard" is already set)
        boolean noFailure = true;

        while (tIndex < text.length) {
            if (pIndex < pattern.length && !isWildcardChar(pattern[pIndex]) && isEqual(pattern[pIndex], text[tIndex], ignoreCase)) {
                tIndex++;
                pIndex++;
            }
            else if (pIndex < pattern.length && isWildcardChar(pattern[pIndex])) {
                while (pIndex < pattern.length && isWildcardChar(pattern[pIndex])) { // move pIndex to next non-"wildcard" character
                    pIndex++;
                }
                // allow for all char at end
                if(noFailure &&  pIndex >= pattern.length) {
                    return true;
                }
                wcIndex = pIndex - 1; // set wcIndex for potential backtracking
                tempTIndex = tIndex;  // set tmpTIndex to process elements ahead
            }
            else if (wcIndex == -1) { // no "wildcard" char
                return false;
            }
            else { // backtrack
                noFailure = false; // set to false when there's a failure
                pIndex = wcIndex + 1;
                tIndex = tempTIndex + 1;
                tempTIndex++;
            }
        }

        // Leftover wildcards match an empty remainder, so "abc**" matches "abc".
        while (pIndex < pattern.length && isWildcardChar(pattern[pIndex])) {
            pIndex++;
        }

        return pIndex == pattern.length;

    }

    private static boolean isEqual(char pc, char tc, boolean ignoreCase) {
        // Case folding compares the lower-case forms one char at a time.
        return pc == tc || (ignoreCase && Character.toLowerCase(pc) == Character.toLowerCase(tc));
    }
    
    private static boolean isWildcardChar(char pc) {
        return (pc == CHAR_ASTERISK) || (pc == CHAR_PERCENTAGE);
    }
    
    private static boolean isWildcard(String pattern) {
        return ASTERISK.equals(pattern) || PERCENTAGE.equals(pattern);
    }
}
