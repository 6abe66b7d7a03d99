package ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.page_fragments;

import java.util.ArrayList;

import ua.com.dornetra.odrex.data.remote.model.DayPart;

/**
 * How a day page tells its host about the doctors of the day: the parts, the one shown, and
 * whether choosing a doctor makes sense.
 */
public interface UpdateDayCalllback {
    void setVisibleEnable();

    void hideDrawableDropdown();

    void setDefaultParts(ArrayList<DayPart> parts, DayPart defaultPart);
}
