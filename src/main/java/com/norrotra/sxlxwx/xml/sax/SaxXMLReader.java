/*
 * Parses an XML stream into the nested Lists built by the shared SaxContentHandler and returns
 * them, the root element's content being the outer List. The HttpEntity overload passes the
 * entity's content to the InputStream overload and then consumes the entity. Parses are serialized
 * on the handler, and external entities are switched off. After each parse, whether it succeeds or
 * fails, the stream is closed and the handler is reset.
 */
package com.norrotra.sxlxwx.xml.sax;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SaxXMLReader {

    public static Object getObject(HttpEntity entity)
            throws IllegalStateException, SAXException, IOException,
            ParserConfigurationException {
        try {
            return getObject(entity.getContent());
        } finally {
            if (entity != null) {
                entity.consumeContent();
            }
        }
    }

    public static Object getObject(InputStream in) throws SAXException,
            IOException, ParserConfigurationException {

        SaxContentHandler contentHandler = SaxContentHandler.getContentHandler();
        // The handler keeps its parse state in fields of one shared instance, so two parses at
        // once would mix their levels and data.
        synchronized (contentHandler) {
            try {
                XMLReader xmlreader = SAXParserFactory.newInstance()
                        .newSAXParser().getXMLReader();
                // 禁止加载外部实体
                xmlreader.setFeature(
                        "http://xml.org/sax/features/external-general-entities",
                        false);
                xmlreader.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities",
                        false);
                InputSource inputsource = new InputSource(in);
                xmlreader.setContentHandler(contentHandler);
                // CDATA boundaries tell a String of spaces from the space that opens a List.
                xmlreader.setProperty("http://xml.org/sax/properties/lexical-handler", contentHandler);
                xmlreader.parse(inputsource);
                // The List is taken here, before destroy in the finally block clears the handler's
                // field.
                return contentHandler.getData();

            } finally {
                if (in != null) {
                    in.close();
                }
                contentHandler.destroy();
            }
        }
    }

}
