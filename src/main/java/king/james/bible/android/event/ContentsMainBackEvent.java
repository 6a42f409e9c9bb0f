/*
 * Carries no data: its type alone is the message.
 */
package king.james.bible.android.event;

public class ContentsMainBackEvent {
}
