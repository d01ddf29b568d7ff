package com.talmezo.mobile;

import com.talmezo.cds.interactive.SpecialtyMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps clinical specialities to domains.
 */

public class MMSpecialtyMap
{
    private static SpecialtyMap sMap;

    /** when true, the default specialty map is used instead of the stored one */
    public static boolean useDefaultMap = false;
    /**
     * Maps a speciality->domain - recreated when new speciality map is loaded
     */
    private static Map<String, String> map = new HashMap<String, String>( 0 );
    private static ArrayList<String> domains = new ArrayList<String>( 0 );
    public static String locale = "en_US";

    /**
     * The map is built once when the class loads, and again on every public call.
     */
    static
    {
        updateMap();
    }

    static private void updateMap() {
        try {
            domains.clear();
            map.clear();
            if( useDefaultMap ) {
                sMap = SpecialtyMap.getDefaultMap( locale );
            } else {
                sMap = SpecialtyMap.getMap( MMInteractive.getInstance().mStorageManager, locale );
            }
            for( String id: sMap.getKeys() ) {
                String speciality = sMap.getDisplay( id );
                String domain = sMap.getDomain( id );
                // Domains containing ":" are still listed in domains but are left out of the
                // speciality map, so they cannot be chosen by speciality.
                String deprecated = ":";
                if( !domain.contains( deprecated ) ) {
                    map.put(speciality, domain);
                }
                domains.add(domain);
            }
        } catch( Exception e ) {
            MMMobile.logMessage( e.toString() );
        }
    }

    /**
     * Lists the specialities, sorted alphabetically.
     *
     * @return array of speciality names, sorted alphabetically
     */
    static public String[] listSpecialities()
    {
        try {
            updateMap();
            String[] result = map.keySet().toArray( new String[]{} );
            Arrays.sort( result );
            return result;
        } catch( Exception e ) {
            MMMobile.logMessage( e.toString() );
            return new String[] {};
        }
    }

    /**
     * Gets list of domain names
     *
     * @return array of distinct domain names
     */
    static public String[] listDomains()
    {
        try {
            updateMap();
            Set<String> tmp = new HashSet<>();
            // The set removes duplicates, since several specialities can share one domain; the
            // order of the result is not fixed.
            tmp.addAll( map.values() );
            return tmp.toArray( new String[] {} );
        } catch(Exception e){
            MMMobile.logMessage(e.toString());
            return new String[] {};
        }
    }

    /**
     * Gets the domain which corresponds to the speciality
     *
     * @param speciality the speciality key to look up
     * @return the domain, or <code>null</code>
     */
    static public String getDomainForSpecialty( String speciality )
    {
        try {
            updateMap();
            // The lookup is by specialty key in sMap, not by the display names that
            // listSpecialities returns.
            boolean found = sMap.containsKey( speciality );
            new String();
            MMMobile.logMessage( String.format( "MMSpecialityMap: specialty: %s, containsKey: %s", speciality, found ) );
            String mappedDomain;
            if( found ) {
                mappedDomain = sMap.getDomain( speciality );
                MMMobile.logMessage( String.format( "MMSpecialityMap: mappedDomain: %s", mappedDomain ) );
                // The flag persists: a failed lookup switches later calls to the default map until
                // a lookup succeeds.
                useDefaultMap = false;
            } else {
                useDefaultMap = true;
                updateMap();
                found = sMap.containsKey( speciality );
                if( found ) {
                    mappedDomain = sMap.getDomain( speciality );
                    MMMobile.logMessage( String.format( "MMSpecialityMap: mappedDomain from default map: %s", mappedDomain ) );
                } else {
                    return null;
                }
            }
            return mappedDomain;
        }
        catch(Exception e)
        {
            MMMobile.logMessage(e.toString());
            return null;
        }
    }

    /**
     * Checks the domain to ensure that it is valid
     *
     * @param domain name of domain which is to be checked
     * @return <code>true</code> if the domain is among the list of valid domains that this class knows about
     */
    static public boolean isValidDomain( String domain )
    {
        try {
            updateMap();
            boolean isValid = sMap.isDomainValid( domain );
            MMMobile.logMessage( String.format("MMSpecialityMap: is %s valid domain? %s", domain, isValid));
            return isValid;
        }catch(Exception e){
            MMMobile.logMessage(e.toString());
        }
        return false;
    }
}
