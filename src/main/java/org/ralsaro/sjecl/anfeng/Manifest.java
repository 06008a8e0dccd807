/*
 * Holds the push service permission name used by this package.
 */
package org.ralsaro.sjecl.anfeng;

public final class Manifest { 
    public static final class permission { 
        public static final String anfeng="getui.permission.GetuiService.org.lys.sjecl.anfeng";
    } 
}
