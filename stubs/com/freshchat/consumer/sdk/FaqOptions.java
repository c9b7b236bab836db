// Stand-in for the Freshchat SDK, written for this app: what Freshchat.showFAQs shows, by tags,
// and whether its screens offer a contact-us entry.
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FaqOptions {

    public enum FilterType {
        ARTICLE,
        CATEGORY
    }

    private boolean showContactUsOnFaqScreens;
    private final List<String> tags = new ArrayList<>();
    private String filteredViewTitle;
    private FilterType filterType = FilterType.ARTICLE;
    private final List<String> contactUsTags = new ArrayList<>();
    private String contactUsTitle;

    public FaqOptions() {
    }

    public FaqOptions showContactUsOnFaqScreens(boolean show) {
        this.showContactUsOnFaqScreens = show;
        return this;
    }

    public FaqOptions filterByTags(Collection<String> tags, String filteredViewTitle, FilterType filterType) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        this.filteredViewTitle = filteredViewTitle;
        this.filterType = filterType == null ? FilterType.ARTICLE : filterType;
        return this;
    }

    public FaqOptions filterContactUsByTags(Collection<String> tags, String contactUsTitle) {
        this.contactUsTags.clear();
        if (tags != null) {
            this.contactUsTags.addAll(tags);
        }
        this.contactUsTitle = contactUsTitle;
        return this;
    }

    public boolean isShowContactUsOnFaqScreens() {
        return showContactUsOnFaqScreens;
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    public String getFilteredViewTitle() {
        return filteredViewTitle;
    }

    public FilterType getFilteredType() {
        return filterType;
    }
}
