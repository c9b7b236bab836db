// Stand-in for the MagicIndicator library, written for this app: callbacks a tab title view
// receives as the pager selects pages and scrolls between them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** leavePercent runs from 0 to 1 while this tab stops being the current one. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** enterPercent runs from 0 to 1 while this tab becomes the current one. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
