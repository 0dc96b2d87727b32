/*
 * Colors every occurrence of each comma-separated keyword in a value string by laying
 * ForegroundColorSpans over a SpannableString made from it.
 */
package com.syvitia.crm.common.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * 设置列表Item中关键词高亮显示
 */
public class KeywordHighlighter {

    public static SpannableString highlight(String query, String value, int color) {
        SpannableString ss = new SpannableString(value);
        // An empty query returns the value with no spans. Matching is case-sensitive.
        if (query.length() > 0) {
            String[] targets = query.split(",");
            for (String target : targets) {
                // 空关键词会使查找位置不前进
                if (target.length() == 0) {
                    continue;
                }
                int _idx = 0;
                while ((_idx = value.indexOf(target, _idx)) != -1) {
                    ss.setSpan(new ForegroundColorSpan(color), _idx, _idx + target.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Moving past the whole match keeps occurrences from overlapping: the keyword
                    // "aa" in "aaaa" colors positions 0 to 2 and 2 to 4, never 1 to 3.
                    _idx += target.length();
                }
            }
        }
        return ss;
    }
}
