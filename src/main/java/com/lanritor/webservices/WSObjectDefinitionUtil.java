/*
 * Navigates the nested SoapObject tree of a returned dataset definition by fixed positions. The
 * schema helpers read the "schema" property and pick an element from it by index. The dataset
 * helpers descend property 0 twice, take the child at the requested index, then descend property 0
 * twice more to reach the property sequence. Every lookup except getSchemaObject logs its failures
 * and returns null, so callers must check for null.
 */
package com.lanritor.webservices;

import android.util.Log;

import org.ksoap2.serialization.SoapObject;

/**
 * There are schema, element, dataSet and PropertySequenceObject for being/included each other
 */

public class WSObjectDefinitionUtil {

    /**
     * Get Property Sequence Object From DataSet Object.
     * It will check Table is null, but not check PropertySequence is null.
     *
     * @param dataSetObject objectDefinition SoapObject
     * @param tableNumber from 0 to (tableCount - 1)
     * @return PropertySequenceObject
     */
    public SoapObject getPropertySequenceObjectFromDataSetObject(SoapObject dataSetObject, int tableNumber) {

        // With tableNumber 2 the full path is definition → 0 → 0 → 2 → 0 → 0, and this call covers
        // the first three steps.
        SoapObject tableObject = this.getObjectFromElementObject(dataSetObject, tableNumber);

        SoapObject propertySequenceObject = null;

        if(tableObject != null){
            try {
                // A cast or index failure here is logged and leaves the result null, the same
                // outcome as a missing table.
                propertySequenceObject = (SoapObject)((SoapObject)tableObject.getProperty(0)).getProperty(0);
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
        }

        return propertySequenceObject;
    }

    /**
     * By getting DataSet Object level and internal level, it will then transform to Property Sequence Object level
     *
     * This method won't check the DataSetObject is null or not, and can specify parameter "index" to get specified PropertySequenceObject.
     *
     * @param objectDefinitionSoapObject ObjectDefinitionSoapObject
     * @param index of Property Seqeunce Object
     * @return PropertySequenceObject
     */
    public SoapObject getObjectFromElementObject(SoapObject objectDefinitionSoapObject, int index) {
        try {
            SoapObject dataSetSoapObject = (SoapObject)objectDefinitionSoapObject.getProperty(0);
            SoapObject tableSoapObject = (SoapObject)dataSetSoapObject.getProperty(0);
            SoapObject elementSoapObject = (SoapObject)tableSoapObject.getProperty(index);
            return elementSoapObject;

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return null;
    }

    /**
     * It only get the first Element object.
     *
     * @param schemaObject objectDefinition SoapObject
     * @return Element Object
     */
    public SoapObject getElementObjectFromSchemaObject (SoapObject schemaObject) {
        return this.getElementObjectFromSchemaObject(schemaObject, 0);
    }

    /**
     *
     * @param schemaObject objectDefinition SoapObject
     * @return Element Object by id number in objectDefinition SoapObject
     */
    public SoapObject getElementObjectFromSchemaObject(SoapObject schemaObject, int idNo) {
        try {
            // getSchemaObject has no catch of its own, so its failures, including a "schema" value
            // that is not a SoapObject, land in the catch below and yield null.
            SoapObject schemaSoapObject = this.getSchemaObject(schemaObject);
            SoapObject element = (SoapObject) schemaSoapObject.getProperty(idNo);
            return element;
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return null;
    }

    /**
     * @param soapObject objectDefinitionSoapObject
     * @return Schema SoapObject
     */
    public SoapObject getSchemaObject(SoapObject soapObject) {
        // The cast throws when the "schema" property is not a SoapObject, and callers from outside
        // this class receive that exception.
        return (SoapObject) soapObject.getProperty("schema");
    }
}
