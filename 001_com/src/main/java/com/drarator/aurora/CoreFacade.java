/*
 * Holds process-wide static state for the core: calc support, database interface, domain model,
 * enumeration configurations, configuration, and database and user settings, all behind static
 * getters and setters. Constructing an instance records it as _self, a second construction throws,
 * and isInitialized reports whether one exists. Getters return null until their setter has run,
 * except the environment, which starts at 3, and the database flag, which starts at true.
 */
package com.drarator.aurora;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.engine.AuroraCalcSupport;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.EnumerationConfigurations;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreFacade {

    private static final Logger LOGGER = LoggerFactory.getLogger(CoreFacade.class);

    /**
     * Starts at 3 and is overwritten by either constructor; the ConfigObject constructor stores 2.
     */
    private static int _environment = 3;

    private static CoreFacade _self = null;
    private static AuroraCalcSupport _auroraCalc = null;
    private static DatabaseInterface _databaseInterface = null;
    private static DomainModel _domainModel = null;
    private static EnumerationConfigurations _enumConfigurations;

    private static ConfigObject _configuration;



    private static boolean _usingDatabase = true;
    private static String _dbUsername = null;
    private static String _dbPassword = null;
    private static String _dbUrl = null;
    private static String _username = null;

    public CoreFacade(ConfigObject configuration) {
        // The singleton check in this(2) runs before the configuration is stored, so a rejected
        // second construction leaves the existing _configuration in place.
        this(2);
        _configuration = configuration;
    }

    public CoreFacade(int environment) {
        if (_self != null) {
            throw new RuntimeException("CoreFacade already created - should be singleton.");
        }
        _self = this;
        _environment = environment;
    }

    public static boolean isInitialized(){
        if(_self != null){
            return true;
        }else {
            return false;
        }
    }


    public static void setDomainModel(DomainModel domainModel) {
        _domainModel = domainModel;
    }

    public static DomainModel getDomainModel() {
        return _domainModel;
    }


    public static void setEnumerationConfigurations(EnumerationConfigurations enumConfig){
        _enumConfigurations = enumConfig;
    }

    public static EnumerationConfigurations getEnumerationConfigurations(){
        return _enumConfigurations;
    }



    public static String getStrConfiguration(String configProp){
        // Only the ConfigObject constructor assigns _configuration, so after CoreFacade(int) every
        // lookup returns null.
        if(_configuration==null){
            return null;
        }
        return _configuration.getStringParam(configProp);
    }

    public static int getEnvironment() {
        return _environment;
    }

    public static DatabaseInterface getDatabaseInterface() {
        return _databaseInterface;
    }

    public static String getDatabaseUsername() {
        return _dbUsername;
    }

    public static String getDatabasePassword() {
        return _dbPassword;
    }

    public static String getDatabaseUrl() {
        return _dbUrl;
    }

    public static boolean isUsingDatabase() {
        return _usingDatabase;
    }

    public static AuroraCalcSupport getAuroraCalcSupport() {
        return _auroraCalc;
    }

    public static String getUsername() {
        return _username;
    }

    public static void setAuroraCalcSupport(AuroraCalcSupport calc) {
        _auroraCalc = calc;
    }

    public static void setDatabaseInterface(DatabaseInterface dbi) {
        _databaseInterface = dbi;
    }

    public static void setDatabaseUsername(String username) {
        _dbUsername = username;
    }

    public static void setDatabasePassword(String password) {
        // A null password is stored as the empty string, so once this setter has run,
        // getDatabasePassword no longer returns null.
        if (password == null) {
            password = "";
        }
        _dbPassword = password;
    }

    public static void setUsingDatabase(boolean usingDatabase) {
        _usingDatabase = usingDatabase;
    }

    public static void setDatabaseUrl(String url) {
        _dbUrl = url;
    }

    public static void setUsername(String username) {
        _username = username;


        //Replace the old user name in user.home with the new one and update user.name
        String oldUsername = System.getProperty("user.name");
        String oldDir = System.getProperty("user.home");
        // String.replace swaps every occurrence of the old name inside the home path, so
        // "/home/olduser" becomes "/home/newuser". If the old name does not occur, the home path
        // stays the same. A null username throws NullPointerException here.
        String newDir = oldDir.replace(oldUsername, username);

        System.setProperty("user.name", username);
        System.setProperty("user.home", newDir);

        LOGGER.info("Set username to " + username);

        LOGGER.info("New home = " + System.getProperty("user.home"));
    }
}
