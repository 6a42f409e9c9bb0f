package king.james.bible.android.fragment;

import king.james.bible.android.model.navigation.FragmentCallBackModel;

/**
 * Implemented by the activity: a screen hands back the reading to open.
 */
public interface FragmentCallbackListener {

    /**
     * Called when a screen picks a reading; the activity opens it.
     */
    void onFragmentResultOk(FragmentCallBackModel model);

    /**
     * The same request with each value passed on its own.
     */
    void onFragmentResultOk(long bookId, long chapterId, int pagePosition, int paragraph, String searchText);
}
