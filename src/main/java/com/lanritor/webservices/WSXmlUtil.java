/*
 * Extracts values from an XML string, typically a web service result, with Android's pull parser.
 * Every method walks the events once from the start, reacting by element name to start tags, text
 * and end tags, and builds a string, list or map as it goes. No method throws: parse, I/O and
 * other errors are logged, and whatever was collected so far is returned, or "" for getProperty.
 * Several methods keep a flag between events that marks whether the parser is inside a target
 * element, so their results assume that target elements do not nest inside one of the same name.
 */
package com.lanritor.webservices;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WSXmlUtil {


    /**
     * Simple XML parsing xml.
     *
     * @param xml from Web Services return result.
     * @param propertyName was targeted for getting.
     *
     * @return The first String value.
     */
    public static String getProperty(String xml, String propertyName) {

        try {

			/** Set Xml to parse */
            XmlPullParser parser = Xml.newPullParser();
            // A null xml makes the StringReader constructor throw NullPointerException, which the
            // generic catch logs.
            parser.setInput(new StringReader(xml));

			/** Get Document Parsing Status */
            int parserEvent = parser.getEventType();

            boolean done = false;
            while (parserEvent != XmlPullParser.END_DOCUMENT && !done) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        String dataNode = parser.getName();
                        // Only the first element with that name counts, found in document order at
                        // any depth.
                        if (dataNode.equals(propertyName)) {
                            // nextText returns the text of an element that holds only text, and ""
                            // for an empty one. It throws when the element has child elements, and
                            // that error is caught so "" is returned.
                            return parser.nextText();
                        }
                        break;
                }
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        // "" stands for a missing element, an empty element and a parse failure alike.
        return "";
    }


    /**
     * Get target properties from xml, and return a list of values.
     *
     * @param xml from Web Services return result.
     * @param propertyNames were targeted for getting.
     *
     * @return a list of String values.
     */
    public List<String> getProperties(String xml, List<String> propertyNames) {

        List<String> resultList = new ArrayList<String>();

        try {

			/** Set Xml to parse */
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));

			/** Get Document Parsing Status */
            int parserEvent = parser.getEventType();

            boolean done = false;
            while (parserEvent != XmlPullParser.END_DOCUMENT && !done) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        String dataNode = parser.getName();
                        // Every target name is compared with the tag. After nextText the parser
                        // sits on the end tag, so a second matching name in the list calls
                        // nextText again from there, which throws and ends parsing with the
                        // partial list. Names should therefore be unique, and an empty name list
                        // gives an empty result.
                        for(String propertyName : propertyNames){

                            if (dataNode.equals(propertyName)) {
                                // Values are added in document order, one per matching element,
                                // not in the order of propertyNames.
                                resultList.add(parser.nextText());
                            }

                        }
                        break;
                }
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return resultList;
    }

    /**
     * Get Xml Values.
     *
     * @param Xml from Web Services function.
     *
     * @return a list of String values.
     */
    public static List<String> getProperties(String Xml) {

        List<String> resultList = new ArrayList<String>();

        try {

			/** Set Xml to parse */
            XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(new StringReader(Xml));

			/** Get Document Parsing Status */
            int parserEvent = parser.getEventType();

            boolean done = false;
            while (parserEvent != XmlPullParser.END_DOCUMENT && !done) {
                switch (parserEvent) {
                    // Element names are ignored: every text node that is not whitespace-only is
                    // collected untrimmed, in document order; e.g. <a> x <b>y</b></a> gives [" x
                    // ", "y"].
                    case XmlPullParser.TEXT:
                        String Value = parser.getText();

                        if (!Value.trim().equals("")) {
                            resultList.add(Value);
                        }
                        break;

                }
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return resultList;
    }


    /**
     * Returns a List of String.
     *
     */
    public List<String> getProperties(String xml, String propertyName) {

        List<String> properties = new ArrayList<String>();
        Boolean addValueFlag = false;

        try {
            /** Set Xml to parse */
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            /** Get Document Parsing Status */
            int parserEvent = parser.getEventType();

            boolean done = false;
            while (parserEvent != XmlPullParser.END_DOCUMENT && !done) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        String dataNode = parser.getName();
                        if (dataNode.equals(propertyName)) {
                            // The flag stays set until the matching end tag, so the text of nested
                            // children is collected too; e.g. <p>a<q>b</q></p> with name p gives
                            // [a, b].
                            addValueFlag = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if(addValueFlag){
                            String eValue = parser.getText();
                            if (!eValue.trim().equals("")) {
                                properties.add(eValue);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String mtdNode = parser.getName();
                        if (mtdNode.equals(propertyName)) {
                            // A nested element with the same name clears the flag at its own end
                            // tag, so text after it in the outer element is not collected.
                            addValueFlag = false;
                        }
                        break;
                }
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return properties;
    }

    public List<List<String>> getSubProperties(String xml, String propertyName){
        List<List<String>> properties = new ArrayList<List<String>>();
        Boolean addValueFlag = false;
        List<String> temp = null;

        try {
            /** Set Xml to parse */
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            /** Get Document Parsing Status */
            int parserEvent = parser.getEventType();

            boolean done = false;
            while (parserEvent != XmlPullParser.END_DOCUMENT && !done) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String dataNode = parser.getName();
                        if (dataNode.equals(propertyName)) {
                            // Each opening of propertyName starts a fresh list and its closing
                            // adds that list, so
                            // <item><n>1</n><v>2</v></item><item><n>3</n></item> gives [[1, 2],
                            // [3]].
                            temp = new ArrayList<String>();
                            addValueFlag = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if(addValueFlag){
                            String eValue = parser.getText();
                            if (!eValue.trim().equals("")) {
                                // temp is never null here, because the flag is set only right
                                // after temp is created.
                                temp.add(eValue);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String mtdNode = parser.getName();
                        if (mtdNode.equals(propertyName)) {
                            properties.add(temp);
                            addValueFlag = false;
                        }
                        break;
                }
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return properties;
    }


    public Map<String, String> getMapProperties(String xml, String propertyName, String keyProperty, String valueProperty) {

        Map<String, String> map = new HashMap<String, String>();

        // key and value persist across elements until a propertyName end tag stores them, and are
        // then reset to "", so a record that lacks its key is stored under "".
        String key = "";
        String value = "";

        try {
            /** Set Xml to parse */
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            /** Get Document Parsing Status */
            int parserEvent = parser.getEventType();

            boolean done = false;
            while (parserEvent != XmlPullParser.END_DOCUMENT && !done) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        String dataNode = parser.getName();
                        // Key and value tags are matched at any depth; if keyProperty equals
                        // valueProperty, only the key branch runs.
                        if (dataNode.equals(keyProperty)) {
                            key = parser.nextText();
                        }else if(dataNode.equals(valueProperty)){
                            value = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String mtdNode = parser.getName();
                        if (mtdNode.equals(propertyName)) {
                            // A repeated key overwrites the earlier pair; e.g.
                            // <r><k>1</k><v>a</v></r><r><k>1</k><v>b</v></r> gives {1=b}.
                            map.put(key, value);
                            key = "";
                            value = "";
                        }
                        break;
                }
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return map;
    }

    public Map<String, String> getPropertiesMap(String xml, String propertyName) {

        Map<String, String> eData = new HashMap<String, String>();
        Boolean addValueFlag = false;

        try {
            /** Set Xml to parse */
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            /** Get Document Parsing Status */
            int parserEvent = parser.getEventType();

            boolean done = false;
            while (parserEvent != XmlPullParser.END_DOCUMENT && !done) {
                switch (parserEvent) {

                    case XmlPullParser.START_TAG:
                        String key = parser.getName();
                        // The children of a propertyName element are its entries.
                        if (addValueFlag) {
                            // nextText consumes the child through its end tag, so the END_TAG case
                            // never sees that tag. A child with its own children makes nextText
                            // throw, which ends parsing.
                            String value = parser.nextText();
                            // All propertyName elements feed one map, so a tag repeated in a later
                            // element overwrites the earlier value.
                            eData.put(key, value);
                        } else if (key.equals(propertyName)) {
                            addValueFlag = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(propertyName)) {
                            addValueFlag = false;
                        }
                        break;
                }
                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return eData;
    }


}
