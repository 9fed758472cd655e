package com.norrotra.sxlxwx.xml.sax;

import org.xml.sax.ext.DefaultHandler2;

/**
 * SAX解析处理类的基类，未覆盖的回调什么都不做
 */
public class BaseContentHandler extends DefaultHandler2 {
}
