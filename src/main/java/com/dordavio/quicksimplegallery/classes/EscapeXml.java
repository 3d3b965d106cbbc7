package com.dordavio.quicksimplegallery.classes;

/**
 * Turns XML text back into plain text: the five predefined entities and numeric character
 * references. Anything else, including an unknown or unterminated entity, is kept as written.
 */
public class EscapeXml {
    public static String unescapeXML(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }

        StringBuilder result = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            String replacement = end > i ? getReplacement(text.substring(i + 1, end)) : null;
            if (replacement == null) {
                result.append(c);
                i++;
            } else {
                result.append(replacement);
                i = end + 1;
            }
        }
        return result.toString();
    }

    // Entity name without "&" and ";", e.g. "amp", "#233" or "#xE9"; null when not known
    static String getReplacement(String entity) {
        switch (entity) {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
        }
        if (entity.length() < 2 || entity.charAt(0) != '#') {
            return null;
        }
        try {
            int codePoint;
            if (entity.charAt(1) == 'x' || entity.charAt(1) == 'X') {
                codePoint = Integer.parseInt(entity.substring(2), 16);
            } else {
                codePoint = Integer.parseInt(entity.substring(1));
            }
            return new String(Character.toChars(codePoint));
        } catch (IllegalArgumentException e) {
            // Not a number, or not a valid code point
            return null;
        }
    }
}
