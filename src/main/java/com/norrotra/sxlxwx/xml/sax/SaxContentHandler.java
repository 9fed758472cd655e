package com.norrotra.sxlxwx.xml.sax;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds nested Lists from an element tree. Text becomes a String and an element whose first text
 * is whitespace outside CDATA becomes a child List. CDATA text is kept as written. It holds parse
 * state, so it can run only one parse at a time.
 */
public class SaxContentHandler extends BaseContentHandler {

    private static SaxContentHandler contentHandler = new SaxContentHandler();

    public static SaxContentHandler getContentHandler() {
        return contentHandler;
    }

    private SaxContentHandler() {
    }

    private boolean beginSave = false; // 是否需要保存值,true要保存，false不保存
    private int currCount = -1; // 节点层级,根节点为0,子节点为1，子节点的子节点为2...以此类推
    private boolean inCdata = false; // 是否在CDATA里

    @SuppressWarnings("unchecked")
    private List data;// 数据

    public void appenddata(char ch[], int start, int length) {
        String s = new String(ch, start, length);
        if (s != null && (inCdata || !"".equals(s.trim()))) {
            // Text that arrives after the first chunk of an element is appended to the last String
            // at the current depth.
            List itemdata = getlastList(data, currCount);
            itemdata.set(itemdata.size() - 1,
                    itemdata.get(itemdata.size() - 1) + s);
        }
    }

    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        if (!beginSave) {
            appenddata(ch, start, length);
        } else {
            String s = new String(ch, start, length);
            if (data == null) {
                if (!"".equals(s.trim())) {
                    data = new ArrayList();
                    data.add(s.trim());
                } else {
                    data = new ArrayList();
                }
                // The root's children go straight into data. Resetting depth here lets the next
                // startElement bring it to 0, where getlastList returns data itself.
                currCount = -1;
            } else {
                // Whitespace-only first text outside CDATA marks an element holding children.
                // SaxXmlWrite writes a space after each opening tag for this.
                if ("".equals(s.trim()) && !inCdata) {
                    getlastList(data, currCount).add(new ArrayList());
                } else if ("<".equals(s.trim())) {
                    getlastList(data, currCount).add("");
                } else {
                    getlastList(data, currCount).add(inCdata ? s : s.trim());
                }
            }
            // Any further chunks of the same text go to appenddata.
            beginSave = false;
        }
    }

    /**
     * 功能：找最子节点的List
     */
    @SuppressWarnings("unchecked")
    public List getlastList(List list, int count) {
        // Follows the last element down count levels and stops early at one that is not a List. A
        // count of 0 or less returns list itself.
        return count > 0 && list.size() > 0
                && list.get(list.size() - 1) instanceof List ? getlastList(
                (List) list.get(list.size() - 1), count - 1) : list;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (beginSave) {// 处理空字符串在List里也作为一个String
            // If no text arrived since startElement, as with an empty CDATA section, the value is
            // kept as "".
            if (data != null) {
                getlastList(data, currCount).add("");
            }
        } else { // 处理CDATA 带来的属性问题
            deleteInvalidCharacter();
        }
        beginSave = false;
        currCount--;

    }

    /**
     * 功能：去除<![CDATA[]]>为一体的属性
     *
     */
    public void deleteInvalidCharacter() {
        List data = getlastList(this.data, currCount);
        // An empty list, written by SaxXmlWrite as "<aN> </aN>", has no value to clean.
        if (!data.isEmpty() && data.get(data.size() - 1) instanceof String) {

            String s = "" + data.get(data.size() - 1);
            if (s != null
                    && !"".equals(s)
                    && (s.indexOf("<![CDATA[") != -1 || s
                    .indexOf("![CDATA[") != -1)) {

                String newStr = s.replace("<![CDATA[", "").replaceAll("]]>", "")
                        .replace("![CDATA[", "").replaceAll("]]", "");
                data.set(data.size() - 1, newStr);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        beginSave = true;
        currCount++;

    }

    @Override
    public void startCDATA() {
        inCdata = true;
    }

    @Override
    public void endCDATA() {
        inCdata = false;
    }

    /**
     * 功能：重置解析状态
     */
    public void destroy() {
        data = null;
        beginSave = true;
        currCount = -1;
        inCdata = false;

    }

    /**
     * @功能 返回解析得到的数据
     * 
     */
    public List getData() {
        return data;
    }

}
