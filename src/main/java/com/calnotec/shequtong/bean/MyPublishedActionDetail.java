/*
 * Holds the detail of an activity the user published, and has two static helpers that read its
 * content xml. parseContent walks the xml with a pull parser, turning text elements into html text
 * items and each pic element's img sources into picture items; parseText walks it the same way and
 * keeps only the texts. Neither helper touches instance state.
 */
package com.calnotec.shequtong.bean;

import android.text.TextUtils;

import com.calnotec.shequtong.utils.Tools;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的活动详情
 */
public class MyPublishedActionDetail extends BaseBean {

    private String name;
    private String starttime;
    private String endtime;
    private String reg_endtime;
    private String address;
    /**
     * 已报名人数
     */
    private int people_num;
    /**
     * 内容(GoPublishEditPanel.getData()的xml)
     */
    private String content;
    /**
     * 已报名的用户
     */
    private List<DetailPublished> user_list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getReg_endtime() {
        return reg_endtime;
    }

    public void setReg_endtime(String reg_endtime) {
        this.reg_endtime = reg_endtime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPeople_num() {
        return people_num;
    }

    public void setPeople_num(int people_num) {
        this.people_num = people_num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<DetailPublished> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<DetailPublished> user_list) {
        this.user_list = user_list;
    }

    /**
     * Turns the content xml written by GoPublishEditPanel.getData() into display elements, in
     * document order: each non-blank text (Tools.isEmpty) becomes type 1 (as html, line breaks kept), a pic with
     * one img becomes type 2, a pic with several becomes type 3. Day elements only group these.
     * Null, empty or broken xml gives the elements read so far (possibly none).
     */
    public static List<MixedElement> parseContent(String content) {
        List<MixedElement> result = new ArrayList<MixedElement>();
        // Content that Tools.isEmpty rejects returns the empty list before any parser is made.
        if (Tools.isEmpty(content)) {
            return result;
        }
        // Null whenever the parser is outside a pic element, so the img check below skips images
        // that stand outside any pic.
        List<String> picList = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("text".equals(tag)) {
                        // nextText reads the text and leaves the parser on the END_TAG of text, so
                        // the next() at the bottom of the loop moves past it.
                        String text = parser.nextText();
                        if (!Tools.isEmpty(text)) {
                            MixedElement bean = new MixedElement();
                            bean.setType(1);
                            // Escaping comes first, so the inserted br tags are the only markup:
                            // "a<b\nc" becomes "a&lt;b<br>c".
                            bean.setContent(TextUtils.htmlEncode(text).replace("\n", "<br>"));
                            result.add(bean);
                        }
                    } else if ("pic".equals(tag)) {
                        // Each pic start begins a fresh list for the img elements that follow.
                        picList = new ArrayList<String>();
                    } else if ("img".equals(tag) && picList != null) {
                        // Reads the src attribute with no namespace.
                        picList.add(parser.getAttributeValue(null, "src"));
                    }
                } else if (eventType == XmlPullParser.END_TAG && "pic".equals(parser.getName())) {
                    MixedElement bean = new MixedElement();
                    // A pic with 1 img gives type 2 holding that address, a pic with 3 gives type
                    // 3 holding the whole list, and a pic with 0 adds nothing.
                    if (picList.size() == 1) {
                        bean.setType(2);
                        bean.setPic(picList.get(0));
                        result.add(bean);
                    } else if (picList.size() > 1) {
                        bean.setType(3);
                        bean.setList(picList);
                        result.add(bean);
                    }
                    // Cleared so that img elements after this pic are not collected.
                    picList = null;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The plain text of the content xml: the non-blank texts in document order, one per line.
     */
    public static String parseText(String content) {
        StringBuilder sb = new StringBuilder();
        // Content that Tools.isEmpty rejects gives "" without making a parser.
        if (Tools.isEmpty(content)) {
            return sb.toString();
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "text".equals(parser.getName())) {
                    // Raw text is kept here, with no html escaping, unlike parseContent.
                    String text = parser.nextText();
                    if (!Tools.isEmpty(text)) {
                        // The newline goes only between texts: "a" and "b" give "a\nb", with none
                        // leading or trailing.
                        if (sb.length() > 0) {
                            sb.append("\n");
                        }
                        sb.append(text);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
