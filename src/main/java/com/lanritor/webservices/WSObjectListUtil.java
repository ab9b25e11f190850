/*
 * Turns dataset rows from a SOAP reply into plain string lists. A row is a SoapObject whose
 * properties are columns, and a table is a SoapObject whose properties are rows. Some methods find
 * a column's position by name in one row and then read that index from every row; the others look
 * each listed column up by name in each row. Failures are logged, not thrown: a per-cell failure
 * becomes a null entry, while a failure outside the per-cell try ends the loop and returns what
 * was gathered.
 */
package com.lanritor.webservices;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WSObjectListUtil {


    /**
     * for List DataSet PropertySequence
     *
     */
    public List<String> getColumnNameList(SoapObject DataSetPropertySequenceObject) {
        List<String> columnList = new ArrayList<String>();
        try {
            // One PropertyInfo is reused, and getPropertyInfo overwrites its name on each pass, so
            // names come out in property order.
            PropertyInfo propertyinfo = new PropertyInfo();

            for(int k = 0; k < DataSetPropertySequenceObject.getPropertyCount(); k++) {
                DataSetPropertySequenceObject.getPropertyInfo(k,propertyinfo);
                columnList.add(propertyinfo.getName());
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return columnList;
    }

    public int getColumnIndexByName(SoapObject DataSetPropertySequenceObject, String columnName) {
        int id = -1;
        try {
            PropertyInfo propertyinfo = new PropertyInfo();

            for(int k = 0; k < DataSetPropertySequenceObject.getPropertyCount(); k++) {
                DataSetPropertySequenceObject.getPropertyInfo(k,propertyinfo);

                // The first match wins, so with duplicate names the lower index is returned; -1
                // means no property has that name.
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

    public List<String> getColumnValueList(SoapObject DataSetPropertySequenceObject) {
        // Reads column 0 of every row.
        return this.getColumnValueList(DataSetPropertySequenceObject, 0);
    }

    public List<String> getColumnValueList(SoapObject DataSetPropertySequenceObject, int columnNo) {
        List<String> valueList = new ArrayList<String>();

        try {


            // The list length always equals the property count, so position j in the result still
            // refers to row j of the input.
            for(int j = 0, length = DataSetPropertySequenceObject.getPropertyCount(); j < length; j++) {
                // A row that is no table row or lacks the column gives null, and the rest are read.
                String tmp = null;
                try {
                    SoapObject tmpPropertySequ = (SoapObject) DataSetPropertySequenceObject.getProperty(j);
                    tmp = tmpPropertySequ.getProperty(columnNo).toString();
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage());
                }

                valueList.add(tmp);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return valueList;
    }

    public List<String> getColumnValueList(SoapObject DataSetPropertySequenceObject, String columnName) {

        List<String> valueList = null;

        try {


            // Column names come from the first row only, so every row must keep its columns in the
            // same order for the found index to be right.
            SoapObject tempPropertySequence = (SoapObject) DataSetPropertySequenceObject.getProperty(0);
            if(tempPropertySequence == null) return valueList;

            int columnId = getColumnIndexByName(tempPropertySequence, columnName);

            // Unlike the other list methods, a missing column or a null first row gives null
            // rather than an empty list.
            if(columnId != -1) {
                valueList = this.getColumnValueList(DataSetPropertySequenceObject, columnId);
            }

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return valueList;
    }


    public List<String> getRowValueList(SoapObject DataSetSoapObjectRowTable) {


        List<String> valueList = new ArrayList<String>();

        try {

            for(int j = 0, length = DataSetSoapObjectRowTable.getPropertyCount(); j < length; j++) {
                // No per-cell guard here: the first failing cell ends the loop, and the returned
                // list is shorter than the row.
                String tmp = DataSetSoapObjectRowTable.getProperty(j).toString();

                valueList.add(tmp);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return valueList;
    }

    public List<String> getRowValueList(SoapObject DataSetSoapObjectRowTable, List<String> columnNameList) {

        String tmp = null;

        List<String> valueList = new ArrayList<String>();

        // Each name is looked up in this row by name, so the result follows the order and length
        // of columnNameList whatever the row's own order; e.g. names [id, note] on a row whose
        // note is empty give ["7", null].
        for(int k = 0; k < columnNameList.size(); k++) {
            try {
                tmp = DataSetSoapObjectRowTable.getProperty(columnNameList.get(k)).toString();

                // "anyType{}" is the text an element with no content prints as, so it is reported
                // as null and empty columns look like missing ones.
                if(tmp.equals("anyType{}")) {
                    tmp = null;
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
                tmp = null;
            }
            valueList.add(tmp);
        }
        return valueList;
    }

    public List<List<String>> getTableValueList(SoapObject DataSetSoapObjectTable) {

        List<List<String>> valueTableList = new ArrayList<List<String>>();

        try {
            for(int i = 0; i < DataSetSoapObjectTable.getPropertyCount(); i++) {
                // A child that is not a SoapObject makes the cast throw, which stops the whole
                // table and returns the rows read so far.
                valueTableList.add(this.getRowValueList((SoapObject)DataSetSoapObjectTable.getProperty(i)));
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return valueTableList;
    }

    public List<List<String>> getTableValueList(SoapObject DataSetSoapObjectTable, List<String> columnNameList) {

        List<List<String>> valueTableList = new ArrayList<List<String>>();

        try {
            for(int i = 0; i < DataSetSoapObjectTable.getPropertyCount(); i++) {
                valueTableList.add(this.getRowValueList((SoapObject)DataSetSoapObjectTable.getProperty(i), columnNameList));
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return valueTableList;
    }

    public List<List<String>> getTableValueList(SoapObject DataSetSoapObjectTable, String tableName, List<String> columnNameList) {


        List<List<String>> valueTableList = new ArrayList<List<String>>();

        try {
            for(int i = 0; i < DataSetSoapObjectTable.getPropertyCount(); i++) {

                PropertyInfo tempPi = new PropertyInfo();
                DataSetSoapObjectTable.getPropertyInfo(i, tempPi);
                // Children are matched by element name, so rows of other tables mixed into the
                // same object are skipped.
                if(tableName.equals(tempPi.getName())){
                    valueTableList.add(this.getRowValueList((SoapObject)DataSetSoapObjectTable.getProperty(i), columnNameList));
                }

            }

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return valueTableList;

    }
}
