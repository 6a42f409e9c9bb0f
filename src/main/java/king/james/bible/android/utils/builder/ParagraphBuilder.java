package king.james.bible.android.utils.builder;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;

public class ParagraphBuilder {

    /**
     * Splits the comment's HTML text at each "<br>" into paragraphs, skipping blank pieces; a
     * paragraph's position is its index, as book_span.position stores it. Each gets new lists of
     * its spans: all of them, and its bookmarks and notes (the same objects) apart.
     */
    public static List<Paragraph> createModels(Comment comment, long rootChapterId) {
        List<Paragraph> result = new ArrayList<>();
        // Matches "<br>", "<BR/>" and "<br />" alike; split drops trailing empty pieces.
        for (String piece : comment.getText().split("(?i)<br\\s*/?>")) {
            if (piece.trim().isEmpty()) {
                continue;
            }
            Paragraph paragraph = new Paragraph();
            paragraph.setText(piece.trim());
            // Counts only kept pieces: "a<br><br>b" gives positions 0 and 1, so stored span
            // positions must number non-blank pieces the same way.
            paragraph.setPosition(result.size());
            paragraph.setCommentId(comment.getId());
            paragraph.setChapterId(comment.getChapterId());
            paragraph.setChapterRootId(rootChapterId);
            List<BookSpan> spans = new ArrayList<>();
            List<BookSpan> noColor = new ArrayList<>();
            List<BookSpan> stored = comment.getBookSpanPositionMap().get(paragraph.getPosition());
            // A paragraph with no stored spans still gets two empty lists, never null.
            if (stored != null) {
                for (BookSpan span : stored) {
                    spans.add(span);
                    // Colour spans stay only in the full list.
                    if (span.getBookSpanType() == BookSpanType.Bookmark || span.getBookSpanType() == BookSpanType.Note) {
                        noColor.add(span);
                    }
                }
            }
            paragraph.setBookSpanList(spans);
            paragraph.setBookSpanListNoColor(noColor);
            result.add(paragraph);
        }
        return result;
    }
}
