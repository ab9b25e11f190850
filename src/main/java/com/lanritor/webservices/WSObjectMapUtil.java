/*
 * Builds maps from dataset rows of a SOAP reply, one map per row, keyed by column name. Rows are
 * child SoapObjects of a table object, and their properties are read in one of three ways: all of
 * them, only the listed names, or a single column found by its index in the first row. Failures
 * are logged and end the current loop, except in the per-column steps, where a failure leaves a
 * null value under that key. The getRowMapList overloads differ only in parameter types and order,
 * so the argument order decides which behaviour runs.
 */
package com.lanritor.webservices;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WSObjectMapUtil {

    /**
     * The same search as in WSObjectListUtil: the index of the first matching property, or -1 when
     * none matches.
     */
    public int getColumnIndexByName(SoapObject DataSetPropertySequenceObject, String columnName) {
        int id = -1;
        try {
            PropertyInfo propertyinfo = new PropertyInfo();

            for(int k = 0; k < DataSetPropertySequenceObject.getPropertyCount(); k++) {
                DataSetPropertySequenceObject.getPropertyInfo(k,propertyinfo);

                if(columnName.equals(propertyinfo.getName())) {
                    id = k;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return id;
    }

    /**
     * No exception handling here, so a null object or a failing property read reaches the caller.
     * With duplicate property names, the later value overwrites the earlier one.
     */
    public static Map<String, String> getRowMap(SoapObject soapObject) {
        Map<String, String> map = new HashMap<String, String>();

        for(int i = 0; i < soapObject.getPropertyCount(); i++) {
            PropertyInfo propertyinfo = new PropertyInfo();

            soapObject.getPropertyInfo(i,propertyinfo);
            String pName = propertyinfo.getName();

            String sTemp = soapObject.getProperty(i).toString();
            map.put(pName, sTemp);
        }

        return map;
    }

    public static List<Map<String, Object>> getRowMapList(SoapObject soapObject) {
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

        try{
            for(int j = 0; j < soapObject.getPropertyCount(); j++) {
                // A child that is not a SoapObject makes the cast throw, which ends the loop and
                // returns the maps built so far.
                SoapObject TableRow = (SoapObject) soapObject.getProperty(j);
                HashMap<String, Object> hm = new HashMap<String, Object>();

                for(int k = 0; k < TableRow.getPropertyCount(); k++) {
                    PropertyInfo tempPi = new PropertyInfo();

                    TableRow.getPropertyInfo(k,tempPi);
                    // Values are stored as text even though the map's value type allows any
                    // Object.
                    hm.put(tempPi.getName(), TableRow.getProperty(k).toString());
                }
                mapList.add(hm);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return mapList;
    }

    public List<Map<String, Object>> getRowMapList(String tableName, SoapObject soapObject) {
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

        try{
            for(int j = 0; j < soapObject.getPropertyCount(); j++) {

                PropertyInfo tempPi2 = new PropertyInfo();
                soapObject.getPropertyInfo(j, tempPi2);

                // Only children whose element name equals tableName become maps; e.g. children
                // named Table, Table1 and Table give two maps for "Table".
                if(tableName.equals(tempPi2.getName())){

                    SoapObject TableRow = (SoapObject) soapObject.getProperty(j);
                    HashMap<String, Object> hm = new HashMap<String, Object>();

                    for(int k = 0; k < TableRow.getPropertyCount(); k++) {
                        PropertyInfo tempPi = new PropertyInfo();

                        TableRow.getPropertyInfo(k,tempPi);
                        hm.put(tempPi.getName(), TableRow.getProperty(k).toString());
                    }

                    mapList.add(hm);

                }

            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return mapList;
    }

    public static List<Map<String, Object>> getRowMapList(SoapObject soapObject, String tableName, List<String> columnNameList) {
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

        try{
            for(int j = 0; j < soapObject.getPropertyCount(); j++) {

                PropertyInfo tempPi2 = new PropertyInfo();
                soapObject.getPropertyInfo(j, tempPi2);

                if(tableName.equals(tempPi2.getName())){

                    SoapObject TableRow = (SoapObject) soapObject.getProperty(j);
                    HashMap<String, Object> hm = new HashMap<String, Object>();

                    // Every listed name becomes a key even when the row lacks it, so all maps
                    // share the same key set.
                    for(int k = 0; k < columnNameList.size(); k++) {
                        // A column that this row lacks gives null, and the rest are read.
                        Object tmp = null;
                        try {
                            tmp = TableRow.getProperty(columnNameList.get(k)).toString();
                        } catch (Exception e) {
                            Log.e("Exception", e.getMessage());
                        }
                        hm.put(columnNameList.get(k), tmp);
                    }

                    mapList.add(hm);

                }

            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return mapList;
    }

    public List<Map<String, Object>> getRowMapList(SoapObject DataSetPropertySequenceObject, String columnName) {
        List<Map<String, Object>> mapList = null;

        try {

            SoapObject tempPropertySequence = (SoapObject) DataSetPropertySequenceObject.getProperty(0);
            // Column names come from the first row only, and the other rows are read at that index
            // without checking their names.
            if(tempPropertySequence == null) return mapList;

            int columnId = getColumnIndexByName(tempPropertySequence, columnName);

            // A missing column or a null first row gives null rather than an empty list.
            if(columnId != -1) {
                mapList = this.getRowMapList(DataSetPropertySequenceObject, columnId,columnName);
            }

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return mapList;
    }


    /**
     * Each returned map holds exactly one key, columnName, and there is one map per row in row
     * order.
     */
    public List<Map<String, Object>> getRowMapList(SoapObject DataSetPropertySequenceObject, int columnNo, String columnName) {
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

        try {

            for(int j = 0, length = DataSetPropertySequenceObject.getPropertyCount(); j < length; j++) {


                HashMap<String, Object> hm = new HashMap<String, Object>();

                // Get SoapObject tmp_TableRow; a row that is no table row or lacks the column gives null.
                hm.put(columnName, null);
                // Because null was put first, a failure here still leaves the key in the map,
                // since the second put never runs.
                try {
                    SoapObject tmp = (SoapObject) DataSetPropertySequenceObject.getProperty(j);
                    hm.put(columnName, tmp.getProperty(columnNo).toString());
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage());
                }
                mapList.add(hm);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return mapList;
    }

}
