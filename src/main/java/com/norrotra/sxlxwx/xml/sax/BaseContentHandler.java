package com.norrotra.sxlxwx.xml.sax;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析处理类的基类，未覆盖的回调什么都不做
 */
public class BaseContentHandler extends DefaultHandler {
}
