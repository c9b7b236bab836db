// Stand-in for the MagicIndicator library, written for this app: reference points a badge can be
// placed against inside a BadgePagerTitleView.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public enum BadgeAnchor {
    /** X rule: the badge's left edge sits offset px right of the title text's right edge. */
    CONTENT_RIGHT,
    /** Y rule: the badge's vertical centre sits offset px below the title's top edge. */
    TOP_EDGE_CENTER_Y
}
