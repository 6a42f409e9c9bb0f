package king.james.bible.android.db.service;

import king.james.bible.android.db.BibleDataBase;

public class TextDataService {

    /** Fills, off the main thread, the cached chapter list of the book the opened chapter is in. */
    public static void doLoadPageModels(long subChapter, long chapter) {
        // The returned list is dropped; the call is made only for its effect.
        BibleDataBase.getInstance().getChaptersBookList(chapter);
    }
}
