/*
 * Trims a suffix of a string: format(6, "Title: body ") cuts at index 6 and returns "body".
 */
package app.util

object TextFormatter {
    /**
     * The text from index start on, without leading or trailing blank space, ready to follow a
     * title line.
     */
    fun format(start: Int, text: String): String = text.substring(start).trim()
}
