/*
 * Writes nested Lists as UTF-8 XML in the layout SaxXMLReader reads back. listToXml writes the XML
 * header and then hands the root List to writeFile as element a0. writeFile recurses into each
 * child List and writes every other item as a CDATA element named by its position. Every listToXml
 * overload ends in the OutputStream one, which closes the stream whether writing succeeds or
 * fails.
 */
package com.norrotra.sxlxwx.xml.sax;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class SaxXmlWrite {
    /**
     * 功能：编码
     */
    public static final String CODING = "UTF-8";
    /**
     * 功能：xml头信息
     */
    public static final String XML_HEAD = "<?xml version=\"1.0\" encoding="
            + "\"" + CODING + "\"" + "?>";
    /**
     * 功能：CDATA开始
     */
    public static final String XML_CDATA_BEGIN = "<![CDATA[";
    /**
     * 功能：CDATA结束
     */
    public static final String XML_CDATA_END = "]]>";

    /**
     * 功能：左尖括号
     * 
     */
    public static final String LEFT_BRACKETS = "<";
    /**
     * 功能：右尖括号
     * 
     */
    public static final String RIGHT_BRACKETS = ">";

    /**
     * 功能：斜杠
     * 
     */
    public static final String RIGHT_SLASH = "/";

    public static final String FIRST_ELEMENT_HEAD = "  " + "xmlns:xsd=\""
            + "http://www.w3.org/2001/XMLSchema" + "\" " + "xmlns:xsi=\""
            + "http://www.w3.org/2001/XMLSchema-instance" + "\" "
            + "xmlns=\"http://tempuri.org/\"";

    /**
     * 功能：节点名称
     * 
     */
    public static final String NODE_NAME = "a";

    /**
     * 功能：list 转成 xml
     */
    public static void listToXml(List data, File file) throws IOException {
        listToXml(data, new FileOutputStream(file));
    }

    public static void listToXml(List data, OutputStream outPut)
            throws IOException {
        try {
            outPut.write(XML_HEAD.getBytes(CODING));
            // The root name starts from "0", so the outermost element is a0 and its items are a00,
            // a01 and so on.
            writeFile(outPut, data, "0");
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (outPut != null) {
                outPut.close();
            }
        }
    }

    public static void listToXml(List data, String fileName) throws IOException {
        listToXml(data, new File(fileName));
    }

    /**
     * Writes data as element "a" + count. A child's name appends its index to count as text: with
     * count "0", index 1 gives a01, and index 2 inside that gives a012. Strings are wrapped in
     * CDATA, a "]]>" inside a String split over two sections so that it reads back whole.
     */
    public static void writeFile(OutputStream outPut, List data, String count)
            throws IOException {
        StringBuffer head = new StringBuffer(LEFT_BRACKETS + NODE_NAME + count);
        // This space is the first text inside every List element. The reader takes whitespace
        // outside CDATA as the start of a child List, so an empty List reads back as an empty List
        // rather than as an empty String.
        head.append(RIGHT_BRACKETS).append(" ");
        outPut.write(head.toString().getBytes(CODING));
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof List) {
                writeFile(outPut, (List) data.get(i), count + i);
            } else {
                // Items are written through toString, so non-List items of any type read back as
                // Strings. A value a]]>b becomes a]]]]><![CDATA[>b, which closes the section after
                // a]] and opens a new one for >b. An empty String gives an element with empty
                // CDATA, which the reader turns back into an empty String.
                StringBuffer item = new StringBuffer(LEFT_BRACKETS + NODE_NAME
                        + count + i + RIGHT_BRACKETS + XML_CDATA_BEGIN
                        + data.get(i).toString().replace(XML_CDATA_END, "]]" + XML_CDATA_END + XML_CDATA_BEGIN + ">") + XML_CDATA_END
                        + LEFT_BRACKETS + RIGHT_SLASH + NODE_NAME + count + i
                        + RIGHT_BRACKETS);

                outPut.write(item.toString().getBytes(CODING));
            }
        }
        StringBuffer tail = new StringBuffer(LEFT_BRACKETS + RIGHT_SLASH
                + NODE_NAME + count + RIGHT_BRACKETS);
        outPut.write(tail.toString().getBytes(CODING));

    }

}
