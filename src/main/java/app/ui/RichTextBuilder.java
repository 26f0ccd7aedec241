/*
 * Assembles a SpannableStringBuilder from plain text and SimplifySpan units. Text and units go
 * either to a body buffer or to a head buffer that build later places in front of the body; each
 * unit records its start offsets. build shifts body offsets by the head length, merges the head
 * units and click ranges, then turns every unit into its matching span. Clickable sections group
 * child units under one parent click unit, whose character range is kept in a map so that image
 * and label children can attach to it.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import cn.iwgang.simplifyspan.customspan.CustomAbsoluteSizeSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;
import cn.iwgang.simplifyspan.customspan.CustomImageSpan;
import cn.iwgang.simplifyspan.customspan.CustomLabelSpan;
import cn.iwgang.simplifyspan.other.CustomLinkMovementMethod;
import cn.iwgang.simplifyspan.other.OnClickStateChangeListener;
import cn.iwgang.simplifyspan.unit.BaseSpecialUnit;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;
import cn.iwgang.simplifyspan.unit.SpecialLabelUnit;
import cn.iwgang.simplifyspan.unit.SpecialRawSpanUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

public class RichTextBuilder {
    /**
     * Click ranges of head sections, measured in headText; build merges them into clickSpans only
     * after body ranges are shifted, so these stay unshifted.
     */
    public final Map<SpecialClickableUnit, ClickRange> pendingClickSpans = new HashMap<>();
    /**
     * Click ranges of body sections keyed by their parent unit, measured in text until build
     * shifts them by the head length.
     */
    public final Map<SpecialClickableUnit, ClickRange> clickSpans = new HashMap<>();
    /**
     * Body text that the offsets in spanItems refer to; build prepends headText to it.
     */
    public StringBuilder text;
    public StringBuilder headText;
    /**
     * Text gathered by appendText, reset and addSpanItems, but not by appendSpanItem or
     * appendObjectsToSection; build uses the full text when this is empty and hands it to the
     * custom size, image and label spans.
     */
    public StringBuilder plainText;
    /**
     * Body units whose start offsets refer to text.
     */
    public List<BaseSpecialUnit> spanItems;
    /**
     * Head units whose offsets refer to headText; build adds them only after shifting the body
     * units, which keeps them unshifted.
     */
    public List<BaseSpecialUnit> headSpanItems;

    /**
     * A clickable section covering start up to, but not including, start + length.
     */
    public static class ClickRange {
        public int start;
        public int length;

        public ClickRange(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }

    public RichTextBuilder() {
        this(null);
    }

    public RichTextBuilder(String text) {
        reset(text);
    }

    public RichTextBuilder appendText(String txt) {
        if (TextUtils.isEmpty(txt)) {
            return this;
        }
        plainText.append(txt);
        text.append(txt);
        return this;
    }

    public RichTextBuilder appendSpanItem(BaseSpecialUnit spanItem) {
        if (spanItem == null) {
            return this;
        }
        String txt = spanItem.getText();
        if (TextUtils.isEmpty(txt)) {
            return this;
        }
        // The unit starts where text currently ends; its string goes into text only, so plainText
        // never contains it.
        spanItem.setStartPoss(new int[]{text.length()});
        text.append(txt);
        spanItems.add(spanItem);
        return this;
    }

    public RichTextBuilder appendObjects(SpecialClickableUnit parentSpanItem, Object... objs) {
        // The section goes after the current body text, and its click range is registered at once
        // in clickSpans.
        appendObjectsToSection(false, parentSpanItem, objs);
        return this;
    }

    /**
     * Adds clickAction to the first click range that fully contains start to end, creating the
     * list when there is none yet. With no containing range nothing happens; HashMap order decides
     * which of several containing ranges is used.
     */
    public final void attachClickToRange(int start, int end, OnClickStateChangeListener clickAction) {
        if (clickSpans.isEmpty()) {
            return;
        }
        for (Map.Entry<SpecialClickableUnit, ClickRange> entry : clickSpans.entrySet()) {
            ClickRange clickRange = entry.getValue();

            int posStart = clickRange.start;
            int posEnd = posStart + clickRange.length;
            // End is exclusive: for a range starting at 5 with length 4, a span from 6 to 9 is
            // attached, while one from 6 to 10 is not.
            if (start >= posStart && end <= posEnd) {
                SpecialClickableUnit clickableSpanItem = entry.getKey();
                List<OnClickStateChangeListener> clickActions = clickableSpanItem.getOnClickStateChangeListeners();
                if (clickActions == null) {
                    clickActions = new ArrayList<>();
                    clickableSpanItem.setOnClickStateChangeListeners(clickActions);
                }
                clickActions.add(clickAction);
                break;
            }
        }
    }

    /**
     * Returns null when the combined text is empty, and an unstyled builder when no units were
     * added. Head placement changes the stored text, offsets and ranges in place.
     */
    public SpannableStringBuilder build() {
        if (headText.length() > 0) {
            // Prepending the head moves every body character right by its length, so body offsets
            // and ranges move by the same amount; with head "AB", a body unit at 0 moves to 2.
            text.insert(0, headText);
            if (!spanItems.isEmpty()) {
                for (BaseSpecialUnit spanItem : spanItems) {
                    int[] positions = spanItem.getStartPoss();
                    if (positions != null && positions.length != 0) {
                        for (int i = 0; i < positions.length; i++) {
                            positions[i] += headText.length();
                        }
                    }
                }
            }
            if (!clickSpans.isEmpty()) {
                for (Map.Entry<SpecialClickableUnit, ClickRange> entry : clickSpans.entrySet()) {
                    ClickRange clickRange = entry.getValue();
                    clickRange.start += headText.length();
                }
            }
        }
        // Head ranges and units join only after the shift, because their offsets already count
        // from the start of the combined text.
        if (!pendingClickSpans.isEmpty()) {
            clickSpans.putAll(pendingClickSpans);
        }
        if (!headSpanItems.isEmpty()) {
            spanItems.addAll(headSpanItems);
        }
        if (text.length() == 0) {
            return null;
        }
        if (spanItems.isEmpty()) {
            return new SpannableStringBuilder(text.toString());
        }
        // An empty plainText is replaced by the full text before it is passed to the custom spans.
        if (plainText.length() == 0) {
            plainText.append(text);
        }
        // Set by the first clickable unit met, whether or not it carried a TextView, so
        // CustomLinkMovementMethod is installed at most once per build.
        boolean hasTextClick = false;

        String copyText = plainText.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        for (BaseSpecialUnit spanItem : spanItems) {
            String itemText = spanItem.getText();
            int[] positions = spanItem.getStartPoss();

            if (TextUtils.isEmpty(itemText) || positions == null || positions.length == 0) {
                continue;
            }
            int len = itemText.length();

            if (spanItem instanceof SpecialTextUnit) {
                SpecialTextUnit styledSpanItem = (SpecialTextUnit) spanItem;
                SpecialClickableUnit clickSpanItem = styledSpanItem.getSpecialClickableUnit();
                if (clickSpanItem != null) {
                    // A color of 0 means unset throughout; the click unit takes its normal colors
                    // from the text unit when it has none of its own.
                    if (clickSpanItem.getNormalTextColor() == 0) {
                        clickSpanItem.setNormalTextColor(styledSpanItem.getTextColor());
                    }
                    if (clickSpanItem.getNormalBgColor() == 0) {
                        clickSpanItem.setNormalBgColor(styledSpanItem.getTextBackgroundColor());
                    }
                }

                for (int pos : positions) {
                    if (styledSpanItem.getTextColor() != 0) {
                        ssb.setSpan(new ForegroundColorSpan(styledSpanItem.getTextColor()), pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // With a click unit, the background color travels as its normal background
                    // color instead of a BackgroundColorSpan.
                    if (styledSpanItem.getTextBackgroundColor() != 0 && clickSpanItem == null) {
                        ssb.setSpan(new BackgroundColorSpan(styledSpanItem.getTextBackgroundColor()), pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styledSpanItem.isShowUnderline()) {
                        ssb.setSpan(new UnderlineSpan(), pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styledSpanItem.isShowStrikeThrough()) {
                        ssb.setSpan(new StrikethroughSpan(), pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styledSpanItem.isTextBold()) {
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styledSpanItem.isTextItalic()) {
                        ssb.setSpan(new StyleSpan(Typeface.ITALIC), pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The raw style value adds a further StyleSpan, on top of the separate bold
                    // and italic flags.
                    if (styledSpanItem.getTextStyle() != 0) {
                        StyleSpan styleSpan = new StyleSpan(styledSpanItem.getTextStyle());
                        ssb.setSpan(styleSpan, pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Without paint, or when the gravity is 3, the size is applied in dp through
                    // AbsoluteSizeSpan; otherwise CustomAbsoluteSizeSpan gets the rounded size,
                    // the paint and the gravity.
                    if (styledSpanItem.getTextSize() > 0) {
                        TextPaint paint = styledSpanItem.getTextPaint();
                        int which = styledSpanItem.getGravity();
                        if (which != 3 && paint != null) {
                            CustomAbsoluteSizeSpan customSizeSpan = new CustomAbsoluteSizeSpan(copyText, styledSpanItem.getText(),
                                    Math.round(styledSpanItem.getTextSize()), paint, which);
                            ssb.setSpan(customSizeSpan, pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Math.round(styledSpanItem.getTextSize()), true);
                            ssb.setSpan(sizeSpan, pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    if (clickSpanItem != null) {
                        if (!hasTextClick) {
                            TextView textView = clickSpanItem.getCurTextView();
                            if (textView != null) {
                                textView.setMovementMethod(CustomLinkMovementMethod.getInstance());
                            }
                            hasTextClick = true;
                        }
                        CustomClickableSpan textClickSpan = new CustomClickableSpan(clickSpanItem);
                        ssb.setSpan(textClickSpan, pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (spanItem instanceof SpecialImageUnit) {
                SpecialImageUnit imageSpanItem = (SpecialImageUnit) spanItem;
                // The bitmap must be present whenever both show sizes are positive, since its size
                // is read.
                Bitmap bitmap = imageSpanItem.getBitmap();

                int showWidth = imageSpanItem.getWidth();
                int showHeight = imageSpanItem.getHeight();
                if (showWidth > 0 && showHeight > 0) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // Scales down only when both targets are smaller: a 200x100 bitmap shown at
                    // 50x50 is replaced by a 50x50 thumbnail, while at 50x150 it is kept.
                    if (showWidth < width && showHeight < height) {
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, showWidth, showHeight);
                        if (thumbnail != null) {
                            imageSpanItem.setBitmap(thumbnail);
                        }
                    }
                }
                for (int pos : positions) {
                    CustomImageSpan imageClickSpan = new CustomImageSpan(copyText, imageSpanItem);
                    ssb.setSpan(imageClickSpan, pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // appendObjectsToSection makes image children clickable; when one is, this
                    // span also joins the enclosing click range.
                    if (imageSpanItem.isClickable()) {
                        attachClickToRange(pos, pos + len, imageClickSpan);
                    }
                }
            } else if (spanItem instanceof SpecialLabelUnit) {
                SpecialLabelUnit drawableSpanItem = (SpecialLabelUnit) spanItem;

                // Labels follow the image path: one span per start offset, joined to the enclosing
                // click range when clickable.
                for (int pos : positions) {
                    CustomLabelSpan drawableClickSpan = new CustomLabelSpan(copyText, drawableSpanItem);
                    ssb.setSpan(drawableClickSpan, pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (drawableSpanItem.isClickable()) {
                        attachClickToRange(pos, pos + len, drawableClickSpan);
                    }
                }
            } else if (spanItem instanceof SpecialClickableUnit) {
                SpecialClickableUnit clickSpanItem = (SpecialClickableUnit) spanItem;
                if (!hasTextClick) {
                    TextView textView = clickSpanItem.getCurTextView();
                    if (textView != null) {
                        textView.setMovementMethod(CustomLinkMovementMethod.getInstance());
                    }
                    hasTextClick = true;
                }
                // Clickable and raw units use only their first start offset, even if addSpanItems
                // recorded several.
                int start = positions[0];
                CustomClickableSpan textClickSpan = new CustomClickableSpan(clickSpanItem);
                ssb.setSpan(textClickSpan, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanItem instanceof SpecialRawSpanUnit) {
                SpecialRawSpanUnit customSpanItem = (SpecialRawSpanUnit) spanItem;
                int pos = positions[0];
                ssb.setSpan(customSpanItem.getSpanObject(), pos, pos + len, customSpanItem.getFlags());
            }
        }
        return ssb;
    }

    /**
     * Replaces every buffer and list and clears both range maps, then parses text for the given
     * units at offset 0. With no units, the whole text becomes plainText; null or empty text
     * leaves every buffer empty.
     */
    public final void reset(String text, BaseSpecialUnit... spanItems) {
        this.text = new StringBuilder(TextUtils.isEmpty(text) ? "" : text);
        this.headText = new StringBuilder();
        this.plainText = new StringBuilder();
        this.spanItems = new ArrayList<>();
        this.headSpanItems = new ArrayList<>();
        this.clickSpans.clear();
        this.pendingClickSpans.clear();

        if (!TextUtils.isEmpty(text)) {
            if (spanItems != null && spanItems.length > 0) {
                addSpanItems(false, 0, text, spanItems);
            } else {
                plainText.append(text);
            }
        }
    }

    /**
     * Finds each unit's string in textContent and stores start offsets shifted by textOffset. It
     * then adds textContent to plainText with some unit strings removed, and files all the given
     * units under head or body.
     */
    public final void addSpanItems(boolean isHead, int textOffset, String textContent, BaseSpecialUnit... spanItems) {
        Map<String, Boolean> nextReplaces = new HashMap<>();

        for (BaseSpecialUnit spanItem : spanItems) {
            String text = spanItem.getText();
            // Units with empty text, or a string absent from textContent, get no new offsets here
            // but are still added to the list below.
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (!textContent.contains(text)) {
                continue;
            }
            int len = text.length();
            // 1：首次出现，2：最后一次出现，3：全部出现位置
            switch (spanItem.getConvertMode()) {
                case 1: {
                    int firstIndex = textContent.indexOf(text);
                    spanItem.setStartPoss(new int[]{textOffset + firstIndex});
                    break;
                }
                case 2: {
                    int lastIndex = textContent.lastIndexOf(text);
                    spanItem.setStartPoss(new int[]{textOffset + lastIndex});
                    break;
                }
                case 3: {
                    int firstIndex = textContent.indexOf(text);
                    List<Integer> indexList = new ArrayList<>();
                    indexList.add(firstIndex);
                    // Each search resumes after the previous match, so matches never overlap:
                    // "aaa" with "aa" yields only 0, and "abab" with "ab" yields 0 and 2.
                    int index = firstIndex + len;
                    boolean hasNext = true;
                    while (hasNext) {
                        int nextIndex = textContent.indexOf(text, index);
                        if (nextIndex != -1) {
                            indexList.add(nextIndex);
                            index = nextIndex + len;
                        } else {
                            hasNext = false;
                        }
                    }
                    int[] positions = new int[indexList.size()];
                    for (int i = 0; i < indexList.size(); i++) {
                        positions[i] = textOffset + indexList.get(i);
                    }
                    spanItem.setStartPoss(positions);
                    break;
                }
            }
            // Any other mode leaves the offsets set earlier on the unit; units still without
            // offsets are skipped here.
            int[] positions = spanItem.getStartPoss();
            if (positions == null || positions.length == 0) {
                continue;
            }
            // Only sized text units, images and labels are removed from the copy text; other units
            // keep their strings in plainText.
            if (spanItem instanceof SpecialTextUnit) {
                SpecialTextUnit styledSpanItem = (SpecialTextUnit) spanItem;
                if (styledSpanItem.getTextSize() > 0) {
                    boolean hasNext = positions.length > 1;
                    nextReplaces.put(text, hasNext);
                }
            } else if (spanItem instanceof SpecialImageUnit
                    || spanItem instanceof SpecialLabelUnit) {
                boolean hasNext = positions.length > 1;
                nextReplaces.put(text, hasNext);
            }
        }
        // 替换掉重复字符串，避免后续字符串被修改后排布位置错误
        if (!nextReplaces.isEmpty()) {
            // replaceAll with a quoted pattern and replace both remove every literal occurrence;
            // "aIMGbIMG" without "IMG" becomes "ab".
            for (Map.Entry<String, Boolean> en : nextReplaces.entrySet()) {
                if (en.getValue()) {
                    textContent = textContent.replaceAll(Pattern.quote(en.getKey()), "");
                } else {
                    textContent = textContent.replace(en.getKey(), "");
                }
            }
        }

        // Head content goes before earlier plainText, mirroring where build places the head.
        if (isHead) {
            plainText.insert(0, textContent);
            headSpanItems.addAll(Arrays.asList(spanItems));
        } else {
            plainText.append(textContent);
            this.spanItems.addAll(Arrays.asList(spanItems));
        }

    }

    /**
     * Builds one clickable section from text, image and label units and plain strings, ignoring
     * other objects. Each child gets a start offset equal to the section's offset plus the length
     * built so far. The parent unit receives the joined text, one start offset, and a ClickRange
     * over the whole section. Nothing is added to plainText.
     */
    public final void appendObjectsToSection(boolean isHead, SpecialClickableUnit parentSpanItem, Object... objs) {
        if (parentSpanItem == null || objs == null || objs.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder(); // 子级拼接
        int textOffset;

        if (isHead) {
            // Head sections are measured in headText and land at its end, since the offset equals
            // its current length.
            textOffset = headText.length();
        } else {
            textOffset = text.length();
        }

        for (Object obj : objs) {
            if (obj instanceof SpecialTextUnit) {
                SpecialTextUnit styledSpanItem = (SpecialTextUnit) obj;
                String text = styledSpanItem.getText();
                if (!TextUtils.isEmpty(text)) {
                    // Child text loses its own click unit, so only the parent's click span covers
                    // it.
                    styledSpanItem.setSpecialClickableUnit(null);
                    // With textOffset 10 and a child string "ab" already added, the next child
                    // starts at 12.
                    styledSpanItem.setStartPoss(new int[]{textOffset + sb.length()});
                    if (isHead) {
                        headSpanItems.add(styledSpanItem);
                    } else {
                        spanItems.add(styledSpanItem);
                    }
                    sb.append(text);
                }
            } else if (obj instanceof SpecialImageUnit) {
                SpecialImageUnit imageSpanItem = (SpecialImageUnit) obj;
                String text = imageSpanItem.getText();
                if (!TextUtils.isEmpty(text)) {
                    // Marked clickable so that build attaches the image span to this section's
                    // range, and given the parent's background color when it has none.
                    imageSpanItem.setClickable(true);
                    if (imageSpanItem.getBgColor() == 0 && parentSpanItem.getNormalBgColor() != 0) {
                        imageSpanItem.setBgColor(parentSpanItem.getNormalBgColor());
                    }
                    imageSpanItem.setStartPoss(new int[]{textOffset + sb.length()});
                    if (isHead) {
                        headSpanItems.add(imageSpanItem);
                    } else {
                        spanItems.add(imageSpanItem);
                    }
                    sb.append(text);
                }
            } else if (obj instanceof SpecialLabelUnit) {
                SpecialLabelUnit drawableSpanItem = (SpecialLabelUnit) obj;
                String text = drawableSpanItem.getText();
                if (!TextUtils.isEmpty(text)) {
                    drawableSpanItem.setClickable(true);
                    if (drawableSpanItem.getBgColor() == 0 && parentSpanItem.getNormalBgColor() != 0) {
                        drawableSpanItem.setBgColor(parentSpanItem.getNormalBgColor());
                    }
                    drawableSpanItem.setStartPoss(new int[]{textOffset + sb.length()});
                    if (isHead) {
                        headSpanItems.add(drawableSpanItem);
                    } else {
                        spanItems.add(drawableSpanItem);
                    }
                    sb.append(text);
                }
            } else if (obj instanceof String) {
                sb.append(obj.toString());
            }
        }
        String childContent = sb.toString();
        // Overwrites any text the parent unit had with the joined children.
        parentSpanItem.setText(childContent);
        parentSpanItem.setStartPoss(new int[]{textOffset});

        ClickRange clickRange = new ClickRange(textOffset, childContent.length());

        // Children are listed before the parent, so build applies their spans first and the
        // parent's click span last.
        if (isHead) {
            headText.insert(textOffset, childContent);
            headSpanItems.add(parentSpanItem);
            pendingClickSpans.put(parentSpanItem, clickRange);
        } else {
            text.append(childContent);
            spanItems.add(parentSpanItem);
            clickSpans.put(parentSpanItem, clickRange);
        }
    }

}
