/*
 * Holds the web service address and keeps it in a properties file so it is still there on the next
 * run. getWebserviceLocationProperty reads the stored location and writes the default when none is
 * stored. Both methods rebuild the shared static wsdl string from the location, so wsdl lacks the
 * "?wsdl" suffix until one of them has run.
 */
package com.lanritor.webservices;

import java.util.Properties;

/**
 * Web Service Configuration
 *
 */
public class WebServiceConfig {

    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String CONFIG_PATH = "/data/data/org.DigitalCM/DigitalCMWebserviceConfig.dat";

    private final static String defaultAddress = "test.example";
    private final static String defaultPage = "HISInterface_AllPurpose.asmx";
    public static String wsdl = "http://" + defaultAddress + "/" + defaultPage ;

    /**
     * Get Web Service Local Ip or Address from property file.
     *
     * @return LocalWebServicesLocation
     */
    public static String getWebserviceLocationProperty() {
        Properties configuration = PropertyUtil.loadConfig(CONFIG_PATH);
        String webservice_location = configuration.getProperty("webservice_location");

        if(webservice_location == null || webservice_location.equals("")){

            /* Initial setting */
            webservice_location = defaultAddress;
            // A missing or empty value is replaced by the default and saved, so later reads find
            // it stored.
            setWebServiceLocationProperty(webservice_location);

        }
        else{

            wsdl = "http://" + webservice_location + "/" + defaultPage + "?wsdl";

        }


        return webservice_location;
    }

    /**
     * Set Web Service Local Ip or Address in property file.
     *
     * @param webservice_location LocalWebServicesLocation
     */
    public static void setWebServiceLocationProperty(String webservice_location) {

        Properties configuration = new Properties();
        // The saved Properties holds only this one key.
        configuration.put("webservice_location", webservice_location);
        PropertyUtil.saveConfig(CONFIG_PATH, configuration);

        wsdl = "http://" + webservice_location + "/" + defaultPage + "?wsdl";

    }


}
